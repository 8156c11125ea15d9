/*
 * Wraps the platform WifiManager together with a hotspot controller and a Wi-Fi client controller.
 * Before one side starts it shuts the other down: creating a hotspot first resets the client
 * connection, and connecting as a client first stops the hotspot. Hotspot support and state are
 * read through reflection on WifiManager methods that are not in its public API. Wi-Fi info comes
 * from the hotspot side when that side has any, otherwise from the client side. An optional
 * broadcast receiver watches Wi-Fi and network state changes.
 */
package com.tencent.qlink.core.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.tencent.qlink.app.QlinkAppInterface;
import com.tencent.qlink.data.QlinkNetworkInfo$WifiInfo;
import com.tencent.qlink.util.QlinkAppUtil$Log;

import java.lang.reflect.Method;

import unnamed.QlinkWifiStateReceiver;
import unnamed.WifiApConnector;
import unnamed.WifiApManager;

public class QlinkWifi {
	public static final String TAG = "QlinkWifi";
	public QlinkAppInterface appInterface;

	public static final int MAX_SCAN_WIFIAP_COUNT = 10;

	public static final int WORK_MODE_WIFIAP = 2;
	public static final int WORK_MODE_WIFISUPPLICANT = 1;

	public static final String METHOD_GET_WIFI_AP_CONFIG = "getWifiApConfiguration";
	public static final String METHOD_SET_WIFI_AP_ENABLED = "setWifiApEnabled";
	public static final String METHOD_GET_WIFI_AP_STATE = "getWifiApState";
	public static final String METHOD_IS_WIFI_AP_ENABLED = "isWifiApEnabled";

	public static final int WIFI_AP_STATE_DISABLING = 0;
	public static final int WIFI_AP_STATE_DISABLED = 1;
	public static final int WIFI_AP_STATE_ENABLING = 2;
	public static final int WIFI_AP_STATE_ENABLED = 3;
	public static final int WIFI_AP_STATE_FAILED = 4;

	public Context context = null;
	public WifiApManager apController = null;
	public WifiApConnector supplicantController = null;
	public WifiManager wifiManager = null;

	// cached result of isWifiApSupported()
	private Boolean wifiApSupported = null;

	/**
	 * Milliseconds since the epoch, set by markScanTime; 0 until the first mark.
	 */
	public long lastScanTime = 0;

	public QlinkWifi$WifiCallbback callback;

	public QlinkWifi(QlinkAppInterface app, Context ctx,
			QlinkWifi$WifiCallbback callback) {
		this.appInterface = app;
		this.callback = callback;
		apController = new WifiApManager(this);
		supplicantController = new WifiApConnector(this);
		context = ctx;

		wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);

	}

	/**
	 * Non-null exactly while a receiver is registered through registerStateReceiver.
	 */
	BroadcastReceiver stateReceiver = null;

	public void registerStateReceiver(Context ctx) {
		// A second registration is ignored with a warning; unregisterStateReceiver resets the
		// field so registering works again.
		if (null != stateReceiver) {
			QlinkAppUtil$Log.w(TAG, QlinkAppUtil$Log.USR, "networkChangedReceiver has registered");
			return;
		}

		IntentFilter networkChangedFilter = new IntentFilter(
				WifiManager.NETWORK_STATE_CHANGED_ACTION);
		networkChangedFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

		stateReceiver = new QlinkWifiStateReceiver(this);
		ctx.registerReceiver(stateReceiver, networkChangedFilter);
	}

	public void unregisterStateReceiver(Context ctx) {
		if (null != stateReceiver) {
			ctx.unregisterReceiver(stateReceiver);
			stateReceiver = null;
		}
	}

	/**
	 * The first answer is cached and returned on every later call.
	 */
	public boolean isWifiApSupported() {
		if (wifiApSupported != null) {
			return wifiApSupported;
		}

		boolean supported = false;
		if (Build.VERSION.SDK_INT > 8) {
			supported = true;
		}
		if (supported) {
			try {
				// getMethod throws NoSuchMethodException instead of returning null, and the catch
				// then reports the feature as unsupported.
				Method setEnabledMethod = WifiManager.class
						.getMethod(
								METHOD_SET_WIFI_AP_ENABLED,
								WifiConfiguration.class, Boolean.TYPE);
				supported = setEnabledMethod != null;
			} catch (Exception ex) {
				ex.printStackTrace();
				supported = false;
			}
		}
		wifiApSupported = supported;
		return wifiApSupported;
	}

	public boolean createWifiAp(String ssid, int reservedTime) {
		// The client connection is reset before the hotspot starts.
		supplicantController.resetConnection();
		return apController.createWifiAp(ssid, reservedTime);
	}

	public void stopWifiAp() {
		apController.closeAp();
	}

	public boolean connectWifi(String ssid, String pwd, int reservedTime) {
		// The hotspot is stopped before the client connection is attempted.
		apController.stopAp();
		return supplicantController.connectWifiAp(ssid, pwd, reservedTime);
	}

	public void disconnectWifi() {
		supplicantController.disconnectIfConnected();
	}

	public void resetWifiState() {
		apController.stopAp();
		supplicantController.resetConnection();
	}

	public QlinkNetworkInfo$WifiInfo getWifiInfo() {
		// Hotspot info wins; client info is used only when the hotspot controller returns null.
		QlinkNetworkInfo$WifiInfo info = apController.getWifiInfo();
		if (null == info) {
			info = supplicantController.getCurrentWifiInfo();
		}
		return info;
	}

	public boolean isWifiApEnabled() {
		// The method is looked up on every call, and any failure to find or invoke it yields
		// false.
		try {
			Method method = wifiManager.getClass().getMethod(
					METHOD_IS_WIFI_AP_ENABLED);
			method.setAccessible(true);
			return (Boolean) method.invoke(wifiManager);
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public void markScanTime(){
	  lastScanTime = System.currentTimeMillis();
	}

	public void setWorkMode(int mode) {
		// The mode goes to the hotspot controller first, then the client controller.
		apController.onNetworkChanged(mode);
		supplicantController.onNetworkEvent(mode);
	}

	public String getSupplicantSsid() {
		return supplicantController.getActiveUin();
	}
	
	public int getSupplicantState() {
	  return WifiApConnector.getConnectState(supplicantController);
	}

	public String stripQuotes(String wifiEssid) {
		String rawssid = wifiEssid;
		if (rawssid == null) {
			return null;
		}
		// From API 17, WifiInfo.getSSID wraps UTF-8 SSIDs in double quotes, so "\"abc\"" becomes
		// "abc"; on older releases the value is returned as given.
		if (Build.VERSION.SDK_INT > 16) {
			if (rawssid.startsWith("\"") && rawssid.endsWith("\"")) {
				rawssid = rawssid.substring(1, rawssid.length() - 1);
			}
		}
		return rawssid;
	}

	public void setWifiCredentials(int wifiAddrType, String ssid, String mPass) {
		if (QlinkNetwork.ACTIVE_WIFI_FOR_CONNECTED_WIFIAP == wifiAddrType
				|| QlinkNetwork.ACTIVE_WIFI_FOR_CONNECTING_WIFIAP == wifiAddrType) {
			supplicantController.activeFor(ssid, mPass);
		}
	}
	
}
