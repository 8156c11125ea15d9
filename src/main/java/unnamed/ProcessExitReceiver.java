/*
 * Schedules the exit of the app interface when a process-exit broadcast passes two static checks
 * on QlinkAppInterface. The verify string, together with the process-name list, must be accepted
 * by isLegalBroadcast, and checkProcessAllowed must accept that list for this app interface. Other
 * actions, and intents with no action, are ignored.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.qlink.app.QlinkAppInterface;
import com.tencent.qphone.base.util.QLog;

import java.util.ArrayList;

public class ProcessExitReceiver extends BroadcastReceiver {
    final QlinkAppInterface appInterface;

    public ProcessExitReceiver(QlinkAppInterface appInterface) {
        this.appInterface = appInterface;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ((action != null) && ("com.tencent.process.exit".equals(action))) {
            ArrayList<String> procNameList = intent.getExtras().getStringArrayList("procNameList");
            String verifyString = intent.getExtras().getString("verify");
            // isLegalBroadcast must accept the verify string and the process list must name this
            // process; only then is the exit logged and scheduled.
            if (QlinkAppInterface.isLegalBroadcast(verifyString, procNameList) && QlinkAppInterface.checkProcessAllowed(appInterface, procNameList)) {
                // The accepted broadcast is logged at error level before the exit is scheduled.
                QLog.e("QlinkAppInterface", QLog.CLR, "***exitProcexx*** receive broacast action=" + intent.getAction());
                appInterface.scheduleExit();
            }
        }
    }
}
