package unnamed;

import com.tencent.qlink.engine.QlinkEngine;

/**
 * Resets the connection manager when run.
 */
public class ResetTask implements Runnable {
    final QlinkEngine engine;

    public ResetTask(QlinkEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        this.engine.appInterface.getContactMgr().exitNby();
    }
}
