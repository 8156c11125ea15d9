/*
 * On click, dismisses the activity's primary dialog if it exists and is showing; a null or already
 * closed dialog makes the click do nothing.
 */
package unnamed;

import android.view.View;

import com.tencent.qlink.activity.QlinkLbsBaseActivity;

public class DismissPrimaryDialogClickListener implements View.OnClickListener {

    final QlinkLbsBaseActivity activity;

    public DismissPrimaryDialogClickListener(QlinkLbsBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.primaryDialog != null && activity.primaryDialog.isShowing()) {
            activity.primaryDialog.dismiss();
        }
    }
}
