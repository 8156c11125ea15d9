/*
 * Tests file transfer with a peer at 20000, which is discovered on the LAN before each test. It
 * covers a send reported done to the host, a receive that lands on disk, a receive decided by the
 * message's own ssid and IP, and a cancelled receive. A local HTTP server plays the peer's file
 * server, and results are read from the events the host received for each session id. The latch
 * keeps one download open until tearDown releases it, which has to happen before the server stops.
 */
package com.tencent.qlink.core.messagemgr;

import static com.tencent.qlink.QlinkTestEnv.command;
import static com.tencent.qlink.QlinkTestEnv.hostEvents;
import static com.tencent.qlink.QlinkTestEnv.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;
import com.tencent.qlink.QlinkTestEnv;
import com.tencent.qlink.app.QlinkAppInterface;
import com.tencent.qlink.core.contactmgr.QlinkContactMgrTest;
import com.tencent.qlink.protocol.c2c.NbytransMsg;

import cooperation.qlink.QLAndQQStructDef;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QlinkFileTransTest {
    /**
     * Twelve bytes: every served file and every fileSize uses this length.
     */
    final byte[] content = "twelve bytes".getBytes();
    final CountDownLatch stall = new CountDownLatch(1);
    QlinkAppInterface app;
    HttpServer peer;

    @Before
    public void setUp() throws Exception {
        app = QlinkTestEnv.start();
        QlinkContactMgrTest.peerDiscovers(app, 20000L);
        // the peer's engine serves its files over HTTP; /slow never finishes
        peer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        peer.createContext("/file/", ex -> {
            // A path ending in "slow" declares twice the length, 24 bytes, but writes only 12 and
            // then blocks, so that transfer cannot complete.
            ex.sendResponseHeaders(200, content.length * (ex.getRequestURI().getPath().endsWith("slow") ? 2 : 1));
            OutputStream out = ex.getResponseBody();
            out.write(content);
            out.flush();
            if (ex.getRequestURI().getPath().endsWith("slow")) {
                try {
                    stall.await();
                } catch (InterruptedException ignored) {
                }
            }
            ex.close();
        });
        peer.start();
    }

    @After
    public void tearDown() {
        // Released before stop(0) so that a handler blocked on a slow download can return.
        stall.countDown();
        peer.stop(0);
    }

    Bundle recvCommand(long session, String path) {
        QLAndQQStructDef.QQ2QlRecvFileInfo info = new QLAndQQStructDef.QQ2QlRecvFileInfo();
        info.sessionid = session;
        info.peerIp = QlinkTestEnv.PEER_IP;
        info.fileinfo = new QLAndQQStructDef.FileInfo();
        // File names follow the session: 43 gives f43.txt, which the cancel test looks for as
        // f43.txt.tmp.
        info.fileinfo.fileName = "f" + session + ".txt";
        info.fileinfo.fileSize = content.length;
        info.fileinfo.fileMd5 = "md5";
        info.fileinfo.fileSessionId = session;
        // The URL carries the server's free port, and peerIp is PEER_IP.
        info.fileinfo.url = "http://192.168.1.9:" + peer.getAddress().getPort() + path;
        Bundle b = new Bundle();
        b.putString("param.uin", "20000");
        b.putSerializable("param.recvfilefilenbyinfo", info);
        return b;
    }

    @Test
    public void fileSentToContactIsReportedDoneToHost() throws Exception {
        File file = File.createTempFile("send", ".bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        QlinkTestEnv.sendFile("20000", 41, file);
        // The send has to be recorded as message 41 before the peer's fetch is simulated.
        waitFor(() -> app.getDataCenter().getMessage(41) != null, 5000);

        // the peer fetches the file, then tells that it has it
        app.getEngine().jniNotifier.onFileRequest(QlinkTestEnv.PEER_IP, (short) 9001, "/file/41", 0);
        waitFor(() -> !hostEvents(4, 41).isEmpty(), 5000);
        NbytransMsg.NbyFileStateSync sync = new NbytransMsg.NbyFileStateSync();
        sync.uint64_session_id.set(41);
        sync.eType.set(1);
        sync.uint64_from_uin.set(20000);
        NbytransMsg.MsgBody body = new NbytransMsg.MsgBody();
        body.msg_sync.set(sync);
        // Sync type 1 from 20000 goes as command 0x08, and the test then waits for an event 2
        // whose msgstatus is 2.
        QlinkTestEnv.fromPeer(app, 0x08, body);
        waitFor(() -> hostEvents(2, 41).stream().anyMatch(e -> e.getInt("param.msgstatus") == 2), 5000);

        // The last event 4 has to carry a progress of exactly 1.0, and message 41 has to be gone
        // from the data center once the transfer completes.
        assertEquals(1.0f, hostEvents(4, 41).get(hostEvents(4, 41).size() - 1).getFloat("param.transprogress"), 0f);
        assertTrue(hostEvents(2, 41).stream().anyMatch(e -> e.getInt("param.msgstatus") == 2));
        assertEquals(null, app.getDataCenter().getMessage(41));
    }

    @Test
    public void receivedFileLandsAtItsPathAndIsRecorded() throws Exception {
        command("cmd.recvfilemsg", recvCommand(42, "/file/42"));
        waitFor(() -> !hostEvents(5, 42).isEmpty(), 5000);

        Bundle done = hostEvents(5, 42).get(0);
        assertTrue(done.getBoolean("param.transresult"));
        // The file at the reported path has to hold exactly the 12 served bytes.
        assertArrayEquals(content, Files.readAllBytes(new File(done.getString("param.transfilepath")).toPath()));
    }

    /** On Wi-Fi, a file whose message names both the peer's softap and its IP is fetched directly. */
    @Test
    public void fileNamingSoftapAndIpIsFetchedDirectlyOnWifi() throws Exception {
        Bundle b = recvCommand(44, "/file/44");
        b.putString("param.uin", "20001"); // no judge route: the message's own ssid and IP decide
        ((QLAndQQStructDef.QQ2QlRecvFileInfo) b.getSerializable("param.recvfilefilenbyinfo")).ssid = "peer-ap";
        command("cmd.recvfilemsg", b);
        waitFor(() -> !hostEvents(5, 44).isEmpty(), 5000);

        assertTrue(hostEvents(5, 44).get(0).getBoolean("param.transresult"));
    }

    @Test
    public void cancelStopsTransfer() throws Exception {
        command("cmd.recvfilemsg", recvCommand(43, "/file/43slow"));
        // An event 4 for session 43 shows that the stalled download started before the cancel is
        // sent.
        waitFor(() -> !hostEvents(4, 43).isEmpty(), 5000);
        assertFalse(hostEvents(4, 43).isEmpty());

        Bundle b = new Bundle();
        b.putLong("param.sessionid", 43);
        b.putString("param.uin", "20000");
        command("cmd.canceltans", b);
        // Sleeps 500 ms and then idles the main looper for 200 ms more, so work posted after the
        // cancel runs before the test checks that no event 5 came and no temporary file remains.
        Thread.sleep(500);
        waitFor(() -> false, 200);

        assertTrue(hostEvents(5, 43).isEmpty());
        assertFalse(new File(app.getApplication().getCacheDir(), "qlink_recv/f43.txt.tmp").exists());
    }
}
