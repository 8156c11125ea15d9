package unnamed;

import com.tencent.qlink.engine.QlinkEngine;

/**
 * Cancels one file transfer through the message manager when run, off the caller's thread.
 */
public class CancelFileTransTask implements Runnable {
    final String contact;
    final long sessionId;
    final String contactForImg;
    final QlinkEngine engine;

    public CancelFileTransTask(QlinkEngine engine, String contact, long sessionId, String contactForImg) {
        this.engine = engine;
        this.contact = contact;
        this.sessionId = sessionId;
        this.contactForImg = contactForImg;
    }

    @Override
    public void run() {
        // All three values are captured when the task is built and passed on unchanged. The
        // message manager is looked up only when the task runs.
        this.engine.appInterface.getMessageMgr().cancelFileTrans(this.contact, this.sessionId, this.contactForImg);
    }
}
