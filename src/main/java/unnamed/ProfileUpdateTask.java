package unnamed;

import com.tencent.qlink.engine.QlinkEngine;

/**
 * Forwards a profile update (uin, timestamp, content) to the transfer bridge when run, off the
 * caller's thread.
 */
public class ProfileUpdateTask implements Runnable {
    final String uin;
    final long timestamp;
    final String content;
    final QlinkEngine engine;

    public ProfileUpdateTask(QlinkEngine engine, String uin, long timestamp, String content) {
        this.engine = engine;
        this.uin = uin;
        this.timestamp = timestamp;
        this.content = content;
    }

    @Override
    public void run() {
        this.engine.appInterface.getMessageMgr().cancelFileTrans(this.uin, this.timestamp, this.content);
    }
}
