// Host stand-in: the host's Application. As the host loads a plug-in, it creates the plug-in's
// runtime class (named in the plug-in's manifest meta-data "runtime") for the logged-in account
// and starts it. It hands out the device's Wi-Fi service stand-in (HotspotWifiManager).
package com.tencent.common.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.tencent.qphone.base.util.BaseApplication;

import mqq.app.AppRuntime;

public class BaseApplicationImpl extends BaseApplication {
    public static final String DEFAULT_UIN = "10000";
    private AppRuntime runtime;
    private HotspotWifiManager wifiManager;

    public static BaseApplicationImpl getContext() {
        return (BaseApplicationImpl) BaseApplication.getContext();
    }

    /** The runtime of the logged-in account, created and started on first use. */
    public synchronized AppRuntime getAppRuntime() {
        if (runtime == null) {
            try {
                ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                String name = info.metaData.getString("runtime");
                runtime = (AppRuntime) Class.forName(name).getConstructor(BaseApplicationImpl.class, String.class)
                        .newInstance(this, DEFAULT_UIN);
            } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
            runtime.onCreate(null);
        }
        return runtime;
    }

    @Override
    public Object getSystemService(String name) {
        if (Context.WIFI_SERVICE.equals(name)) {
            synchronized (this) {
                if (wifiManager == null) {
                    wifiManager = new HotspotWifiManager(this);
                }
                return wifiManager;
            }
        }
        return super.getSystemService(name);
    }
}
