/*
 * Runs on the scan timer while the connector is scanning. Each run requests a platform scan and
 * counts it. When the count reaches QlinkWifi.MAX_SCAN_WIFIAP_COUNT, it restores the earlier wifi
 * state, clears the connection and reports NOT_SCAN_THIS_WIFIAP.
 */
package unnamed;

import com.tencent.qlink.core.network.QlinkWifi;
import com.tencent.qlink.data.QlinkConstants;

import java.util.TimerTask;

/**
 * 间隔3秒扫描
 */
class ScanWifiApTask extends TimerTask {
    /**
     * The count is per task instance, and each new scan timer gets a new task, so every scan phase
     * starts counting from zero.
     */
    int scanCount = 0;
    final WifiApConnector manager;

    ScanWifiApTask(WifiApConnector manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // Once the state has left scanning, the timer is cancelled and this run neither scans nor
        // counts toward the limit.
        if (QlinkConstants.WifiWorkStatus.STATUS_SCANING_WIFIAP != WifiApConnector.getConnectState(manager)) {
            this.manager.stopScanTimer();
            return;
        }
        this.manager.wifi.wifiManager.startScan();
        this.scanCount += 1;
        if (this.scanCount == QlinkWifi.MAX_SCAN_WIFIAP_COUNT) {
            this.manager.resumePreWifi();
            String tmpCu = this.manager.contactUin;
            String tmpS = this.manager.ssid;
            this.manager.resetConnection();
            if(null != this.manager.wifi.callback) {
                this.manager.wifi.callback.onConnectWifiApResult(false, tmpCu, tmpS, QlinkConstants.NetworkErrcode.NOT_SCAN_THIS_WIFIAP);
            }
        }
    }
}
