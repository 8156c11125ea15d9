package unnamed;

import com.tencent.qlink.engine.QlinkEngine;

/**
 * Adds the contact with this uin through the transfer bridge when run.
 */
public class AddContactTask implements Runnable {
    final QlinkEngine engine;
    final String uin;

    public AddContactTask(QlinkEngine engine, String uin) {
        this.engine = engine;
        this.uin = uin;
    }

    @Override
    public void run() {
        this.engine.appInterface.getMessageMgr().receiveFileMsgs(this.uin);
    }
}
