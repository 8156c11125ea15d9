/*
 * Tests how contacts enter and leave the data center from two sources, a server list request and
 * LAN messages. Two static helpers that fake a peer are reused by the other tests. Server requests
 * go to MsfServer as a length-prefixed protobuf, and LAN messages enter through the engine's
 * native notifier with a command byte. Each test starts from the shared Wi-Fi runtime, and the LAN
 * tests start an active search before a peer announces itself.
 */
package com.tencent.qlink.core.contactmgr;

import static com.tencent.qlink.QlinkTestEnv.PEER_IP;
import static com.tencent.qlink.QlinkTestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.mobileqq.pb.ByteStringMicro;
import com.tencent.qlink.QlinkTestEnv;
import com.tencent.qlink.app.QlinkAppInterface;
import com.tencent.qlink.protocol.c2c.NbytransMsg;
import com.tencent.qphone.base.remote.ToServiceMsg;

import java.nio.ByteBuffer;
import java.util.Arrays;

import mqq.app.MsfServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tencent.im.s2c.msgtype0x211.submsgtype0x8.C2CType0x211_SubC2CType0x8;

@RunWith(RobolectricTestRunner.class)
public class QlinkContactMgrTest {
    QlinkAppInterface app;

    @Before
    public void setUp() throws Exception {
        app = QlinkTestEnv.start();
    }

    /** Another account on the same gateway asks the server for its list first. */
    public static void peerAsksServer(long uin) {
        C2CType0x211_SubC2CType0x8.IPAddrInfo ip = new C2CType0x211_SubC2CType0x8.IPAddrInfo();
        // The peer's IP and gateway are the environment's own constants, so the request comes from
        // an address on this device's gateway.
        ip.int32_ip.set(PEER_IP);
        ip.int32_gateway.set(QlinkTestEnv.GATEWAY);
        C2CType0x211_SubC2CType0x8.NearfieldInfo nf = new C2CType0x211_SubC2CType0x8.NearfieldInfo();
        nf.msg_ip_info.set(ip);
        C2CType0x211_SubC2CType0x8.ReqGetList req = new C2CType0x211_SubC2CType0x8.ReqGetList();
        req.msg_head.set(new C2CType0x211_SubC2CType0x8.BusiReqHead());
        req.msg_nearfield_info.set(nf);
        byte[] body = req.toByteArray();
        // The message is sent under the peer's uin, as text, as its account.
        ToServiceMsg msg = new ToServiceMsg("mobileqq.service", String.valueOf(uin), "NearFieldTranFileSvr.ReqGetList");
        // The buffer starts with a big-endian int that holds the total length, those 4 bytes
        // included: a 30-byte body gives 34 bytes, prefixed with 34.
        msg.putWupBuffer(ByteBuffer.allocate(4 + body.length).putInt(4 + body.length).put(body).array());
        MsfServer.handle(msg);
    }

    /** A peer on the LAN announces itself. */
    public static void peerDiscovers(QlinkAppInterface app, long uin) {
        NbytransMsg.UserProfile peer = new NbytransMsg.UserProfile();
        peer.int64_uin.set(uin);
        peer.str_nick.set("peer");
        // The temp talk signature is set to an empty byte string rather than left unset.
        peer.tmp_talk_sig.set(ByteStringMicro.copyFrom(new byte[0]));
        NbytransMsg.NbyDiscover discover = new NbytransMsg.NbyDiscover();
        discover.msg_user.set(peer);
        NbytransMsg.MsgBody body = new NbytransMsg.MsgBody();
        body.msg_discover.set(discover);
        // Delivered as command 0x03 from PEER_IP, so the contact's nearby IP becomes PEER_IP.
        QlinkTestEnv.fromPeer(app, 0x03, body);
    }

    @Test
    public void serverListReachesContactList() throws Exception {
        peerAsksServer(20000L);
        app.getEngine().searchContactsActive();
        // Waits up to 10 s for the server list to name 20000, and the contact must then be marked
        // as coming from the server.
        waitFor(() -> app.getDataCenter().getServerDesiredContacts().contains("20000"), 10000);
        assertTrue(app.getDataCenter().getServerDesiredContacts().contains("20000"));
        assertTrue(app.getDataCenter().getContact("20000").isFromServer());
    }

    @Test
    public void lanHelloAddsContactAndItsFailureRemovesIt() throws Exception {
        app.getEngine().searchContactsActive();
        waitFor(() -> app.getEngine().isExiting(), 5000);
        peerDiscovers(app, 30000L);
        assertTrue(app.getDataCenter().getNbDesiredContacts().contains("30000"));
        assertEquals(PEER_IP, app.getDataCenter().getContact("30000").getNearbyPeerIp());

        // the engine goes away: the next hello (after 20 s) cannot be sent and the contact goes
        app.getJniProxy().stop();
        // Waits up to 30 s, longer than the 20 s hello interval, for the contact to drop out of
        // the nearby list.
        waitFor(() -> !app.getDataCenter().getNbDesiredContacts().contains("30000"), 30000);
        assertFalse(app.getDataCenter().getNbDesiredContacts().contains("30000"));
    }

    @Test
    public void searchByKeyGivesFoundContactsInListOrder() throws Exception {
        app.getEngine().searchContactsActive();
        waitFor(() -> app.getEngine().isExiting(), 5000);
        peerDiscovers(app, 30000L);
        peerDiscovers(app, 30001L);
        // The unknown key 99999 is dropped, the two found uins come back as 30000 then 30001, and
        // an empty key string gives an empty list.
        assertEquals(Arrays.asList("30000", "30001"), app.getEngine().searchContactsByKey("30000,30001,99999"));
        assertTrue(app.getEngine().searchContactsByKey("").isEmpty());
    }

    @Test
    public void peerExitRemovesItsContact() throws Exception {
        app.getEngine().searchContactsActive();
        waitFor(() -> app.getEngine().isExiting(), 5000);
        peerDiscovers(app, 30000L);
        NbytransMsg.NbyExit exit = new NbytransMsg.NbyExit();
        exit.int32_type.set(1);
        exit.uint64_uin.set(30000L);
        NbytransMsg.MsgBody body = new NbytransMsg.MsgBody();
        body.msg_exit.set(exit);
        // The exit body goes as command 0x11 and is checked right after with no wait, so the
        // removal must happen during delivery.
        QlinkTestEnv.fromPeer(app, 0x11, body);
        assertFalse(app.getDataCenter().getAllDesiredContacts().contains("30000"));
    }
}
