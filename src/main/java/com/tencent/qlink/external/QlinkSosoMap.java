/*
 * Supplies location data (cell towers, GPS and Wi-Fi) as a QlinkLbsInfo and caches the last result
 * in lbsInfo. When nothing is cached, getLbsInfo posts LocationRequestTask to the main thread and
 * blocks up to 20 s on the sosoInterface monitor. When a value is cached, it returns that value
 * and posts LocationRefreshTask instead. createLbsInfo converts a SosoInterface.SosoLbsInfo into
 * QlinkLbsInfo form, filling defaults for a missing fix. resetCacheTimer schedules
 * LocationTimeoutTask 3 minutes out, clearCacheLbsInfo empties the cache, and cacheLock keeps the
 * request and refresh paths from posting at the same time.
 */
package com.tencent.qlink.external;

import android.os.Handler;
import android.os.Looper;

import com.tencent.mobileqq.app.LBSHandler;
import com.tencent.mobileqq.app.soso.SosoInterface;
import com.tencent.qlink.core.network.QlinkNetworkUtil;
import com.tencent.qlink.data.QlinkConstants;
import com.tencent.qlink.data.QlinkLbsInfo;
import com.tencent.qlink.data.QlinkLbsInfo$Gps;
import com.tencent.qlink.data.QlinkLbsInfo$cell;
import com.tencent.qlink.data.QlinkLbsInfo$wifi;
import com.tencent.qlink.util.QlinkAppUtil$Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;

import unnamed.LocationRequestTask;
import unnamed.LocationRefreshTask;
import unnamed.LocationTimeoutTask;
import unnamed.SosoLocationListener;

public class QlinkSosoMap {
    private static final String TAG = "QlinkSosoMap";

    /**
     * 180000 ms, the delay after which resetCacheTimer runs LocationTimeoutTask.
     */
    private static final int LBSINFO_CACHE_TIME = 3 * 60 * 1000;

    /**
     * Monitor that waitForLbsData waits on; whatever delivers a result must notify on this same
     * object for the wait to end before its 20 s limit.
     */
    public Object sosoInterface = new Object();
    private Object cacheLock = new Object();

    public SosoInterface.OnLocationListener locationListener =
            new SosoLocationListener(this);

    public static final int DEFAULT_CELL_MCC = -1;
    public static final int DEFAULT_CELL_MNC = -1;
    public static final int DEFAULT_CELL_LAC = -1;
    public static final int DEFAULT_CELL_ID = -1;
    public static final int DEFAULT_CELL_RSS = 0;
    public static final int DEFAULT_GPS_LAT = 900000000;
    public static final int DEFAULT_GPS_LON = 900000000;
    public static final int DEFAULT_GPS_ALT = -10000000;

    /**
     * Cached result; null means nothing is cached, which makes the next getLbsInfo call block.
     */
    public QlinkLbsInfo lbsInfo;

    Timer cacheTimer = new Timer();

    public QlinkSosoMap() {
    }

    //调用SOSO获取LBS信息
    private void waitForLbsData() {
        QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "getSosoLbsData");

        synchronized (this.cacheLock) {
            // The request runs on the main looper while this thread waits below, so this must not
            // be called on the main thread: there the posted task could not run until the wait had
            // already timed out.
            new Handler(Looper.getMainLooper()).post(new LocationRequestTask(this));
            //等待SOSO接口结果返回
            try {
                synchronized (QlinkSosoMap.this.sosoInterface) {
                    // wait returns on notify or after 20000 ms. A timeout is not told apart, so
                    // the caller sees whatever lbsInfo holds then. A result that came first is
                    // not waited for.
                    if (QlinkSosoMap.this.lbsInfo == null) {
                        QlinkSosoMap.this.sosoInterface.wait(20000);// 最多控制在20s
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt only records -11 in LBSHandler.sLbsResult; the method still returns
                // normally, and the caller reads lbsInfo as it stands.
                LBSHandler.sLbsResult = -11;
            }
        }
    }

    /**
     * Posts LocationRefreshTask and returns at once without waiting for a result.
     */
    private void updateSosoLbsData() {
        QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "updateSosoLbsData");

        synchronized (this.cacheLock) {
            if (sosoInterface == null) {
                sosoInterface = SosoInterface.getInterface();
            }
            // Holding cacheLock keeps a refresh from being posted while waitForLbsData is still
            // inside its request and wait.
            new Handler(Looper.getMainLooper()).post(new LocationRefreshTask(this));
        }
    }

    /**
     * Returns null for null input; otherwise it builds a new QlinkLbsInfo and does not touch the
     * cached lbsInfo field.
     */
    public static QlinkLbsInfo createLbsInfo(SosoInterface.SosoLbsInfo sosoLbsInfo) {
        if (sosoLbsInfo == null) {
            QlinkAppUtil$Log.w(TAG, QlinkAppUtil$Log.USR, "LBS:->null");
            return null;
        }
        SosoInterface.SosoCell sosoCell;
        QlinkLbsInfo lbsInfo = new QlinkLbsInfo();

        // An absent or empty cell list only logs a warning, and cells stays as the QlinkLbsInfo
        // constructor left it.
        if ((sosoLbsInfo.mCells == null) || (sosoLbsInfo.mCells.size() <= 0)) {
            QlinkAppUtil$Log.w(TAG, QlinkAppUtil$Log.USR, "LBS:cell->none");
        } else {
            for (Iterator it = sosoLbsInfo.mCells.iterator(); it.hasNext(); ) {
                 sosoCell = (SosoInterface.SosoCell)it.next();
                 QlinkAppUtil$Log.i( TAG, QlinkAppUtil$Log.USR, "LBS:cell -> main:" + sosoCell.isMain + " mMcc:" + sosoCell.mMcc + " mMnc:" + sosoCell.mMnc + " mLac:" + sosoCell.mLac + " mCellId" + sosoCell.mCellId + " mRss" + sosoCell.mRss);

                 QlinkLbsInfo$cell qlinkCell = new QlinkLbsInfo$cell(
                         sosoCell.mMcc, sosoCell.mMnc, sosoCell.mLac, sosoCell.mCellId, sosoCell.mRss, sosoCell.isMain);
                lbsInfo.cells.add(qlinkCell);
            }
        }

        // mLocation must be non-null. A location of exactly 0,0 is treated as no fix and replaced
        // by the defaults: lat 0, lon 0 gives 900000000 for both, while lat 0, lon 5 keeps the
        // reported values. Altitude is always DEFAULT_GPS_ALT and the type is always WGS84.
        if ((sosoLbsInfo.mLocation.mLat == 0) && (sosoLbsInfo.mLocation.mLon == 0))
        {
            lbsInfo.gps = new QlinkLbsInfo$Gps(QlinkConstants.GpsType.GPS_WGS84, DEFAULT_GPS_LAT,
                    DEFAULT_GPS_LON, DEFAULT_GPS_ALT);
        } else {
            lbsInfo.gps = new QlinkLbsInfo$Gps(QlinkConstants.GpsType.GPS_WGS84, sosoLbsInfo.mLocation.mLat,
                    sosoLbsInfo.mLocation.mLon, DEFAULT_GPS_ALT);
        }

        QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "LBS:gps->iGpsType:" + lbsInfo.gps.iGpsType
                + " iGpsAlt:" + lbsInfo.gps.iGpsAlt
                + " iGpsLat:" + lbsInfo.gps.iGpsLat
                + " iGpsLon:" + lbsInfo.gps.iGpsLon);

        SosoInterface.SosoWifi sosowifi;
        // The wifi list is replaced only when the source list is non-null, and each RSSI is
        // narrowed to short.
        if (sosoLbsInfo.mWifis != null) {
            lbsInfo.wifis = new ArrayList();
            for (Iterator it = sosoLbsInfo.mWifis.iterator(); it.hasNext(); ) {
                 sosowifi = (SosoInterface.SosoWifi)it.next();
                 QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "LBS:wifi->mMac:"
                        + QlinkNetworkUtil.macToString(sosowifi.mMac) + " mRssi:" + sosowifi.mRssi);
                 QlinkLbsInfo$wifi qwifi = new QlinkLbsInfo$wifi(
                        sosowifi.mMac, (short)sosowifi.mRssi);
                lbsInfo.wifis.add(qwifi);
            }
        }

        return lbsInfo;
    }

    /**
     * A cancelled java.util.Timer cannot take new tasks, so a fresh Timer is made each time. Any
     * pending LocationTimeoutTask is dropped, and the 3-minute delay restarts from this call.
     */
    public void resetCacheTimer() {
        this.cacheTimer.cancel();
        this.cacheTimer = new Timer();
        this.cacheTimer.schedule(new LocationTimeoutTask(this), QlinkSosoMap.LBSINFO_CACHE_TIME);
    }

    public void clearCacheLbsInfo() {
        QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "clearCacheLbsInfo");
        this.lbsInfo = null;
    }

    //外部获取LBS信息
    public QlinkLbsInfo getLbsInfo() {
        QlinkLbsInfo ret;
        // Cache miss: blocks for up to 20 s and returns whatever lbsInfo holds afterward, which
        // may still be null.
        if (lbsInfo == null) {
            QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "no cacheLbsInfo, so get");
            //如果缓存没有获取SOSO信息
            waitForLbsData();

            ret = lbsInfo;
        } else {
            QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "has cacheLbsInfo, so return");
            //如果缓存已经获取过SOSO信息，则更新SOSO信息
            updateSosoLbsData();
            // Cache hit: returns the cached value without waiting; the refresh posted above runs
            // on the main thread and does not hold up this return.
            ret = lbsInfo;
        }

        return ret;
    }
}
