package unnamed;

import com.tencent.qlink.engine.QlinkEngine;

/**
 * Removes the contact with this uin through the transfer bridge when run.
 */
public class RemoveContactTask implements Runnable {
    final String uin;
    final QlinkEngine engine;

    public RemoveContactTask(QlinkEngine engine, String uin) {
        this.engine = engine;
        this.uin = uin;
    }

    @Override
    public void run() {
        this.engine.appInterface.getMessageMgr().refuseUnrecvFileMsgs(this.uin);
    }
}
