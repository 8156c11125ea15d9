/*
 * On click, checks network support. With a network it runs the retry action and then turns the
 * feature flag off; without one it shows a network-off toast. Both paths end by dismissing the
 * primary dialog if it is showing.
 */
package unnamed;

import android.view.View;

import com.tencent.mobileqq.R;
import com.tencent.mobileqq.utils.NetworkUtil;
import com.tencent.qlink.activity.QlinkLbsBaseActivity;
import com.tencent.qphone.base.util.BaseApplication;

public class RetryNetworkClickListener implements View.OnClickListener {
    final QlinkLbsBaseActivity activity;
    final Runnable retryAction;

    public RetryNetworkClickListener(QlinkLbsBaseActivity activity, Runnable retryAction) {
        this.activity = activity;
        this.retryAction = retryAction;
    }

    @Override
    public void onClick(View v) {
        if (NetworkUtil.isNetSupport(BaseApplication.getContext())) {
            // The retry action runs before the flag is set to false, so it runs while the flag
            // still holds its previous value.
            retryAction.run();
            activity.appInterface.setFeatureEnabled(false);
            if (activity.primaryDialog != null && activity.primaryDialog.isShowing()) {
                activity.primaryDialog.dismiss();
            }
        } else {
            activity.showToast(1, R.string.qlink_network_off);
            if (activity.primaryDialog != null && activity.primaryDialog.isShowing()) {
                activity.primaryDialog.dismiss();
            }
        }
    }
}
