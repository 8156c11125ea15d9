package unnamed;

import com.tencent.qlink.engine.QlinkEngine;

/**
 * Binds this uin on the connection manager when run.
 */
public class BindUinTask implements Runnable {
    final String uin;
    final QlinkEngine engine;

    public BindUinTask(QlinkEngine engine, String uin) {
        this.engine = engine;
        this.uin = uin;
    }

    @Override
    public void run() {
        this.engine.appInterface.getContactMgr().applyJudgeContact(this.uin);
    }
}
