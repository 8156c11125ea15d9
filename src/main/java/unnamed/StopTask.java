package unnamed;

import com.tencent.qlink.engine.QlinkEngine;

/**
 * Stops the connection manager when run.
 */
public class StopTask implements Runnable {
    final QlinkEngine engine;

    public StopTask(QlinkEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        this.engine.appInterface.getContactMgr().searchContactsActive();
    }
}
