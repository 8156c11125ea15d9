/*
 * Timer task that, on each run, rejoins the server side under a fresh session id and asks for the
 * user lists again. The steps run in a fixed order: exit from the server, swap the random id, then
 * send both list requests.
 */
package unnamed;

import com.tencent.qlink.core.contactmgr.QlinkContactMgr;
import com.tencent.qlink.util.QlinkAppUtil;
import com.tencent.qlink.util.QlinkUtil;

import java.util.TimerTask;

public class DelayGetUserListTask extends TimerTask {
    final QlinkContactMgr contactMgr;

    public DelayGetUserListTask(QlinkContactMgr contactMgr) {
        super();
        this.contactMgr = contactMgr;
    }

    @Override
    public void run() {
        // Acts only when the engine's isExiting() returns true and the network reports connected;
        // on any other run the tick does nothing.
        if (this.contactMgr.appInterface.getEngine().isExiting() && this.contactMgr.appInterface.getNetwork().isNetworkConnected()) {
            QlinkAppUtil.Log.i("QlinkContactMgr", QlinkAppUtil.Log.USR, "DelayGetUsrLstOnNetChangedTimer run. netWorkIsConnected. goto getUserList");
            this.contactMgr.exitNbyFromSrv();
            // The old id is read before it is replaced only so that both values appear in the log
            // line.
            int oldSessionId = this.contactMgr.appInterface.getDataCenter().getRandomId();
            int newSessionId = QlinkUtil.randomInt();
            QlinkAppUtil.Log.i("QlinkContactMgr", QlinkAppUtil.Log.USR, "DelayGetUsrLstOnNetChangedTimer getUserList. change sessionid:" + oldSessionId + " -> " + newSessionId);
            // Set after exitNbyFromSrv and before the two list requests, so the exit goes out
            // under the old id and both requests under the new one.
            this.contactMgr.appInterface.getDataCenter().setRandomId(newSessionId);
            this.contactMgr.getUserList();
            this.contactMgr.getUserListByNbmc();
        }
    }
}
