package unnamed;

import com.tencent.qlink.engine.QlinkEngine;

/**
 * Discards one sent message that waited too long, by session id, when run.
 */
public class DiscardSendMsgTask implements Runnable {
    final long msgId;
    final QlinkEngine engine;

    public DiscardSendMsgTask(QlinkEngine engine, long msgId) {
        this.engine = engine;
        this.msgId = msgId;
    }

    @Override
    public void run() {
        // msgId is captured at construction and passed on as is; nothing here checks that the
        // message still exists.
        this.engine.appInterface.getMessageMgr().discardSendMsgOnWaitTooLong(this.msgId);
    }
}
