/*
 * Runnable that passes one incoming file's info for the contact with this uin to the message
 * manager's receiveFileMsg, so the call can be posted and run later.
 */
package unnamed;

import com.tencent.qlink.engine.QlinkEngine;

import cooperation.qlink.QLAndQQStructDef;

public class RecvFileInfoTask implements Runnable {
    final String uin;
    final QLAndQQStructDef.QQ2QlRecvFileInfo info;
    final QlinkEngine engine;

    public RecvFileInfoTask(QlinkEngine engine, String uin, QLAndQQStructDef.QQ2QlRecvFileInfo info) {
        this.engine = engine;
        this.uin = uin;
        this.info = info;
    }

    @Override
    public void run() {
        this.engine.appInterface.getMessageMgr().receiveFileMsg(this.uin, this.info);
    }
}
