/*
 * Polls once per second after createWifiAp has asked the platform to start an access point, and
 * turns the outcome into an onCreateWifiApResult callback. An enabled access point with the
 * expected SSID moves the manager to the enabled state and hands over to the state-check timer. An
 * enabled one with another SSID, or station wifi coming back on, ends creation as a failure.
 * Otherwise the task keeps waiting until the attempt limit.
 */
package unnamed;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;

import com.tencent.qlink.core.network.QlinkNetworkUtil;
import com.tencent.qlink.data.QlinkConstants;
import com.tencent.qlink.util.QlinkAppUtil;

import java.util.TimerTask;

class CreateApCheckTask extends TimerTask
{
    final WifiApManager manager;
    /**
     * Counts runs of this task; the 30th run reports a timeout.
     */
    int attemptCount = 0;
    CreateApCheckTask(final WifiApManager controller){
        this.manager = controller;
    }

    @Override
    public void run()
    {
        QlinkAppUtil.Log.i("QlinkWifi", QlinkAppUtil.Log.USR, "create wifiap check the state of wifiap");
        if (this.manager.wifi.isWifiApEnabled())
        {
            // The create timer is cancelled as soon as the access point is up, whatever the SSID
            // check says, so later runs do not repeat this branch.
            this.manager.stopCreateTimer();
            WifiConfiguration config = this.manager.getWifiApConfiguration();
            boolean ret = false;
            if ((config != null) && (config.SSID != null) && (config.SSID.equalsIgnoreCase(this.manager.ssid))) {
                ret = true;
            }
            if (ret)
            {
                WifiInfo info = this.manager.wifi.wifiManager.getConnectionInfo();
                String localIP = info != null ? QlinkNetworkUtil.intToStringIP(info.getIpAddress()) : "";
                String localMAC = info != null ? info.getMacAddress() : "";
                QlinkAppUtil.Log.i("QlinkWifi", QlinkAppUtil.Log.USR, "create wifiap check the state of wifiap. create sucess." + "SSID:[" + config.SSID + "] localIP:[" + localIP + "] localMac:[" + localMAC + "]");
                this.manager.setState(WifiApManager.STATE_WIFI_AP_ENABLED);
                // Starts the idle clock that isIdleTooLong measures against.
                this.manager.wifi.lastScanTime = System.currentTimeMillis();
                this.manager. startStateTimer();
                if (this.manager.wifi.callback != null) {
                    this.manager.wifi.callback.onCreateWifiApResult(true, this.manager.ssid, QlinkConstants.NetworkErrcode.NONE);
                }
            }
            else
            {
                QlinkAppUtil.Log.i("QlinkWifi", QlinkAppUtil.Log.USR, "create wifiap check the state of wifiap. ap is enabled but ssid error and create failed");
                // Read before stopAp, which clears ssid, so the callback still names the requested
                // network.
                String tmpSsid = this.manager.ssid;
                this.manager.stopAp();
                if(this.manager.wifi.callback != null)
                    this.manager.wifi.callback.onCreateWifiApResult(false, tmpSsid, QlinkConstants.NetworkErrcode.CREATE_WIFIAP_FAILED_SSID_UNMATCH);
            }
        }
        else
        {
            // createWifiAp switched station wifi off before enabling the access point, so finding
            // it on again is taken as a failed creation; if both are off the task just waits.
            if (this.manager.wifi.wifiManager.isWifiEnabled())
            {
                QlinkAppUtil.Log.i("QlinkWifi", QlinkAppUtil.Log.USR, "create wifiap check the state of wifiap. wifi is enabled and create failed");
                String tmpSsid = this.manager.ssid;
                this.manager.stopAp();
                if (this.manager.wifi.callback != null) {
                    this.manager.wifi.callback.onCreateWifiApResult(false, tmpSsid, QlinkConstants.NetworkErrcode.CREATE_WIFIAP_FAILED_WIFI_ENABLE);
                }
            }
        }
        this.attemptCount += 1;
        // Runs start with no delay and repeat every 1000 ms, so the 30th run falls about 29 s
        // after the first; stopAp then cancels the timer.
        if (30 == this.attemptCount)
        {
            QlinkAppUtil.Log.i("QlinkWifi", QlinkAppUtil.Log.USR, "create wifiap check the state of wifiap time out and create failed");
            String tmpSsid = this.manager.ssid;
            this.manager.stopAp();
            if (this.manager.wifi.callback != null) {
                this.manager.wifi.callback.onCreateWifiApResult(false, tmpSsid, QlinkConstants.NetworkErrcode.CREATE_WIFIAP_TIMEOUT);
            }
        }
    }
}
