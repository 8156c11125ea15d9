// Host stand-in: the host's location service (a device service, not rebuilt). A listener added
// gets, on the main thread, the last known position from Android's LocationManager (0,0 when
// there is none) and the Wi-Fi access points of the last scan; it has no cells.
package com.tencent.mobileqq.app.soso;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.tencent.qphone.base.util.BaseApplication;

import java.util.ArrayList;
import java.util.List;

public class SosoInterface {
    private static final SosoInterface INSTANCE = new SosoInterface();

    public interface OnLocationListener {
        void onLocationFinish(int errCode, SosoLbsInfo lbsInfo, byte[] cookie, SosoInterface sosoInterface);
    }

    public static class SosoLocation {
        public int mLat;
        public int mLon;
    }

    public static class SosoCell {
        public boolean isMain;
        public int mMcc;
        public int mMnc;
        public int mLac;
        public int mCellId;
        public int mRss;
    }

    public static class SosoWifi {
        public long mMac;
        public int mRssi;
    }

    public static class SosoLbsInfo {
        public SosoLocation mLocation = new SosoLocation();
        public List<SosoCell> mCells = new ArrayList<SosoCell>();
        public List<SosoWifi> mWifis = new ArrayList<SosoWifi>();
    }

    public static SosoInterface getInterface() {
        return INSTANCE;
    }

    public void addLocationListener(final OnLocationListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onLocationFinish(0, locate(), null, SosoInterface.this);
            }
        });
    }

    private SosoLbsInfo locate() {
        Context ctx = BaseApplication.getContext();
        SosoLbsInfo info = new SosoLbsInfo();
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (loc == null) {
                loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (loc != null) {
                info.mLocation.mLat = (int) (loc.getLatitude() * 1000000);
                info.mLocation.mLon = (int) (loc.getLongitude() * 1000000);
            }
            WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            List<ScanResult> scans = wm.getScanResults();
            for (ScanResult r : scans != null ? scans : new ArrayList<ScanResult>()) {
                SosoWifi w = new SosoWifi();
                w.mMac = Long.parseLong(r.BSSID.replace(":", ""), 16);
                w.mRssi = r.level;
                info.mWifis.add(w);
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // no permission or no provider: what is known so far is answered
        }
        return info;
    }
}
