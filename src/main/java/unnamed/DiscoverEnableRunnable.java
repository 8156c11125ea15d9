/*
 * Sets the discover activity's enabled flag to true when run, so posting it with a delay defers
 * the change.
 */
package unnamed;

import com.tencent.qlink.activity.QlinkDiscoverActivity;

public class DiscoverEnableRunnable implements Runnable {

    final QlinkDiscoverActivity activity;

    public DiscoverEnableRunnable(QlinkDiscoverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.enabled = true;
    }

}
