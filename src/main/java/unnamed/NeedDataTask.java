/*
 * Runnable carrying the answer to a new-message check: the message id, the flag and the message
 * data go unchanged to the message manager's onIsNewMsgResult when run.
 */
package unnamed;

import com.tencent.qlink.engine.QlinkEngine;

import cooperation.qlink.QLAndQQStructDef;

public class NeedDataTask implements Runnable {
    final long msgId;
    /**
     * Passed through as-is; its meaning is decided by onIsNewMsgResult.
     */
    final boolean needFlag;
    final QLAndQQStructDef.QQ2QlNeedDataOfMsg msg;
    final QlinkEngine engine;

    public NeedDataTask(QlinkEngine engine, long msgId, boolean needFlag, QLAndQQStructDef.QQ2QlNeedDataOfMsg msg) {
        this.engine = engine;
        this.msgId = msgId;
        this.needFlag = needFlag;
        this.msg = msg;
    }

    @Override
    public void run() {
        this.engine.appInterface.getMessageMgr().onIsNewMsgResult(this.msgId, this.needFlag, this.msg);
    }
}
