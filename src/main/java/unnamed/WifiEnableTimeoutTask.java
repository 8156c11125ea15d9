/*
 * Fallback that runs 5 s after the connector asks the platform to turn wifi on. If the request is
 * still in the scanning state, it starts the connect, just as onWifiEnable would.
 */
package unnamed;

import com.tencent.qlink.data.QlinkConstants;
import com.tencent.qlink.util.QlinkAppUtil;

import java.util.TimerTask;

class WifiEnableTimeoutTask extends TimerTask {
    final WifiApConnector manager;

    WifiEnableTimeoutTask(WifiApConnector manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        QlinkAppUtil.Log.w("QlinkWifi", QlinkAppUtil.Log.USR, "WifiEnableTimeoutTimer runing...");
        if (QlinkConstants.WifiWorkStatus.STATUS_SCANING_WIFIAP == WifiApConnector.getConnectState(manager)) {
            this.manager.startConnectInternal();
        }
    }
}
