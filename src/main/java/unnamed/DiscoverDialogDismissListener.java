/*
 * Calls onDialogClosed on the discover activity whenever the dialog is dismissed, the same step
 * DiscoverDialogClickListener runs on a button click.
 */
package unnamed;

import android.content.DialogInterface;

import com.tencent.qlink.activity.QlinkDiscoverActivity;

public class DiscoverDialogDismissListener implements DialogInterface.OnDismissListener {

    final QlinkDiscoverActivity activity;

    public DiscoverDialogDismissListener(QlinkDiscoverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.onDialogClosed();
    }
}
