package com.tencent.qlink.core.contactmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.tencent.common.app.BaseApplicationImpl;
import com.tencent.mobileqq.pb.ByteStringMicro;
import com.tencent.qlink.app.QlinkAppInterface;
import com.tencent.qlink.protocol.c2c.NbytransMsg;
import com.tencent.qphone.base.remote.ToServiceMsg;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.Callable;

import mqq.app.MsfServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import tencent.im.s2c.msgtype0x211.submsgtype0x8.C2CType0x211_SubC2CType0x8;

@RunWith(RobolectricTestRunner.class)
public class QlinkContactMgrTest {
    static final int GATEWAY = 0x0101A8C0; // 192.168.1.1, in Android's byte order
    static final int PEER_IP = 0x0901A8C0; // 192.168.1.9
    QlinkAppInterface app;

    @Before
    public void joinWifi() throws Exception {
        Context ctx = BaseApplicationImpl.getContext();
        WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.5"));
        shadowOf(info).setSSID("home");
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wm).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = GATEWAY;
        dhcp.netmask = 0x00FFFFFF;
        shadowOf(wm).setDhcpInfo(dhcp);
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MsfServer.reset();
        app = (QlinkAppInterface) BaseApplicationImpl.getContext().getAppRuntime();
    }

    static void waitFor(Callable<Boolean> cond, long ms) throws Exception {
        long deadline = System.currentTimeMillis() + ms;
        while (!cond.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Another account on the same gateway asks the server for its list first. */
    static void peerAsksServer(long uin) {
        C2CType0x211_SubC2CType0x8.IPAddrInfo ip = new C2CType0x211_SubC2CType0x8.IPAddrInfo();
        ip.int32_ip.set(PEER_IP);
        ip.int32_gateway.set(GATEWAY);
        C2CType0x211_SubC2CType0x8.NearfieldInfo nf = new C2CType0x211_SubC2CType0x8.NearfieldInfo();
        nf.msg_ip_info.set(ip);
        C2CType0x211_SubC2CType0x8.ReqGetList req = new C2CType0x211_SubC2CType0x8.ReqGetList();
        req.msg_head.set(new C2CType0x211_SubC2CType0x8.BusiReqHead());
        req.msg_nearfield_info.set(nf);
        byte[] body = req.toByteArray();
        ToServiceMsg msg = new ToServiceMsg("mobileqq.service", String.valueOf(uin), "NearFieldTranFileSvr.ReqGetList");
        msg.putWupBuffer(ByteBuffer.allocate(4 + body.length).putInt(4 + body.length).put(body).array());
        MsfServer.handle(msg);
    }

    @Test
    public void serverListReachesContactList() throws Exception {
        peerAsksServer(20000L);
        app.getEngine().searchContactsActive();
        waitFor(() -> app.getDataCenter().getServerDesiredContacts().contains("20000"), 10000);
        assertTrue(app.getDataCenter().getServerDesiredContacts().contains("20000"));
        assertTrue(app.getDataCenter().getContact("20000").isFromServer());
    }

    @Test
    public void lanHelloAddsContactAndItsFailureRemovesIt() throws Exception {
        app.getEngine().searchContactsActive();
        waitFor(() -> app.getEngine().isExiting(), 5000);
        NbytransMsg.UserProfile peer = new NbytransMsg.UserProfile();
        peer.int64_uin.set(30000L);
        peer.str_nick.set("peer");
        peer.tmp_talk_sig.set(ByteStringMicro.copyFrom(new byte[0]));
        NbytransMsg.NbyDiscover discover = new NbytransMsg.NbyDiscover();
        discover.msg_user.set(peer);
        NbytransMsg.MsgBody body = new NbytransMsg.MsgBody();
        body.msg_discover.set(discover);
        // the peer's discovery arrives from the native engine
        app.getEngine().jniNotifier.onData(PEER_IP, (short) 9001, (char) 0x03, body.toByteArray(), 0L);
        assertTrue(app.getDataCenter().getNbDesiredContacts().contains("30000"));
        assertEquals(PEER_IP, app.getDataCenter().getContact("30000").getNearbyPeerIp());

        // the engine goes away: the next hello (after 20 s) cannot be sent and the contact goes
        app.getJniProxy().stop();
        waitFor(() -> !app.getDataCenter().getNbDesiredContacts().contains("30000"), 30000);
        assertFalse(app.getDataCenter().getNbDesiredContacts().contains("30000"));
    }
}
