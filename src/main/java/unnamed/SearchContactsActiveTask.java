package unnamed;

import com.tencent.qlink.engine.QlinkEngine;

/**
 * Starts an active contact search on the contact manager when run.
 */
public class SearchContactsActiveTask implements Runnable {
    final QlinkEngine engine;

    public SearchContactsActiveTask(QlinkEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        // The active search, unlike SearchContactsTask; the contact manager is fetched only when
        // run.
        this.engine.appInterface.getContactMgr().searchContactsActive();
    }
}
