/*
 * Forwards WiFi access-point callbacks to QlinkNetwork as events, through its notifyEvent with an
 * event constant and an Object[] payload. Each callback logs and then passes its arguments on in a
 * fixed order. Observers must therefore read the payload by position.
 */
package unnamed;

import com.tencent.qlink.core.network.QlinkNetwork;
import com.tencent.qlink.core.network.QlinkNetwork$Event;
import com.tencent.qlink.core.network.QlinkWifi$WifiCallbback;
import com.tencent.qlink.util.QlinkAppUtil;

public class QlinkWifiCallbackHandler implements QlinkWifi$WifiCallbback {
    final QlinkNetwork network;

    public QlinkWifiCallbackHandler(QlinkNetwork network) {
        this.network = network;
    }

    @Override
    public void onConnectWifiApStart(String peerUin, String ssid) {
        QlinkAppUtil.Log.i("QlinkNetwork", QlinkAppUtil.Log.USR, "onWifiApConnectStart ssid:" + ssid + "uin:" + peerUin);
        // Payload: peer uin, ssid.
        this.network.notifyEvent(QlinkNetwork$Event.CONNECT_WIFIAP_START, new Object[]{peerUin, ssid});
    }

    @Override
    public void onConnectWifiApResult(boolean bSuccess, String peerUin, String ssid, int errCode) {
        QlinkAppUtil.Log.i("QlinkNetwork", QlinkAppUtil.Log.USR, "onWifiApConnectResult bSucess:" + bSuccess + " ssid:" + ssid + " errCode:" + errCode);
        // Payload: success flag as Boolean, peer uin, ssid, error code as Integer.
        this.network.notifyEvent(QlinkNetwork$Event.CONNECT_WIFIAP_RESULT, new Object[]{Boolean.valueOf(bSuccess), peerUin, ssid, Integer.valueOf(errCode)});
    }

    @Override
    public void onWifiApDisconnected(String peerUin, String ssid) {
        QlinkAppUtil.Log.i("QlinkNetwork", QlinkAppUtil.Log.USR, "onWifiApDisconnected ssid:" + ssid);
        // Payload: peer uin, ssid; the log line shows only the ssid.
        this.network.notifyEvent(QlinkNetwork$Event.WIFIAP_DISCONNECTED, new Object[]{peerUin, ssid});
    }

    @Override
    public void onCreateWifiApResult(boolean bSuccess, String ssid, int errCode) {
        QlinkAppUtil.Log.i("QlinkNetwork", QlinkAppUtil.Log.USR, "onCreateWifiApResult bSuccess:" + bSuccess + " ssid:" + ssid + " errCode:" + errCode);
        // Payload has no peer uin: success flag as Boolean, ssid, error code as Integer.
        this.network.notifyEvent(QlinkNetwork$Event.CREATE_WIFIAP_RESULT, new Object[]{Boolean.valueOf(bSuccess), ssid, Integer.valueOf(errCode)});
    }

    @Override
    public void onWifiApDisabled(String ssid) {
        QlinkAppUtil.Log.i("QlinkNetwork", QlinkAppUtil.Log.USR, "onWifiApDisable ssid:" + ssid);
        // Payload is a one-element array holding the ssid.
        this.network.notifyEvent(QlinkNetwork$Event.WIFIAP_DISABLE, new Object[]{ssid});
    }
}
