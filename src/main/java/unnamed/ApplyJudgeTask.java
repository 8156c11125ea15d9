package unnamed;

import com.tencent.qlink.engine.QlinkEngine;

/**
 * Asks the contact manager to judge this uin when run.
 */
public class ApplyJudgeTask implements Runnable {
    final String uin;
    final QlinkEngine engine;

    public ApplyJudgeTask(QlinkEngine engine, String uin) {
        this.engine = engine;
        this.uin = uin;
    }

    @Override
    public void run() {
        // The uin is fixed at construction; the manager is fetched from the engine only at run
        // time.
        this.engine.appInterface.getContactMgr().applyJudgeContact(this.uin);
    }
}
