/*
 * Dialog button listener that ignores which button was pressed and calls onDialogClosed on the
 * discover activity for any click.
 */
package unnamed;

import android.content.DialogInterface;

import com.tencent.qlink.activity.QlinkDiscoverActivity;

public class DiscoverDialogClickListener implements DialogInterface.OnClickListener {

    final QlinkDiscoverActivity activity;

    public DiscoverDialogClickListener(QlinkDiscoverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        activity.onDialogClosed();
    }

}
