/*
 * Sets judgeEnabled on the given adjudication activity to true when run, so posting it with a
 * delay defers that change.
 */
package unnamed;

import com.tencent.qlink.activity.QlinkAdjudicationActivity;

public class AdjudicationEnableRunnable implements Runnable {

    final QlinkAdjudicationActivity activity;

    public AdjudicationEnableRunnable(QlinkAdjudicationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.judgeEnabled = true;
    }

}
