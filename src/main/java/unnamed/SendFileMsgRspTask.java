package unnamed;

import com.tencent.qlink.engine.QlinkEngine;

/**
 * Passes the host's reply to a file message send to the signal manager when run.
 */
public class SendFileMsgRspTask implements Runnable {
    final boolean success;
    final int cookie;
    final QlinkEngine engine;

    public SendFileMsgRspTask(QlinkEngine engine, boolean success, int cookie) {
        this.engine = engine;
        this.success = success;
        this.cookie = cookie;
    }

    @Override
    public void run() {
        // The success flag and cookie go on exactly as given; this task neither reads nor alters
        // them.
        this.engine.appInterface.getSignalMgr().onSendFileMsgRsp(this.success, this.cookie);
    }
}
