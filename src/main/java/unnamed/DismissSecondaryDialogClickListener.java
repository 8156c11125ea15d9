/*
 * On click, dismisses the activity's secondary dialog if it exists and is showing; a null or
 * already closed dialog makes the click do nothing.
 */
package unnamed;

import android.view.View;

import com.tencent.qlink.activity.QlinkLbsBaseActivity;

public class DismissSecondaryDialogClickListener implements View.OnClickListener {

    final QlinkLbsBaseActivity activity;

    public DismissSecondaryDialogClickListener(QlinkLbsBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.secondaryDialog != null && activity.secondaryDialog.isShowing()) {
            activity.secondaryDialog.dismiss();
        }
    }
}
