/*
 * Joins hotspot and Wi-Fi client control (through QlinkWifi), the platform connectivity service
 * and a map of nearby peer addresses found by sniffing. Network events are sent through the
 * notifier to registered QlinkNetworkListener observers. startSniffing empties the peer map and
 * probes a small window of addresses around the device's own Wi-Fi IP through the signal manager.
 * addNbyAddr and removeNbyAddr then update the map and fire NBY_ADDRS_CHANGED. The map is the
 * shared state, guarded by locking on the map itself, and every event is fired after the lock is
 * released. onWorkModeChanged passes mode changes to QlinkWifi, clears or restarts sniffing, then
 * fires NET_CHANGED.
 */
package com.tencent.qlink.core.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.SparseArray;

import com.tencent.qlink.app.QlinkAppInterface;
import com.tencent.qlink.data.QlinkConstants;
import com.tencent.qlink.data.QlinkNbInfo;
import com.tencent.qlink.data.QlinkNetworkInfo;
import com.tencent.qlink.data.QlinkNetworkInfo$WifiInfo;
import com.tencent.qlink.external.QlinkSosoMap;
import com.tencent.qlink.util.QlinkAppUtil$Log;
import com.tencent.qphone.base.util.BaseApplication;

import java.util.ArrayList;
import java.util.List;

import unnamed.QlinkNetworkNotifier;
import unnamed.QlinkSniffListener;
import unnamed.QlinkWifiCallbackHandler;

public class QlinkNetwork {
  public static final int ACTIVE_WIFI_FOR_CONNECTED_WIFIAP = 1;
  public static final int ACTIVE_WIFI_FOR_CONNECTING_WIFIAP = 2;

  private static final String TAG = "QlinkNetwork";
  public QlinkAppInterface appInterface;

  private Context context = null;

  private QlinkNetworkNotifier notifier;

  private QlinkWifiCallbackHandler wifiCallback = null;

  private QlinkWifi wifi;

  /**
   * Keyed by IPv4 address as an int, with QlinkNetwork$NbyAddr values; every change made here
   * locks on this object, and getNbyAddrs returns this same instance.
   */
  private SparseArray nbyAddrs = null;

  private ConnectivityManager connectivityManager;

  private QlinkSosoMap sosoMap;

  /**
   * Half-width of the sniff window; getNbyMayLinkIps probes 2 * 5 = 10 neighbouring addresses.
   */
  private static final int SNIFFIING_UPDOWN_IP_MAX_NUM = 5;

  private QlinkSniffListener sniffListener = null;

  /**
   * The callback handler is built before QlinkWifi because it is passed into it; registering the
   * sniff listener last means sniff results reach this instance from construction on.
   */
  public QlinkNetwork(QlinkAppInterface app) {
    this.appInterface = app;
    context = BaseApplication.getContext();
    notifier = new QlinkNetworkNotifier(this);

    wifiCallback = new QlinkWifiCallbackHandler(this);
    wifi = new QlinkWifi(appInterface, context, wifiCallback);
    sosoMap = new QlinkSosoMap();
    nbyAddrs = new SparseArray();
    connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    sniffListener = new QlinkSniffListener(this);
    appInterface.getSignalMgr().addSniffListener(sniffListener);
  }

  public void notifyEvent(int eventType, Object param) {
    notifier.notifyEvent(eventType, param);
  }

  public void addListener(QlinkNetworkListener listener) {
    notifier.addObserver(listener);
  }

  public void removeListener(QlinkNetworkListener listener) {
    notifier.deleteObserver(listener);
  }

  public void clearListeners() {
    notifier.deleteObservers();
  }

  /**
   * Sniffing also runs when the device's own hotspot is on, because then the active network
   * reported by the system may not be Wi-Fi.
   */
  public void restartSniffingIfConnected() {
    QlinkNetworkInfo netInfo = getNetworkInfo();
    // on wifi, or own wifi hotspot enabled
    if (netInfo != null && (QlinkConstants.NetworkType.WIFI == netInfo.type || isWifiApEnabled())) {
      startSniffing();
    }
  }

  public void onIdle() {
    // really do nothing
  }

  public boolean createWifiAp(int reservedTime) {
    // The hotspot SSID is the account number as a decimal string, from getSsid.
    return wifi.createWifiAp(getSsid(), reservedTime);
  }

  public void stopWifiAp() {
    wifi.stopWifiAp();
  }

  public boolean connectWifi(String ssid, String password, int reservTime) {
    return wifi.connectWifi(ssid, password, reservTime);
  }

  public boolean isNetworkConnected() {
    boolean isNetworkConnected = false;
    // With no active network the platform returns null, and the result stays false.
    NetworkInfo activateNet = connectivityManager.getActiveNetworkInfo();
    if (activateNet != null) {
      isNetworkConnected = activateNet.isConnected();
    }
    return isNetworkConnected;
  }

  /**
   * Wi-Fi maps to WIFI, mobile types map to M2G or M3G by subtype, and any other type maps to
   * NO_NET; unknown or unlisted subtypes fall back to M2G, so for example a TYPE_MOBILE link with
   * subtype LTE reaches the default branch and is reported as M2G.
   */
  public int getNetworkType() {
    // none 0, wifi 1, 2g 2, 3g 3
    int type = QlinkConstants.NetworkType.NO_NET;
    NetworkInfo active = connectivityManager.getActiveNetworkInfo();
    if (null == active) {
      QlinkAppUtil$Log.d(TAG, QlinkAppUtil$Log.USR, "getActiveNetworkInfo is null");
    } else {
      switch (active.getType()) {
      case ConnectivityManager.TYPE_WIFI:
        type = QlinkConstants.NetworkType.WIFI;
        break;
      case ConnectivityManager.TYPE_MOBILE:
      // This raw type value is handled the same as TYPE_MOBILE.
      case 50:
        switch (active.getSubtype()) {
        case TelephonyManager.NETWORK_TYPE_GPRS:
        case TelephonyManager.NETWORK_TYPE_EDGE:
        case TelephonyManager.NETWORK_TYPE_CDMA:
        case TelephonyManager.NETWORK_TYPE_IDEN:
        case TelephonyManager.NETWORK_TYPE_1xRTT:
          type = QlinkConstants.NetworkType.M2G;
          break;
        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
          QlinkAppUtil$Log.d(TAG, QlinkAppUtil$Log.USR, "network type[" + active.getType() + "] , subtype is "
              + "ETWORK_TYPE_UNKNOWN so look as M2G");
          type = QlinkConstants.NetworkType.M2G;
          break;
        case TelephonyManager.NETWORK_TYPE_UMTS: // 3G
        case TelephonyManager.NETWORK_TYPE_EVDO_0:
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
        case TelephonyManager.NETWORK_TYPE_HSDPA:
        case TelephonyManager.NETWORK_TYPE_HSUPA:
        case TelephonyManager.NETWORK_TYPE_HSPA:
          type = QlinkConstants.NetworkType.M3G;
          break;
        default:
          QlinkAppUtil$Log.d(TAG, QlinkAppUtil$Log.USR, "network type[" + active.getType() + "] ," + " subtype["
              + active.getSubtype() + "] not recognized" + ", so look as M2G");
          type = QlinkConstants.NetworkType.M2G;
          break;
        }
        break;
      default:
        QlinkAppUtil$Log.d(TAG, QlinkAppUtil$Log.USR, "network type[" + active.getType() + "] not recognized");
        type = QlinkConstants.NetworkType.NO_NET;
        break;
      }
    }

    return type;
  }

  /**
   * Always returns a new object; wifiInfo is whatever QlinkWifi reports and may be null when
   * neither controller has data.
   */
  public QlinkNetworkInfo getNetworkInfo() {
    QlinkNetworkInfo netInfo = new QlinkNetworkInfo();
    netInfo.type = getNetworkType();
    netInfo.wifiInfo = wifi.getWifiInfo();
    return netInfo;
  }

  public QlinkNbInfo getNbInfo() {
    QlinkNbInfo nbInfo = new QlinkNbInfo();
    nbInfo.netInfo = getNetworkInfo();
    // When the device runs its own hotspot the type is reported as WIFI, even if the active
    // network is mobile.
    if (nbInfo.netInfo.wifiInfo.selfCreateWifiAp) {
      nbInfo.netInfo.type = QlinkConstants.NetworkType.WIFI;
    }
    nbInfo.autoCreateWifiAp = wifi.isWifiApSupported();
    // Auto-linking is advertised exactly when hotspot creation is supported, both from the
    // reflection check in QlinkWifi.
    nbInfo.autoLinkWifiAp = nbInfo.autoCreateWifiAp;
    nbInfo.lbsInfo = sosoMap.getLbsInfo();
    return nbInfo;
  }

  public SparseArray getNbyAddrs() {
    return nbyAddrs;
  }

  public void startSniffing() {
    QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, " startSniffingNbyAddrs");
    // The size is read under the same lock as the clear, so the "changed" event counts what was
    // cleared.
    int source;
    // Size and clear happen under one lock, so no peer added in between is lost from the count.
    synchronized (nbyAddrs) {
      source = nbyAddrs.size();
      nbyAddrs.clear();
    }
    // 发现有变更（由有到无）
    if (source > 0) {
      notifyEvent(QlinkNetwork$Event.NBY_ADDRS_CHANGED, null);
    }
    List<Integer> mayvalid = getNbyMayLinkIps();
    if (null == mayvalid) {
      QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR, "startSniffingNbyAddrs. getNbyMayLinkIP = null");
    } else {
      for (Integer ip : mayvalid) {
        QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, " startSniffingNbyAddrs->ip:" + QlinkNetworkUtil.intToStringIP(ip));
        // One sniff request per candidate address; when there is no Wi-Fi info the list is null
        // and nothing is probed.
        appInterface.getSignalMgr().sniff(ip.intValue(), 1, 0L);
      }
    }
  }

  /**
   * A new IP, or a known IP with a different port, sets the timestamp and fires NBY_ADDRS_CHANGED;
   * re-adding the same IP and port changes nothing and does not refresh the timestamp.
   */
  public void addNbyAddr(int ip, short port) {
    boolean isChanged = false;
    synchronized (nbyAddrs) {
      QlinkNetwork$NbyAddr addr = (QlinkNetwork$NbyAddr) nbyAddrs.get(ip);
      if (null == addr) { // not exists
        addr = new QlinkNetwork$NbyAddr();
        addr.port = port;
        addr.timestamp = System.currentTimeMillis();
        nbyAddrs.put(ip, addr);
        isChanged = true;
        QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "addNbyAddrs add.ip:" + QlinkNetworkUtil.intToStringIP(ip) + " port:" + port);
      } else { // already exists
        if (addr.port != port) {
          addr.port = port;
          addr.timestamp = System.currentTimeMillis();
          isChanged = true;
          QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "addNbyAddrs changed.ip:" + QlinkNetworkUtil.intToStringIP(ip) + " port:" + port);
        }
      }
    }
    // 发现有变更（由无到有）
    if (isChanged) {
      notifyEvent(QlinkNetwork$Event.NBY_ADDRS_CHANGED, null);
    }
  }

  /**
   * Removing an IP that is not present is a no-op and fires no event.
   */
  public void removeNbyAddr(int ip) {
    boolean isChanged = false;
    synchronized (nbyAddrs) {
      Object addr = nbyAddrs.get(ip);
      if (null == addr) { // not exists, no effects

      } else { // exists
        nbyAddrs.remove(ip);
        isChanged = true;
        QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "removeNbyAddrip:" + QlinkNetworkUtil.intToStringIP(ip));
      }
    }
    // 发现有变更（由有到无）
    if (isChanged) {
      notifyEvent(QlinkNetwork$Event.NBY_ADDRS_CHANGED, null);
    }
  }

  /**
   * Unlike startSniffing this fires no NBY_ADDRS_CHANGED event, even when entries were dropped.
   */
  private void clearNbyAddrs() {
    synchronized (nbyAddrs) {
      nbyAddrs.clear();
      QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "clearNbyAddrs");
    }
  }

  // addresses around the own one, plus the gateway and the broadcast address
  private List<Integer> getNbyMayLinkIps() {
    // Returns null only when there is no Wi-Fi info; otherwise a new list of candidate addresses.
    List<Integer> ips = null;
    QlinkNetworkInfo$WifiInfo info = wifi.getWifiInfo();
    if (null == info) {
      QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR, "getNbyMayLinkIP. wifiinfo = null");
    } else {
      // Addresses hold the first dotted octet in the low byte (see intToStringIP), so masking with
      // 0xFFFFFF keeps the first three dotted octets and shifting right by 24 gives the last one.
      int firstThreeOctets = (info.ipInfo.ip & 0xFFFFFF);
      int lastOctet = ((info.ipInfo.ip >> 24) & 0xFF);
      int local = 1;
      // The window start is lastOctet - 5, clamped to 1..244, and the window spans 10 addresses
      // without the device's own: at .100 it covers .95-.99 and .101-.105; at .3 it covers .1, .2
      // and .4-.11; at .250 it covers .244-.249 and .251-.254.
      if (lastOctet > 249) { local = 244; } else if (lastOctet > 5) { local = lastOctet - 5; }
      int remote = local + SNIFFIING_UPDOWN_IP_MAX_NUM * 2;
      int gwPos = 0;
      ips = new ArrayList<Integer>();
      for (int i = local; i < lastOctet; i++) {
        // For octets of 128 and up, i << 24 is negative, but the addition still yields the correct
        // bit pattern.
        int candidate = (i << 24) + firstThreeOctets;
        ips.add(candidate);
        if (info.ipInfo.gatewayIp == candidate) {
          gwPos = 1;
        }
      }
      for (int i = lastOctet + 1; i <= remote; i++) {
        int candidate = (i << 24) + firstThreeOctets;
        ips.add(candidate);
        if (info.ipInfo.gatewayIp == candidate) {
          gwPos = 1;
        }
      }
      // The gateway is added only when it is outside the window and the device is not running its
      // own hotspot.
      if (!isWifiApEnabled()) {
        if (0 == gwPos) {
          ips.add(info.ipInfo.gatewayIp);
        }
      }
      if (0 != info.ipInfo.mask) {
        int broadcast = ((info.ipInfo.ip & info.ipInfo.mask) + (~info.ipInfo.mask));
        ips.add(broadcast);
      }
      QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "getNbyMayLinkIP. gw:" + QlinkNetworkUtil.intToStringIP(info.ipInfo.gatewayIp));
    }
    return ips;
  }

  public boolean isWifiApEnabled() {
    return wifi.isWifiApEnabled();
  }
  
  /**
   * Returns false when there is no Wi-Fi info; only the own Wi-Fi or hotspot address is compared.
   */
  public boolean isLocalIp(int ip) {
    boolean isEqual = false;
    QlinkNetworkInfo$WifiInfo info = wifi.getWifiInfo();
    if (null != info) {
      isEqual = (info.ipInfo.ip == ip);
    }
    return isEqual;
  }

  public String getSsid() {
    // Long.valueOf throws NumberFormatException for a non-numeric account; the round trip
    // normalises the digits, for example by dropping leading zeros.
    return String.valueOf(Long.valueOf(appInterface.getAccount()));
  }
  
  public void markScanTime(){
    wifi.markScanTime();
  }

  public String getWifiSsid() {
    return wifi.getSupplicantSsid();
  }

  public int getSupplicantState() {
    return wifi.getSupplicantState();
  }

  /**
   * Clamps the timeout into the range OF_MIN_CONN_WIFIAP to OF_MAX_CONN_WIFIAP; values inside the
   * range pass through unchanged.
   */
  public static int getRevisedConnApTimeoutOf(int timeout) {
    int ret = timeout;
    if (timeout < QlinkConstants.TimeOutConstValue.OF_MIN_CONN_WIFIAP) {
      ret = QlinkConstants.TimeOutConstValue.OF_MIN_CONN_WIFIAP;
    } else if (timeout > QlinkConstants.TimeOutConstValue.OF_MAX_CONN_WIFIAP) {
      ret = QlinkConstants.TimeOutConstValue.OF_MAX_CONN_WIFIAP;
    }
    return ret;
  }

  public void onWorkModeChanged(int mode) {
    // QlinkWifi is told about the new mode before the peer map is touched.
    wifi.setWorkMode(mode);
    switch (mode) {
    case QlinkConstants.NetWorkChangeType.NONE2MOBILE:
    case QlinkConstants.NetWorkChangeType.WIFI2MOBILE:
    case QlinkConstants.NetWorkChangeType.MOBILE2NONE:
    case QlinkConstants.NetWorkChangeType.WIFI2NONE:
      clearNbyAddrs();
      break;
    case QlinkConstants.NetWorkChangeType.NONE2WIFI:
    case QlinkConstants.NetWorkChangeType.MOBILE2WIFI:
      // clearNbyAddrs fires no event, and startSniffing then finds an empty map, so only
      // NET_CHANGED is sent for this transition.
      clearNbyAddrs();
      startSniffing();
      break;
    default:
      break;
    }

    // The mode goes in a one-element array because QlinkNetworkListener reads it as param[0];
    // modes not listed above leave the peer map as it is.
    notifyEvent(QlinkNetwork$Event.NET_CHANGED, new Object[] { mode });
  }

  public void setWifiCredentials(int wifiAddrType, String ssid, String mPass) {
    // QlinkWifi acts only for the two ACTIVE_WIFI_* address types and ignores others.
    wifi.setWifiCredentials(wifiAddrType, ssid, mPass);
  }
  
}
