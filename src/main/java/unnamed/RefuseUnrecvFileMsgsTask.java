package unnamed;

import com.tencent.qlink.engine.QlinkEngine;

/**
 * Refuses the unreceived file messages of the contact with this uin when run.
 */
public class RefuseUnrecvFileMsgsTask implements Runnable {
    final String uin;
    final QlinkEngine engine;

    public RefuseUnrecvFileMsgsTask(QlinkEngine engine, String uin) {
        this.engine = engine;
        this.uin = uin;
    }

    @Override
    public void run() {
        // The message manager is fetched when run, not when the task is built, so the one current
        // at that moment is used.
        this.engine.appInterface.getMessageMgr().refuseUnrecvFileMsgs(this.uin);
    }
}
