/*
 * On click, dismisses the activity's tertiary dialog if it exists and is showing; a null or
 * already closed dialog makes the click do nothing.
 */
package unnamed;

import android.view.View;

import com.tencent.qlink.activity.QlinkLbsBaseActivity;

public class DismissTertiaryDialogClickListener implements View.OnClickListener {
    final QlinkLbsBaseActivity activity;

    public DismissTertiaryDialogClickListener(QlinkLbsBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.tertiaryDialog != null && activity.tertiaryDialog.isShowing()) {
            activity.tertiaryDialog.dismiss();
        }
    }
}
