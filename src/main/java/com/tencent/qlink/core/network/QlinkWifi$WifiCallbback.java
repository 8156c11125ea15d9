/*
 * The callbacks through which QlinkWifi reports hotspot creation, connection start and result,
 * disconnection and hotspot shutdown.
 */
package com.tencent.qlink.core.network;

public interface QlinkWifi$WifiCallbback {
  void onCreateWifiApResult(boolean autoLink, String ssid, int result);

  void onConnectWifiApStart(String contactUin, String ssid);

  void onConnectWifiApResult(boolean autoLink, String psw, String ssid, int result);

  void onWifiApDisconnected(String ssid, String bssid);

  void onWifiApDisabled(String ssid);
}
