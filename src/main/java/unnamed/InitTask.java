package unnamed;

import com.tencent.qlink.engine.QlinkEngine;

/**
 * Initialises the connection manager when run.
 */
public class InitTask implements Runnable {
    final QlinkEngine engine;

    public InitTask(QlinkEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        this.engine.appInterface.getContactMgr().handleAccountLogin();
    }
}
