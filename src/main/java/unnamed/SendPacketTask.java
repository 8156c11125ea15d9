package unnamed;

import com.tencent.qlink.engine.QlinkEngine;

/**
 * Carries every argument of a packet send so the packet manager can be called later on another
 * thread, unchanged.
 */
public class SendPacketTask implements Runnable {
    final long id;
    final int type;
    final long t1;
    final long t2;
    final long t3;
    final byte[] data1;
    final byte[] data2;
    final QlinkEngine engine;

    public SendPacketTask(QlinkEngine engine, long id, int type, long t1, long t2, long t3, byte[] data1, byte[] data2) {
        this.engine = engine;
        this.id = id;
        this.type = type;
        this.t1 = t1;
        this.t2 = t2;
        this.t3 = t3;
        this.data1 = data1;
        this.data2 = data2;
    }

    @Override
    public void run() {
        this.engine.appInterface.getSignalMgr().onPushMsg(this.id, this.type, this.t1, this.t2, this.t3, this.data1, this.data2);
    }
}
