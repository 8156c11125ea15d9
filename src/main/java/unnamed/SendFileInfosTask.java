/*
 * Runnable that passes a batch of outgoing file infos for the contact with this uin to the message
 * manager's sendFileMsgs in one call, so it can be posted and run later.
 */
package unnamed;

import com.tencent.qlink.engine.QlinkEngine;

import cooperation.qlink.QLAndQQStructDef;

public class SendFileInfosTask implements Runnable {
    final String uin;
    final QLAndQQStructDef.QQ2QlSendFileInfos infos;
    final QlinkEngine engine;

    public SendFileInfosTask(QlinkEngine engine, String uin, QLAndQQStructDef.QQ2QlSendFileInfos infos) {
        this.engine = engine;
        this.uin = uin;
        this.infos = infos;
    }

    @Override
    public void run() {
        this.engine.appInterface.getMessageMgr().sendFileMsgs(this.uin, this.infos);
    }
}
