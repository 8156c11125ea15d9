/*
 * Runs once when the connector's connect timeout expires. Unless the connector has reached the
 * success state by then, it logs when wifi already reports the target SSID as connected, clears
 * the connection, and reports failure through the callback.
 */
package unnamed;

import com.tencent.qlink.data.QlinkConstants;
import com.tencent.qlink.data.QlinkNetworkInfo;
import com.tencent.qlink.data.QlinkNetworkInfo$WifiInfo;
import com.tencent.qlink.util.QlinkAppUtil;

import java.util.TimerTask;

/**
 * 连接超时<br>
 * 若仍未连接成功，结束连接、清空连接状态，并通知回调连接失败.
 */
class ConnectTimeoutTask extends TimerTask {
    final WifiApConnector manager;

    ConnectTimeoutTask(WifiApConnector manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        QlinkAppUtil.Log.w("QlinkWifi", QlinkAppUtil.Log.USR, "connectTimeoutTimer runing...");
        if (QlinkConstants.WifiWorkStatus.STATUS_CONNECT_WIFIAP_SUCESS != WifiApConnector.getConnectState(this.manager)) {
        	QlinkNetworkInfo$WifiInfo wifiInfo = this.manager.getCurrentWifiInfo();
            if((null != wifiInfo) && (QlinkConstants.WifiStatus.CONNECTED == wifiInfo.status) ) {
                String connectedSsid = wifiInfo.ssid;
                // Matches the connected SSID whether it arrives bare or wrapped in double quotes.
                String quotedSsid = "\"" + this.manager.ssid + "\"";
                if(this.manager.ssid.equalsIgnoreCase(connectedSsid) || quotedSsid.equalsIgnoreCase(connectedSsid)) {
                	  QlinkAppUtil.Log.w("QlinkWifi", QlinkAppUtil.Log.USR, "connectTimeoutTimer runing..but is connected why??? ssid:" + connectedSsid);
                }
            }
            // The target values are copied before resetConnection nulls them, so the callback
            // still receives the contact and SSID of the failed attempt.
            String tmpCu = this.manager.contactUin;
            String tmpS = this.manager.ssid;
            this.manager.resetConnection();
            if(null != this.manager.wifi.callback) {
                this.manager.wifi.callback.onConnectWifiApResult(false, tmpCu, tmpS, 4);
            }
        }
    }
}
