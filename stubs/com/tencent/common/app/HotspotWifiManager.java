// Device stand-in: the device's Wi-Fi service, as the host application hands it out. Android SDK
// 35 has no call that starts a hotspot, so this WifiManager keeps the hotspot's state and
// configuration itself, and as a device does, reports it enabling first and enabled a moment
// later; station Wi-Fi calls go on to the platform's manager.
package com.tencent.common.app;

import android.content.Context;
import android.net.wifi.IWifiManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.ServiceManager;

import java.util.Timer;
import java.util.TimerTask;

public class HotspotWifiManager extends WifiManager {
    private volatile int apState = WIFI_AP_STATE_DISABLED;
    private volatile WifiConfiguration apConfig;
    private final Timer bringUp = new Timer("hotspot", true);

    public HotspotWifiManager(Context context) {
        super(context, IWifiManager.Stub.asInterface(ServiceManager.getService(Context.WIFI_SERVICE)),
                Looper.getMainLooper());
    }

    /** Enabling turns station Wi-Fi off, keeps the given configuration and is done 300 ms later. */
    public synchronized boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) {
        if (enabled) {
            setWifiEnabled(false);
            apConfig = config;
            apState = WIFI_AP_STATE_ENABLING;
            bringUp.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (HotspotWifiManager.this) {
                        if (apState == WIFI_AP_STATE_ENABLING) {
                            apState = WIFI_AP_STATE_ENABLED;
                        }
                    }
                }
            }, 300);
        } else {
            apState = WIFI_AP_STATE_DISABLED;
        }
        return true;
    }

    @Override
    public int getWifiApState() {
        return apState;
    }

    @Override
    public WifiConfiguration getWifiApConfiguration() {
        return apConfig;
    }

    @Override
    public boolean isWifiApEnabled() {
        return apState == WIFI_AP_STATE_ENABLED;
    }
}
