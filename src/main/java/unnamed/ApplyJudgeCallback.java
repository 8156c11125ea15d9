/*
 * Relays a connect reply from the signal manager to the contact manager's OnAIOJudgeResult,
 * passing every argument through unchanged and in the same order.
 */
package unnamed;

import com.tencent.qlink.core.contactmgr.QlinkContactMgr;
import com.tencent.qlink.core.signalmgr.QlinkSignalMgrListener;

public class ApplyJudgeCallback extends QlinkSignalMgrListener.Reply {
    final QlinkContactMgr contactMgr;

    public ApplyJudgeCallback(QlinkContactMgr contactMgr) {
        this.contactMgr = contactMgr;
    }

    @Override
    public void onConnectReply(boolean reqResult, String from, int code, String ip, int port, int direct, String sessionId, int version) {
        contactMgr.OnAIOJudgeResult(reqResult, from, code, ip, port, direct, sessionId, version);
    }
}
