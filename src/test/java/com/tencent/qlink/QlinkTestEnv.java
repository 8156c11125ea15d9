package com.tencent.qlink;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.common.app.BaseApplicationImpl;
import com.tencent.qlink.app.QlinkAppInterface;
import com.tencent.qlink.protocol.c2c.NbytransMsg;
import com.tencent.qlink.service.QlinkService;

import cooperation.qlink.IQlinkService;
import cooperation.qlink.QLAndQQStructDef;
import cooperation.qlink.QlinkPluginHost;
import cooperation.qlink.SendMsg;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import mqq.app.MsfServer;

import unnamed.AccountChangeReceiver;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** What the tests share: a Wi-Fi to be on, the host's runtime and service, and the host's log. */
public final class QlinkTestEnv {
    public static final int GATEWAY = 0x0101A8C0; // 192.168.1.1, in Android's byte order
    public static final int PEER_IP = 0x0100007F; // the peer is this machine: 127.0.0.1, in Android's byte order

    /** Joins 192.168.1.5 on "home" and starts the runtime as the host does. */
    public static QlinkAppInterface start() throws Exception {
        Context ctx = BaseApplicationImpl.getContext();
        WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.5"));
        shadowOf(info).setSSID("home");
        // COMPLETED marks the association as finished, so the Wi-Fi reads as connected rather than
        // joining.
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wm).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = GATEWAY;
        dhcp.netmask = 0x00FFFFFF;
        shadowOf(wm).setDhcpInfo(dhcp);
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Reset after the network is stubbed and before the runtime is returned.
        MsfServer.reset();
        return (QlinkAppInterface) BaseApplicationImpl.getContext().getAppRuntime();
    }

    /**
     * Checks cond every 20 ms, idling the main looper each time so posted work runs; on timeout it
     * returns quietly, so callers must assert the condition themselves.
     */
    public static void waitFor(Callable<Boolean> cond, long ms) throws Exception {
        long deadline = System.currentTimeMillis() + ms;
        while (!cond.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Sends a command through the binder of the bound QlinkService, as the host does. */
    public static void command(String cmd, Bundle data) throws Exception {
        // A fresh service is built for every command; only its binder is used.
        QlinkService service = Robolectric.buildService(QlinkService.class).create().get();
        SendMsg msg = new SendMsg(cmd);
        msg.bundle = data;
        IQlinkService.Stub.asInterface(service.onBind(new Intent())).forwardMsg(msg);
    }

    /** The host sends a file to a contact under its session id. */
    public static void sendFile(String uin, long sessionId, File file) throws Exception {
        QLAndQQStructDef.QQ2QlSendFileInfo info = new QLAndQQStructDef.QQ2QlSendFileInfo();
        info.filePath = file.getPath();
        info.fileSize = file.length();
        info.sessionid = sessionId;
        Bundle b = new Bundle();
        b.putString("param.uin", uin);
        b.putSerializable("param.sendfilefileinfo", info);
        command("cmd.sendfilemsg", b);
    }

    /** The notifications of one event kind the host got for a session. */
    public static List<Bundle> hostEvents(int event, long sessionId) {
        List<Bundle> found = new ArrayList<Bundle>();
        for (Bundle b : QlinkPluginHost.getInstance().getReceived()) {
            // Only notifications matching both the event kind and the session id are kept, in the
            // order the host received them.
            if (b.getInt("Event") == event && b.getLong("param.sessionid") == sessionId) {
                found.add(b);
            }
        }
        return found;
    }

    /** The runtime lets go of the host's account broadcasts as it exits. */
    public static boolean exiting(QlinkAppInterface app) {
        // True once no AccountChangeReceiver is registered, whatever other receivers remain.
        for (ShadowApplication.Wrapper w : shadowOf(app.getApplication()).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof AccountChangeReceiver) {
                return false;
            }
        }
        return true;
    }

    /** A peer's LAN message arrives through the native engine. */
    public static void fromPeer(QlinkAppInterface app, int cmd, NbytransMsg.MsgBody body) {
        // Arrives from PEER_IP on port 9001; cmd is cast to char, so only 0 to 0xFFFF passes
        // through unchanged.
        app.getEngine().jniNotifier.onData(PEER_IP, (short) 9001, (char) cmd, body.toByteArray(), 0L);
    }
}
