package unnamed;

import com.tencent.qlink.engine.QlinkEngine;

/**
 * Makes the contact manager leave the nearby list when run.
 */
public class ExitNbyTask implements Runnable {
    final QlinkEngine engine;

    public ExitNbyTask(QlinkEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        // Holds only the engine; the contact manager is looked up when the task runs.
        this.engine.appInterface.getContactMgr().exitNby();
    }
}
