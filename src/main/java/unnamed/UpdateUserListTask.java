/*
 * Timer task that refreshes the contact manager's user list. When the engine's isExiting returns
 * false, it only logs a warning. Otherwise it clears the desired contact list if the network is
 * down, or calls getUserList if the network is connected, and then clears
 * updateUserListTimerRunning.
 */
package unnamed;

import com.tencent.qlink.core.contactmgr.QlinkContactMgr;
import com.tencent.qlink.util.QlinkAppUtil;

import java.util.TimerTask;

public class UpdateUserListTask extends TimerTask {
    final QlinkContactMgr contactMgr;

    public UpdateUserListTask(QlinkContactMgr contactMgr) {
        this.contactMgr = contactMgr;
    }

    @Override
    public void run() {
        if (!contactMgr.appInterface.getEngine().isExiting()) {
            QlinkAppUtil.Log.w("QlinkContactMgr", QlinkAppUtil.Log.USR, "updateUserListTimer run. is not DesiredMode!!!");
        } else {
            if (!contactMgr.appInterface.getNetwork().isNetworkConnected()) {
                QlinkAppUtil.Log.i("QlinkContactMgr", QlinkAppUtil.Log.USR, "updateUserListTimer run but no network. clearDesiredContactList...");
                // All three flags are passed as true to clearDesiredContactList.
                contactMgr.appInterface.getDataCenter().clearDesiredContactList(true, true, true);
            } else {
                QlinkAppUtil.Log.i("QlinkContactMgr", QlinkAppUtil.Log.USR, "updateUserListTimer run. goto getUserList...");
                contactMgr.getUserList();
            }
            // The running flag is reset only on the isExiting branch; the warning branch leaves it
            // unchanged.
            contactMgr.updateUserListTimerRunning = false;
        }
    }
}
