package unnamed;

import com.tencent.qlink.engine.QlinkEngine;

/**
 * Carries every argument of a pushed message so the signal manager can be called later on another
 * thread, unchanged.
 */
public class PushMsgTask implements Runnable {
    final long fromUin;
    final int msgSeq;
    final long msgUid;
    final long msgTime;
    final long recvMsgTime;
    /**
     * head and body are kept by reference, not copied, so the caller must not change either array
     * before run.
     */
    final byte[] head;
    final byte[] body;
    final QlinkEngine engine;

    public PushMsgTask(QlinkEngine engine, long fromUin, int msgSeq, long msgUid, long msgTime, long recvMsgTime, byte[] head, byte[] body) {
        this.engine = engine;
        this.fromUin = fromUin;
        this.msgSeq = msgSeq;
        this.msgUid = msgUid;
        this.msgTime = msgTime;
        this.recvMsgTime = recvMsgTime;
        this.head = head;
        this.body = body;
    }

    @Override
    public void run() {
        // The signal manager is looked up from engine.appInterface only when run, and every stored
        // argument is passed on unchanged.
        this.engine.appInterface.getSignalMgr().onPushMsg(this.fromUin, this.msgSeq, this.msgUid, this.msgTime, this.recvMsgTime, this.head, this.body);
    }
}
