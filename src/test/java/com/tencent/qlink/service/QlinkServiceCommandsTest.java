/*
 * Drives the qlink service through QlinkTestEnv. Each test sends commands or broadcasts, waits
 * with a time limit for their effects on the data center, host events, started activities, the log
 * or the process, and then asserts them. Every test starts with the peer 20000 discovered.
 */
package com.tencent.qlink.service;

import static com.tencent.qlink.QlinkTestEnv.command;
import static com.tencent.qlink.QlinkTestEnv.hostEvents;
import static com.tencent.qlink.QlinkTestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.text.format.Time;

import com.tencent.qlink.QlinkTestEnv;
import com.tencent.qlink.app.QlinkAppInterface;
import com.tencent.qlink.core.contactmgr.QlinkContactMgrTest;
import com.tencent.qphone.base.util.MD5;

import cooperation.qlink.QLAndQQStructDef;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import tencent.im.s2c.msgtype0x211.submsgtype0x8.C2CType0x211_SubC2CType0x8;

@RunWith(RobolectricTestRunner.class)
public class QlinkServiceCommandsTest {
    QlinkAppInterface app;

    @Before
    public void setUp() throws Exception {
        app = QlinkTestEnv.start();
        QlinkContactMgrTest.peerDiscovers(app, 20000L);
    }

    /**
     * A file offered in a server push is checked with the host, kept as unreceived once the host
     * says it is new (and the user asked), and dropped when the host refuses it; a contact's head
     * reaches its profile.
     */
    @Test
    public void commandsReachTheirEngineJobs() throws Exception {
        C2CType0x211_SubC2CType0x8.NearFieldFileInfo file = new C2CType0x211_SubC2CType0x8.NearFieldFileInfo();
        file.str_file_name.set("a.txt");
        // Session 51 keys the host events, the isnewmsg answer and the unreceived-message lookups
        // that follow.
        file.uint64_session_id.set(51);
        file.str_file_url.set("http://127.0.0.1:9000/file/51");
        C2CType0x211_SubC2CType0x8.NearFieldFileSendReq req = new C2CType0x211_SubC2CType0x8.NearFieldFileSendReq();
        req.uint64_to_uin.set(10000);
        req.rpt_msg_file_list.add(file);
        C2CType0x211_SubC2CType0x8.MsgBody body = new C2CType0x211_SubC2CType0x8.MsgBody();
        body.msg_type.set(4);
        body.msg_ccnf_filesend_req.set(req);
        Bundle push = new Bundle();
        // The sender is the discovered peer, and the host event is expected to carry it back as
        // the string "20000".
        push.putLong("FROMUIN", 20000);
        push.putByteArray("MSGBODY", body.toByteArray());
        command("cmd.onpushmsg", push);
        waitFor(() -> !hostEvents(9, 51).isEmpty(), 5000);
        assertEquals("20000", hostEvents(9, 51).get(0).getString("param.uin"));

        QLAndQQStructDef.QQ2QlNeedDataOfMsg need = new QLAndQQStructDef.QQ2QlNeedDataOfMsg();
        need.strUin = "20000";
        need.strNick = "Alice";
        Bundle isNew = new Bundle();
        isNew.putLong("param.sessionid", 51);
        isNew.putBoolean("param.isnewmsg", true);
        // isnewmsg answers for session 51 with the flag true and the peer's nick data. After this
        // answer the file is expected to be kept as unreceived.
        isNew.putSerializable("param.newmsgneeddata", need);
        command("cmd.isnewmsg", isNew);
        waitFor(() -> app.getDataCenter().findUnreceivedMessage(51) != null, 5000);
        // the user is asked about the file
        waitFor(() -> shadowOf(app.getApplication()).peekNextStartedActivity() != null, 5000);
        Intent ask = shadowOf(app.getApplication()).getNextStartedActivity();
        // One file is pending, so the count extra must be 1, not its default 0.
        assertEquals(1, ask.getIntExtra("qlink_unrecv_msg_count", 0));

        Bundle refuse = new Bundle();
        refuse.putString("param.uin", "20000");
        refuse.putBoolean("param.refusemsg", true);
        // The refusal names the account, not the session; session 51 is the only unreceived file
        // from 20000 and is expected to be dropped.
        command("cmd.recvunrecvfilemsg", refuse);
        waitFor(() -> app.getDataCenter().findUnreceivedMessage(51) == null, 5000);
        assertEquals(null, app.getDataCenter().findUnreceivedMessage(51));

        Bundle head = new Bundle();
        head.putString("param.uin", "20000");
        head.putString("param.headpath", "/heads/20000.png");
        command("cmd.sendcontacthead", head);
        // There is no wait here: the path must be on the contact's profile as soon as command
        // returns.
        assertEquals("/heads/20000.png", app.getDataCenter().getContact("20000").getUsrProfile().getAvatarPath());
    }

    /** A sent message still waiting is discarded on the host's word. */
    @Test
    public void discardReachesSentMessageStillWaiting() throws Exception {
        QlinkTestEnv.sendFile("20000", 62, File.createTempFile("send", ".bin"));
        waitFor(() -> app.getDataCenter().getMessage(62) != null, 5000);

        Bundle discard = new Bundle();
        discard.putLong("param.sessionid", 62);
        command("cmd.discardsendmsg", discard);
        // Both the log line and the removal are required, so a discard that only logs or only
        // removes does not end the wait.
        waitFor(() -> discarded(62) && app.getDataCenter().getMessage(62) == null, 5000);
        assertTrue(discarded(62));
        assertNull(app.getDataCenter().getMessage(62));
    }

    /**
     * Matches the whole message text under any tag; session 62 must log exactly "[62]
     * discardSendMsgOnWaitToolong.".
     */
    static boolean discarded(long session) {
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("[" + session + "] discardSendMsgOnWaitToolong."));
    }

    @Test
    public void processExitBroadcastForThisProcessEndsIt() throws Exception {
        ArrayList<String> procs = new ArrayList<String>();
        procs.add(Application.getProcessName());
        Time now = new Time();
        now.setToNow();
        // s joins, with no separators, the action, the year, the month counted from 1, the day,
        // hour and minute, and the list's toString; for example, hour 9 and minute 5 give "95".
        String s = "com.tencent.process.exit" + now.year + (now.month + 1) + now.monthDay + now.hour + now.minute + procs;
        Intent exit = new Intent("com.tencent.process.exit");
        exit.putStringArrayListExtra("procNameList", procs);
        // The receiver is expected to recompute this value, the MD5 of MD5(s) followed by s, and
        // act only when it matches.
        exit.putExtra("verify", MD5.toMD5(MD5.toMD5(s) + s));

        // Same action and process list but a wrong verify; neither the exit nor the kill may
        // follow.
        Intent forged = new Intent(exit).putExtra("verify", "forged");
        app.getApplication().sendBroadcast(forged);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The condition is never true, so the wait runs out its 500 ms before exiting is checked.
        waitFor(() -> false, 500);
        assertFalse(QlinkTestEnv.exiting(app));

        app.getApplication().sendBroadcast(exit);
        // the kill is posted 900 ms ahead
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // ShadowProcess only records the kill, so the test process lives on to assert it.
        waitFor(() -> ShadowProcess.wasKilled(Process.myPid()), 5000);
        assertTrue(QlinkTestEnv.exiting(app));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
