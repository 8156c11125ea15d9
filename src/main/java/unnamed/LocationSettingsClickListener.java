/*
 * On click, opens the system location source settings for a result, then dismisses the activity's
 * tertiary dialog if it is showing.
 */
package unnamed;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.tencent.qlink.activity.QlinkLbsBaseActivity;

public class LocationSettingsClickListener implements View.OnClickListener {
    final QlinkLbsBaseActivity activity;

    public LocationSettingsClickListener(QlinkLbsBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Request code 0xa (10) is the code the activity's onActivityResult receives when the user
        // returns from the settings screen.
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0xa);
        if (activity.tertiaryDialog != null && activity.tertiaryDialog.isShowing()) {
            activity.tertiaryDialog.dismiss();
        }
    }
}
