package unnamed;

import com.tencent.qlink.engine.QlinkEngine;

/**
 * Passes one pushed notify list to the signal manager when run.
 */
public class PushNotifyListTask implements Runnable {
    final byte[] data;
    final QlinkEngine engine;

    public PushNotifyListTask(QlinkEngine engine, byte[] data) {
        this.engine = engine;
        this.data = data;
    }

    @Override
    public void run() {
        // The same data array is passed on, not a copy, so it must stay unchanged until run.
        this.engine.appInterface.getSignalMgr().onPushNotifyList(this.data);
    }
}
