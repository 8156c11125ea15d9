/*
 * Handles scan-result broadcasts while the connector is in the scanning state. It looks for the
 * target SSID among the results and asks the connector to configure and connect to that network
 * whether or not it finds it. When there is a match, scanning is stopped first. Results that
 * arrive in any other state are only logged. The connector registers the receiver when scanning
 * starts and unregisters it when scanning stops.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.tencent.qlink.data.QlinkConstants;
import com.tencent.qlink.util.QlinkAppUtil;

import java.util.Collections;
import java.util.List;

class ScanResultReceiver extends BroadcastReceiver {
    final WifiApConnector manager;

    ScanResultReceiver(WifiApConnector manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
            if (QlinkConstants.WifiWorkStatus.STATUS_SCANING_WIFIAP == WifiApConnector.getConnectState(manager)) {
                List<ScanResult> results = manager.wifi.wifiManager.getScanResults();
                QlinkAppUtil.Log.i("QlinkWifi", QlinkAppUtil.Log.USR, "ScanWifiApReceiver.num:" + (results != null ? results.size() : "0"));

                // getScanResults may return null, which is taken as an empty list.
                for (ScanResult result : results != null ? results : Collections.<ScanResult>emptyList()) {
                    QlinkAppUtil.Log.w("QlinkWifi", QlinkAppUtil.Log.USR, "---scan:" + result.SSID + " dd:" + manager.ssid);
                    // Case-insensitive comparison against the bare target SSID; the first matching
                    // result wins.
                    if (manager.ssid.equalsIgnoreCase(result.SSID)) {
                        QlinkAppUtil.Log.i("QlinkWifi", QlinkAppUtil.Log.USR, "scan and find ssid:" + manager.ssid + " start connect");

                        manager.stopWifiApScan();
                        manager.connectToScannedNetwork();
                        return;
                    }
                }
                QlinkAppUtil.Log.i("QlinkWifi", QlinkAppUtil.Log.USR, "here try to connect wifiap. not scan ssid:" + manager.ssid);

                // Without a match the connect attempt is still made, but scanning is not stopped
                // here. If no saved profile is found, the next batch of results tries again, until
                // the scan task reaches its count limit.
                manager.connectToScannedNetwork();
            } else {
                QlinkAppUtil.Log.w("QlinkWifi", QlinkAppUtil.Log.USR, "ScanWifiApReceiver. status is not scaning");
            }
        }
    }
}
