/*
 * Runs the stored action each time the dialog it listens to is dismissed, whichever way that
 * dialog was closed.
 */
package unnamed;

import android.content.DialogInterface;

import com.tencent.qlink.activity.QlinkLbsBaseActivity;

public class RunOnDismissListener implements DialogInterface.OnDismissListener {
    final QlinkLbsBaseActivity activity;
    final Runnable action;

    public RunOnDismissListener(QlinkLbsBaseActivity activity, Runnable action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        action.run();
    }
}
