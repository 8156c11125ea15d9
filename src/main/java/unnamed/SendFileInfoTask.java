/*
 * Runnable that passes one outgoing file's info for the contact with this uin to the message
 * manager's sendFileMsg, so the call can be posted and run later.
 */
package unnamed;

import com.tencent.qlink.engine.QlinkEngine;

import cooperation.qlink.QLAndQQStructDef;

public class SendFileInfoTask implements Runnable {
    final String uin;
    final QLAndQQStructDef.QQ2QlSendFileInfo info;
    final QlinkEngine engine;

    public SendFileInfoTask(QlinkEngine engine, String uin, QLAndQQStructDef.QQ2QlSendFileInfo info) {
        this.engine = engine;
        this.uin = uin;
        this.info = info;
    }

    @Override
    public void run() {
        this.engine.appInterface.getMessageMgr().sendFileMsg(this.uin, this.info);
    }
}
