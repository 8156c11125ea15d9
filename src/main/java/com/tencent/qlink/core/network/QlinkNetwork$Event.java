/*
 * Integer event codes that QlinkNetwork.notifyEvent sends and QlinkNetworkListener.update switches
 * on; the values 6 and 10 are not defined here.
 */
package com.tencent.qlink.core.network;

public class QlinkNetwork$Event {
  public static final int CREATE_WIFIAP_START = 1;
  public static final int CREATE_WIFIAP_RESULT = 2;
  public static final int START_SCAN_WIFIAP = 3;
  public static final int CONNECT_WIFIAP_START = 4;
  public static final int CONNECT_WIFIAP_RESULT = 5;
  public static final int WIFIAP_DISCONNECTED = 7;
  public static final int WIFIAP_DISABLE = 9;
  
  public static final int NET_CHANGED = 8;
  public static final int NBY_ADDRS_CHANGED = 11;
  
}
