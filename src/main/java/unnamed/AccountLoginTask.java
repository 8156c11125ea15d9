package unnamed;

import com.tencent.qlink.engine.QlinkEngine;

/**
 * Lets the contact manager handle an account login when run.
 */
public class AccountLoginTask implements Runnable {
    final QlinkEngine engine;

    public AccountLoginTask(QlinkEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        // The contact manager is looked up when the task runs, not when it is built.
        this.engine.appInterface.getContactMgr().handleAccountLogin();
    }
}
