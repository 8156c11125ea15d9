/*
 * Starts discovery: it marks the activity started, clears the first-use flag, asks the engine to
 * search actively, and queues message 7 as a 10-minute timeout.
 */
package unnamed;

import com.tencent.mobileqq.utils.NetworkUtil;
import com.tencent.qlink.activity.QlinkDiscoverActivity;
import com.tencent.qlink.util.QlinkUtil;

public class DiscoverInitRunnable implements Runnable {

    final QlinkDiscoverActivity activity;

    public DiscoverInitRunnable(QlinkDiscoverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.started = true;
        QlinkUtil.setFirstUseQlink(activity.context, false);
        activity.qlinkEngine.getEngine().searchContactsActive();
        activity.handler.sendEmptyMessageDelayed(7, 600000);
        // Without a network the search is deferred: netPending is set, and message 9 shows the
        // no-network view if no contacts exist.
        if(!NetworkUtil.isNetSupport(activity)) {
            activity.netPending = true;
            activity.handler.sendEmptyMessage(9);
        }else {
            activity.startSearch();
        }
    }

}
