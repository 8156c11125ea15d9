/*
 * Runnable that forwards one message record, with its message id, to the message manager's
 * onMsgRecord, so the call can be queued and run later rather than inline.
 */
package unnamed;

import com.tencent.qlink.engine.QlinkEngine;

import cooperation.qlink.QLAndQQStructDef;

public class MsgRecordTask implements Runnable {
    final long msgId;
    final QLAndQQStructDef.QQ2QlMsgRecord record;
    final QlinkEngine engine;

    public MsgRecordTask(QlinkEngine engine, long msgId, QLAndQQStructDef.QQ2QlMsgRecord record) {
        this.engine = engine;
        this.msgId = msgId;
        this.record = record;
    }

    @Override
    public void run() {
        this.engine.appInterface.getMessageMgr().onMsgRecord(this.msgId, this.record);
    }
}
