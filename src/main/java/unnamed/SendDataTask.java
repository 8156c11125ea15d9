package unnamed;

import com.tencent.qlink.engine.QlinkEngine;

/**
 * Passes one data buffer to the packet manager when run.
 */
public class SendDataTask implements Runnable {
    final byte[] data;
    final QlinkEngine engine;

    public SendDataTask(QlinkEngine engine, byte[] data) {
        this.engine = engine;
        this.data = data;
    }

    @Override
    public void run() {
        this.engine.appInterface.getSignalMgr().onPushNotifyList(this.data);
    }
}
