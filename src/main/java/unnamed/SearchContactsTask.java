package unnamed;

import com.tencent.qlink.engine.QlinkEngine;

/**
 * Starts a contact search on the contact manager when run.
 */
public class SearchContactsTask implements Runnable {
    final QlinkEngine engine;

    public SearchContactsTask(QlinkEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        // The contact manager is fetched when run, not when the task is built.
        this.engine.appInterface.getContactMgr().searchContacts();
    }
}
