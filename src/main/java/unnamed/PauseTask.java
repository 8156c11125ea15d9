package unnamed;

import com.tencent.qlink.engine.QlinkEngine;

/**
 * Pauses the connection manager when run.
 */
public class PauseTask implements Runnable {
    final QlinkEngine engine;

    public PauseTask(QlinkEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        this.engine.appInterface.getContactMgr().searchContacts();
    }
}
