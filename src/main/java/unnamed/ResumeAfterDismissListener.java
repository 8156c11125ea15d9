/*
 * When the dialog is dismissed, asks QlinkLbsBaseActivity.isDismissAllowed about the activity. If
 * that returns false, the activity handles the dismissal as a back press; otherwise
 * runPendingAction receives the activity and the stored action.
 */
package unnamed;

import android.content.DialogInterface;

import com.tencent.qlink.activity.QlinkLbsBaseActivity;

public class ResumeAfterDismissListener implements DialogInterface.OnDismissListener{
    final QlinkLbsBaseActivity activity;
    final Runnable action;

    public ResumeAfterDismissListener(QlinkLbsBaseActivity activity, Runnable action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!QlinkLbsBaseActivity.isDismissAllowed(activity)) {
            activity.onBackPressed();
        } else {
            QlinkLbsBaseActivity.runPendingAction(activity, action);
        }
    }
}
