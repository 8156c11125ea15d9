/*
 * A base observer whose event hooks do nothing. Subclasses override the hooks they need, while the
 * final update method decodes each notification and calls the matching hook.
 */
package com.tencent.qlink.core.network;

import com.tencent.qlink.util.QlinkAppUtil$Log;

import java.util.Observable;
import java.util.Observer;

public class QlinkNetworkListener implements Observer {
  private static final String TAG = "QlinkNetworkListener";

  public void onCreateWifiApResult(boolean autoLink, String ssid, int result) {
  }

  public void onWifiApDisabled(String ssid) {
  }

  public void onConnectWifiApResult(boolean autoLink, String psk, String ssid, int result) {
  }

  public void onWifiApDisconnected(String ssid, String bssid) {
  }

  public void onConnectWifiApStart(String contactUin, String ssid) {
  }

  public void onNbyAddrsChanged() {
  }

  public void onNetChanged(int mode) {
  }

  /**
   * Data must be an Object[] whose element 0 is the Integer event code and element 1 is an
   * Object[] of arguments in the hook's parameter order. Null data, or null arguments for any
   * event except NBY_ADDRS_CHANGED, is ignored. A wrong element type throws ClassCastException.
   * Event codes without a case, such as CREATE_WIFIAP_START and START_SCAN_WIFIAP, only log a
   * warning.
   */
  @Override
  public final void update(Observable observable, Object data) {
    if (null == data) {
      return;
    }
    int event = (Integer) ((Object[]) data)[0];
    Object[] param = (Object[]) ((Object[]) data)[1];
    switch (event) {
    case QlinkNetwork$Event.CREATE_WIFIAP_RESULT:
      if (null == param) {
        break;
      }
      onCreateWifiApResult(((Boolean) param[0]).booleanValue(), ((String) param[1]), ((Integer) param[2]).intValue());
      break;
    case QlinkNetwork$Event.CONNECT_WIFIAP_START:
      if (null == param) {
        break;
      }
      onConnectWifiApStart(((String) param[0]), ((String) param[1]));
      break;
    case QlinkNetwork$Event.CONNECT_WIFIAP_RESULT:
      if (null == param) {
        break;
      }
      onConnectWifiApResult(((Boolean) param[0]).booleanValue(), ((String) param[1]), ((String) param[2]),
          ((Integer) param[3]).intValue());
      break;
    case QlinkNetwork$Event.WIFIAP_DISCONNECTED:
      if (null == param) {
        break;
      }
      onWifiApDisconnected(((String) param[0]), ((String) param[1]));
      break;
    case QlinkNetwork$Event.WIFIAP_DISABLE:
      if (null == param) {
        break;
      }
      onWifiApDisabled(((String) param[0]));
      break;
    case QlinkNetwork$Event.NET_CHANGED:
      if (null == param) {
        break;
      }
      onNetChanged(((Integer) param[0]).intValue());
      break;
    case QlinkNetwork$Event.NBY_ADDRS_CHANGED:
      onNbyAddrsChanged();
      break;
    default:
      QlinkAppUtil$Log.w(TAG, QlinkAppUtil$Log.USR, "unimplemented event[" + event + "]");
      break;
    }
  }
}
