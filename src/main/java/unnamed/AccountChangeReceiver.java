/*
 * Reacts to account broadcasts. A change, kick, expiry or logout action, or an exit action aimed
 * at the current package, makes the app interface schedule its exit. A login action is forwarded
 * to the engine's onAccountLogin. Other actions, and intents with no action, are ignored.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.qlink.app.QlinkAppInterface;

import mqq.app.MobileQQ;

public class AccountChangeReceiver extends BroadcastReceiver {
    final QlinkAppInterface appInterface;

    public AccountChangeReceiver(QlinkAppInterface appInterface) {
        this.appInterface = appInterface;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            // The exit action name is built at runtime by appending the package name returned by
            // MobileQQ.getContext(), so only exit broadcasts for this package match.
            if (!action.equals("mqq.intent.action.ACCOUNT_CHANGED")
                    && !action.equals("mqq.intent.action.ACCOUNT_KICKED")
                    && !action.equals("mqq.intent.action.ACCOUNT_EXPIRED")
                    && !action.equals("mqq.intent.action.LOGOUT")
                    && !action.equals("mqq.intent.action.EXIT_"
                    + MobileQQ.getContext().getPackageName())) {
                if (action.equals("mqq.intent.action.LOGIN")) {
                    appInterface.getEngine().onAccountLogin();
                }
            } else {
                appInterface.scheduleExit();
            }
        }
    }
}
