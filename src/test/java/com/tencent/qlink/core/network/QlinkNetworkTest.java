/*
 * Tests the network layer through a listener that records every callback in heard: hotspot events
 * as text and network modes as boxed ints. Each test waits until the entry it expects appears. The
 * tests cover creating and stopping this device's hotspot, a send to a contact judged to need that
 * hotspot, a connectivity broadcast, and the location placed in the nearby info.
 */
package com.tencent.qlink.core.network;

import static com.tencent.qlink.QlinkTestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.tencent.qlink.QlinkTestEnv;
import com.tencent.qlink.app.QlinkAppInterface;
import com.tencent.qlink.core.contactmgr.QlinkContactMgrTest;
import com.tencent.qlink.data.QlinkConstants;
import com.tencent.qlink.data.QlinkNbInfo;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QlinkNetworkTest {
    QlinkAppInterface app;
    /**
     * A CopyOnWriteArrayList allows adding and iterating from different threads without locks.
     */
    final List<Object> heard = new CopyOnWriteArrayList<Object>();

    @Before
    public void setUp() throws Exception {
        app = QlinkTestEnv.start();
        app.getNetwork().addListener(new QlinkNetworkListener() {
            @Override
            public void onCreateWifiApResult(boolean success, String ssid, int result) {
                // Recorded as "ap <success> <ssid> <result>", so success with ssid 10000 and
                // result 0 gives "ap true 10000 0".
                heard.add("ap " + success + " " + ssid + " " + result);
            }

            @Override
            public void onWifiApDisabled(String ssid) {
                heard.add("ap off " + ssid);
            }

            @Override
            public void onNetChanged(int mode) {
                heard.add(mode);
            }
        });
    }

    /** The hotspot this device creates comes up under its ssid, and goes when it is stopped. */
    @Test
    public void hotspotIsCreatedThenStopped() throws Exception {
        app.getNetwork().createWifiAp(60);
        waitFor(() -> heard.contains("ap true 10000 0"), 5000);
        assertTrue(heard.contains("ap true 10000 0"));
        // isWifiApEnabled is true once the success callback has come, and false after the "ap off"
        // callback.
        assertTrue(app.getNetwork().isWifiApEnabled());

        app.getNetwork().stopWifiAp();
        waitFor(() -> heard.contains("ap off 10000"), 5000);
        assertTrue(heard.contains("ap off 10000"));
        assertFalse(app.getNetwork().isWifiApEnabled());
    }

    /** A file to a contact judged 1 goes out over this device's hotspot once it has come up. */
    @Test
    public void fileSentOverOwnHotspotWaitsForItToComeUp() throws Exception {
        QlinkContactMgrTest.peerDiscovers(app, 30000L);
        // Judging 30000 as CREATE_WIFIAP with 60, and marking the station connection disconnected,
        // set up a send that depends on this device's hotspot.
        app.getDataCenter().getContact("30000").setJudgeResult(QlinkConstants.JudgeResult.CREATE_WIFIAP, null, 60);
        WifiManager wm = (WifiManager) app.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo station = wm.getConnectionInfo();
        shadowOf(station).setSupplicantState(SupplicantState.DISCONNECTED);
        shadowOf(wm).setConnectionInfo(station);
        // The temp file is empty, and session 91's message has to reach the hotspot-created status
        // within 2 s of the hotspot coming up.
        QlinkTestEnv.sendFile("30000", 91, File.createTempFile("send", ".bin"));
        waitFor(() -> heard.contains("ap true 10000 0"), 5000);
        waitFor(() -> app.getDataCenter().getMessage(91).status == QlinkConstants.MessageStatus.MSG_STATUS_CREAT_WIFIAP_SUCESS, 2000);

        assertEquals(QlinkConstants.MessageStatus.MSG_STATUS_CREAT_WIFIAP_SUCESS, app.getDataCenter().getMessage(91).status);
    }

    @Test
    public void networkChangeReachesListeners() throws Exception {
        Context ctx = app.getApplication();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // The change is a null active network followed by a connectivity broadcast.
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // contains(6) boxes to Integer 6, which equals the Integer that heard.add(mode) stored.
        waitFor(() -> heard.contains(6), 5000); // Wi-Fi to none
        assertTrue(heard.contains(6));
    }

    @Test
    public void locationFillsTheLbsInfo() throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.5);
        here.setLongitude(114.0);
        LocationManager lm = (LocationManager) app.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        AtomicReference<QlinkNbInfo> info = new AtomicReference<QlinkNbInfo>();
        // getNbInfo runs on its own thread while waitFor keeps idling the main looper and polling
        // for its result.
        new Thread(() -> info.set(app.getNetwork().getNbInfo())).start();
        waitFor(() -> info.get() != null, 5000);
        // The coordinates are checked as degrees times 1,000,000: 22.5 gives 22500000 and 114.0
        // gives 114000000.
        assertEquals(22500000, info.get().lbsInfo.gps.iGpsLat);
        assertEquals(114000000, info.get().lbsInfo.gps.iGpsLon);
    }
}
