package unnamed;

import com.tencent.qlink.engine.QlinkEngine;

/**
 * Receives the unreceived file messages of the contact with this uin when run.
 */
public class ReceiveUnrecvFileMsgsTask implements Runnable {
    final QlinkEngine engine;
    final String uin;

    public ReceiveUnrecvFileMsgsTask(QlinkEngine engine, String uin) {
        this.engine = engine;
        this.uin = uin;
    }

    @Override
    public void run() {
        // The message manager is fetched when run, not when the task is built, so the one current
        // at that moment is used.
        this.engine.appInterface.getMessageMgr().receiveFileMsgs(this.uin);
    }
}
