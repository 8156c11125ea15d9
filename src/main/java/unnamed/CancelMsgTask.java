package unnamed;

import com.tencent.qlink.engine.QlinkEngine;

/**
 * Cancels one message by id through the transfer bridge when run.
 */
public class CancelMsgTask implements Runnable {
    final long msgId;
    final QlinkEngine engine;

    public CancelMsgTask(QlinkEngine engine, long msgId) {
        this.engine = engine;
        this.msgId = msgId;
    }

    @Override
    public void run() {
        this.engine.appInterface.getMessageMgr().discardSendMsgOnWaitTooLong(this.msgId);
    }
}
