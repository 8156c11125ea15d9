package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

import com.tencent.qlink.core.network.QlinkWifi;
import com.tencent.qlink.util.QlinkAppUtil;
import com.tencent.qphone.base.util.QLog;

/**
 * Reacts to wifi enable-state and connection broadcasts for its QlinkWifi.
 */
public class QlinkWifiStateReceiver extends BroadcastReceiver {
    final QlinkWifi wifi;

    public QlinkWifiStateReceiver(QlinkWifi wifi) {
        this.wifi = wifi;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("android.net.wifi.WIFI_STATE_CHANGED")) {
            // The values 0 to 3 follow Android's WifiManager states (disabling, disabled,
            // enabling, enabled); a missing extra falls back to 4 and is ignored. Only "enabled"
            // triggers work, a supplicant refresh.
            switch (intent.getIntExtra("wifi_state", 4)) {
                case 0:
                    QlinkAppUtil.Log.d("QlinkWifi", QlinkAppUtil.Log.USR, "networkChangedReceiver: WIFI_STATE_CHANGED_ACTION disabling");
                    return;
                case 1:
                    QlinkAppUtil.Log.d("QlinkWifi", QlinkAppUtil.Log.USR, "networkChangedReceiver: WIFI_STATE_CHANGED_ACTION disabled");
                    return;
                case 2:
                    QlinkAppUtil.Log.d("QlinkWifi", QlinkAppUtil.Log.USR, "networkChangedReceiver: WIFI_STATE_CHANGED_ACTION enabling");
                    return;
                case 3:
                    QlinkAppUtil.Log.d("QlinkWifi", QlinkAppUtil.Log.USR, "networkChangedReceiver: WIFI_STATE_CHANGED_ACTION enabled");
                    this.wifi.supplicantController.onWifiEnable();
                    return;
                default:
                    return;
            }
        } else if (action.equals("android.net.wifi.STATE_CHANGE")) {
            NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra("networkInfo");
            if (QLog.isColorLevel()) {
                QlinkAppUtil.Log.d("QlinkWifi", QlinkAppUtil.Log.CLR, "networkChangedReceiver: state[" + networkInfo.getState() + "]");
            }
            // Only CONNECTED switches the wifi to work mode 4; every other state is just logged.
            if (NetworkInfo.State.CONNECTED == networkInfo.getState()) {
                QlinkAppUtil.Log.d("QlinkWifi", QlinkAppUtil.Log.USR, "networkChangedReceiver: connected");
                this.wifi.setWorkMode(4);
            }
        }
    }
}
