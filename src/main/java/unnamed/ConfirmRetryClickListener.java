/*
 * On click, sets the feature flag on the activity's app interface to enabled, then dismisses the
 * activity's secondary dialog if it exists and is showing.
 */
package unnamed;

import android.view.View;

import com.tencent.qlink.activity.QlinkLbsBaseActivity;

public class ConfirmRetryClickListener implements View.OnClickListener {

    final QlinkLbsBaseActivity activity;

    public ConfirmRetryClickListener(QlinkLbsBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.appInterface.setFeatureEnabled(true);
        // The null and isShowing checks make the dismiss step do nothing when the dialog was never
        // created or is already closed.
        if (activity.secondaryDialog != null && activity.secondaryDialog.isShowing()) {
            activity.secondaryDialog.dismiss();
        }
    }
}
