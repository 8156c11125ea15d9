/*
 * Listens to Android WiFi broadcasts for a QlinkWifi. A WiFi state change to enabled tells the
 * supplicant controller that WiFi is on. The disabling, disabled and enabling states are only
 * logged. A network state change to CONNECTED switches the wifi work mode to MOBILE2WIFI. Any
 * other action is ignored.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.tencent.qlink.core.network.QlinkWifi;
import com.tencent.qlink.data.QlinkConstants;
import com.tencent.qlink.util.QlinkAppUtil;
import com.tencent.qphone.base.util.QLog;

public class QlinkWifiStateReceiver extends BroadcastReceiver {
    final QlinkWifi wifi;

    public QlinkWifiStateReceiver(QlinkWifi wifi) {
        this.wifi = wifi;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            // A missing state extra reads as WIFI_STATE_UNKNOWN and falls to default, which does
            // nothing.
            switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)) {
                case WifiManager.WIFI_STATE_DISABLING:
                    QlinkAppUtil.Log.d("QlinkWifi", QlinkAppUtil.Log.USR, "networkChangedReceiver: WIFI_STATE_CHANGED_ACTION disabling");
                    return;
                case WifiManager.WIFI_STATE_DISABLED:
                    QlinkAppUtil.Log.d("QlinkWifi", QlinkAppUtil.Log.USR, "networkChangedReceiver: WIFI_STATE_CHANGED_ACTION disabled");
                    return;
                case WifiManager.WIFI_STATE_ENABLING:
                    QlinkAppUtil.Log.d("QlinkWifi", QlinkAppUtil.Log.USR, "networkChangedReceiver: WIFI_STATE_CHANGED_ACTION enabling");
                    return;
                case WifiManager.WIFI_STATE_ENABLED:
                    QlinkAppUtil.Log.d("QlinkWifi", QlinkAppUtil.Log.USR, "networkChangedReceiver: WIFI_STATE_CHANGED_ACTION enabled");
                    // Enabled is the one WiFi state that reaches the supplicant controller.
                    this.wifi.supplicantController.onWifiEnable();
                    return;
                default:
                    return;
            }
        } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // The colour-level check avoids building the state string when that log level is off.
            if (QLog.isColorLevel()) {
                QlinkAppUtil.Log.d("QlinkWifi", QlinkAppUtil.Log.CLR, "networkChangedReceiver: state[" + networkInfo.getState() + "]");
            }
            // Only CONNECTED acts; connecting, disconnecting and other states pass without change.
            if (NetworkInfo.State.CONNECTED == networkInfo.getState()) {
                QlinkAppUtil.Log.d("QlinkWifi", QlinkAppUtil.Log.USR, "networkChangedReceiver: connected");
                // Every CONNECTED broadcast sets MOBILE2WIFI again, so repeated broadcasts repeat
                // this call.
                this.wifi.setWorkMode(QlinkConstants.NetWorkChangeType.MOBILE2WIFI);
            }
        }
    }
}
