/*
 * Finishes the held activity on every broadcast it receives, ignoring the intent's action and
 * extras, so which broadcasts end the activity depends only on how this receiver is registered.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.qlink.activity.base.QlinkBaseActivity;

public class FinishActivityReceiver extends BroadcastReceiver {
    final QlinkBaseActivity activity;

    public FinishActivityReceiver(QlinkBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}
