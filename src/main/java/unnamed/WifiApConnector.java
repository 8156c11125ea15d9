/*
 * Connects to one open wifi access point at a time on behalf of a contact, using connectState as a
 * state machine: idle, scanning (requested), connecting and success. connectWifiAp records the
 * target, turns wifi on if needed and configures the network. onWifiEnable, WifiEnableTimeoutTask,
 * ScanResultReceiver and ScanWifiApTask all feed back into that flow, and onNetworkEvent declares
 * success once wifi is connected to the target with a nonzero IP and gateway. The connector owns
 * three timers (scan, enable timeout, connect timeout) and the scan receiver. resetConnection
 * tears them all down, and the failure paths call it only after copying the contact and SSID for
 * the callback.
 */
package unnamed;

import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.tencent.qlink.core.network.QlinkNetwork;
import com.tencent.qlink.core.network.QlinkWifi;
import com.tencent.qlink.data.QlinkConstants;
import com.tencent.qlink.data.QlinkNetworkInfo;
import com.tencent.qlink.data.QlinkNetworkInfo$WifiInfo;
import com.tencent.qlink.util.QlinkAppUtil;

import java.util.List;
import java.util.Timer;

public class WifiApConnector {
    /**
     * Scan period in milliseconds. Because the timer's first run has no delay, the scan task gives
     * up on its Nth run, about (N - 1) x 3 s after the first scan; for example, N = 5 gives about
     * 12 s.
     */
    private static final int SCAN_INTERVAL = 3000;
    /**
     * Non-null only while periodic scanning runs; start and stop are synchronized and
     * null-checked, so repeated starts or stops do nothing extra.
     */
    private Timer scanTimer;
    /**
     * Null means not registered: it is created on register and set back to null on unregister.
     */
    ScanResultReceiver scanReceiver;
    /**
     * Pending connect timeout; its task reports failure unless the success state has been reached
     * when it fires.
     */
    private Timer connectTimer;
    /**
     * One-shot 5000 ms timer that starts the connect if the wifi-enabled notice has not come by
     * then.
     */
    private Timer enableTimer;
    /**
     * Read by the timer tasks and the scan receiver through getConnectState; after construction it
     * is written only through setConnectState.
     */
    private int connectState;
    /**
     * Together with contactUin, identifies the current attempt; resetConnection sets both to null.
     */
    String ssid;
    String contactUin;
    /**
     * 1 if wifi was on before the attempt, -1 if it was off, 0 when nothing is recorded;
     * resumePreWifi acts only on 1 or -1.
     */
    private int preWifiState;
    /**
     * Caller's timeout in seconds, passed through QlinkNetwork.getRevisedConnApTimeoutOf before
     * scheduling. resetConnection does not clear it, so activeFor uses the value from the last
     * connectWifiAp call, or 0 if there was none.
     */
    private int timeoutSeconds;
    /**
     * Supplies the context, WifiManager, callback and state receiver that every step here uses.
     */
    final QlinkWifi wifi;

    public WifiApConnector(QlinkWifi qlinkWifi) {
        this.scanTimer = null;
        this.connectTimer = null;
        this.enableTimer = null;
        this.connectState = QlinkConstants.WifiWorkStatus.STATUS_INIT;
        this.ssid = null;
        this.preWifiState = 0;
        this.timeoutSeconds = 0;
        this.scanReceiver = null;
        this.wifi = qlinkWifi;
    }

    /**
     * Returns the connect state of the given connector.
     * @return 0: idle <br>
     * 4: connecting <br>
     * 5: connected<br>
     * 11: connect requested, waiting for wifi to be enabled or for scan results.
     */
    public static int getConnectState(WifiApConnector connector) {
        return connector.connectState;
    }

    /**
     * Every state change after construction passes through here, so each one is logged as old ->
     * new.
     */
    private synchronized void setConnectState(int v) {
        QlinkAppUtil.Log.i("QlinkWifi", QlinkAppUtil.Log.USR, "WifiSupplicant status changed:" + this.connectState + " -> " + v);
        this.connectState = v;
    }

    /**
     * Enables wifi, registers the scan receiver and starts periodic scanning.
     */
    private void startWifiApScan() {
        QlinkAppUtil.Log.i("QlinkWifi", QlinkAppUtil.Log.USR, "startWifiApScan");
        wifi.wifiManager.setWifiEnabled(true);
        registerScanReceiver();
        // This immediate scan plus the timer's zero-delay first run means two scans are requested
        // at the start.
        wifi.wifiManager.startScan();
        startScanTimer();
    }

    /**
     * stop Scan Wifi spot.
     */
    final void stopWifiApScan() {
        unregisterScanReceiver();
        stopScanTimer();
        QlinkAppUtil.Log.i("QlinkWifi", QlinkAppUtil.Log.USR, "stopWifiApScan");
    }

    /**
     * register scan receiver
     */
    private void registerScanReceiver() {
        // The null check prevents double registration; unregisterReceiver later needs this same
        // instance.
        if (null == this.scanReceiver) {
            this.scanReceiver = new ScanResultReceiver(this);
            wifi.context.registerReceiver(this.scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            QlinkAppUtil.Log.i("QlinkWifi", QlinkAppUtil.Log.USR, "registerScanWifiApReceiver");
        }
    }

    /**
     * unregister scan receiver
     */
    private void unregisterScanReceiver() {
        // Without the guard, unregisterReceiver would throw IllegalArgumentException for a
        // receiver that is not registered, so the guard lets resetConnection call this in any
        // state.
        if (null != this.scanReceiver) {
            wifi.context.unregisterReceiver(this.scanReceiver);
            this.scanReceiver = null;
            QlinkAppUtil.Log.i("QlinkWifi", QlinkAppUtil.Log.USR, "unRegisterScanWifiApReceiver");
        }
    }

    /**
     * Connects to the wifi spot with the given SSID.<br>
     * If another connection is in state 4 (connecting), 5 (connected) or 11 (requested), the call is refused.
     * @return false if a parameter is null or another connection is in progress; otherwise true,
     * and the result is reported through the callback.
     */
    public boolean connectWifiAp(String contact, String ssid, int timeoutSecond) {
        if (contact == null || ssid == null) {
            QlinkAppUtil.Log.e("QlinkWifi", QlinkAppUtil.Log.USR, "connectWifiAp. param=null");
            return false;
        }
        
        QlinkAppUtil.Log.i("QlinkWifi", QlinkAppUtil.Log.USR, "connectWifiAp uin:" + contact + " SSID:" + ssid + " timeOut:" + timeoutSecond);
        // A repeat request for the same contact and SSID while scanning or connecting counts as
        // already in progress and returns true without restarting. The same pair in the success
        // state falls through and starts over.
        if (contact.equalsIgnoreCase(this.contactUin) && ssid.equalsIgnoreCase(this.ssid)) {
            if (QlinkConstants.WifiWorkStatus.STATUS_CONNECTING_WIFIAP == this.connectState || QlinkConstants.WifiWorkStatus.STATUS_SCANING_WIFIAP == this.connectState) {
                QlinkAppUtil.Log.i("QlinkWifi", QlinkAppUtil.Log.USR, "connectWifiAp is going on uin:"+contact + " SSID:" + ssid);
                return true;
            }
        } else {
            // A different target is refused while an attempt is scanning, connecting or
            // successful; only the idle state lets it through, because resetConnection has nulled
            // contactUin there.
            if (QlinkConstants.WifiWorkStatus.STATUS_CONNECTING_WIFIAP == this.connectState || QlinkConstants.WifiWorkStatus.STATUS_SCANING_WIFIAP == this.connectState || QlinkConstants.WifiWorkStatus.STATUS_CONNECT_WIFIAP_SUCESS == this.connectState) {
                QlinkAppUtil.Log.e("QlinkWifi", QlinkAppUtil.Log.USR, "connectWifiAp but is conning or connectd: uin:" + this.contactUin + " SSID:" + this.ssid);
                return false;
            }
        }
        // The target is stored before onConnectWifiApStart, so the callback and getCurrentWifiInfo
        // already see the new contact and SSID.
        this.contactUin = contact;
        this.ssid = ssid;
        this.timeoutSeconds = timeoutSecond;

        if (wifi.callback != null) {
            wifi.callback.onConnectWifiApStart(this.contactUin, this.ssid);
        }

        QlinkNetworkInfo$WifiInfo wifiInfo = getCurrentWifiInfo();
        // If wifi is already connected to this SSID, the attempt succeeds at once: no scan, no
        // timer, and no remembered wifi state.
        if (null != wifiInfo && QlinkConstants.WifiStatus.CONNECTED == wifiInfo.status && this.ssid.equalsIgnoreCase(wifiInfo.ssid)) {
            QlinkAppUtil.Log.i("QlinkWifi", QlinkAppUtil.Log.USR, "connectWifiAp. had connected and success directly " + this.ssid);
            setConnectState(QlinkConstants.WifiWorkStatus.STATUS_CONNECT_WIFIAP_SUCESS);
            if (wifi.callback != null) {
                wifi.callback.onConnectWifiApResult(true, this.contactUin, this.ssid, QlinkConstants.NetworkErrcode.NONE);
            }
        } else {
            // The enabled state is recorded before anything changes wifi, so a later failure can
            // restore it.
            rememberPreWifiState();
            QlinkAppUtil.Log.i("QlinkWifi", QlinkAppUtil.Log.USR, "save preWifi=mPreWifiEnableState:" + this.preWifiState + " startWifiApScan find" + this.ssid);
            // The scanning state must be set before ensureWifiEnabledAndConnect, because
            // onWifiEnable and WifiEnableTimeoutTask only continue from this state.
            setConnectState(QlinkConstants.WifiWorkStatus.STATUS_SCANING_WIFIAP);
            ensureWifiEnabledAndConnect();
        }
        // true only means the request was accepted; the outcome arrives later through
        // onConnectWifiApResult.
        return true;
    }

    /**
     * Takes over an existing connection when wifi is already connected or connecting to the given SSID.
     */
    public void activeFor(String contact, String ssid) {
        if (contact == null || ssid == null) {
            QlinkAppUtil.Log.e("QlinkWifi", QlinkAppUtil.Log.USR, "activeFor. param=null");
            return;
        }
        
        QlinkAppUtil.Log.i("QlinkWifi", QlinkAppUtil.Log.USR, "activeFor. uin:" + contact + " SSID:" + ssid);
        // Same in-progress and refusal rules as connectWifiAp.
        if (contact.equalsIgnoreCase(this.contactUin) && ssid.equalsIgnoreCase(this.ssid)) {
            if (QlinkConstants.WifiWorkStatus.STATUS_CONNECTING_WIFIAP == this.connectState || QlinkConstants.WifiWorkStatus.STATUS_SCANING_WIFIAP == this.connectState) {
                QlinkAppUtil.Log.i("QlinkWifi", QlinkAppUtil.Log.USR, "activeFor is going on uin:"+contact + " SSID:" + ssid);
                return ;
            }
        } else {
            if (QlinkConstants.WifiWorkStatus.STATUS_CONNECTING_WIFIAP == this.connectState || QlinkConstants.WifiWorkStatus.STATUS_SCANING_WIFIAP == this.connectState || QlinkConstants.WifiWorkStatus.STATUS_CONNECT_WIFIAP_SUCESS == this.connectState) {
                QlinkAppUtil.Log.e("QlinkWifi", QlinkAppUtil.Log.USR, "activeFor. but is conning or connectd: uin:" + this.contactUin + " SSID:" + this.ssid);
                return ;
            }
        }
        // Only adopts a link the platform already reports for this SSID; in any other case nothing
        // is stored and the state is unchanged.
        QlinkNetworkInfo$WifiInfo wifiInfo = getCurrentWifiInfo();
        if(null != wifiInfo) {
            if (ssid.equalsIgnoreCase(wifiInfo.ssid)) {
                if(wifiInfo.status == QlinkConstants.WifiStatus.CONNECTED) {
                    this.contactUin = contact;
                    this.ssid = ssid;
                    QlinkAppUtil.Log.i("QlinkWifi", QlinkAppUtil.Log.USR, "activeFor. had connected and success directly " + this.ssid);
                    setConnectState(QlinkConstants.WifiWorkStatus.STATUS_CONNECT_WIFIAP_SUCESS);
                    if (wifi.callback != null) {
                        wifi.callback.onConnectWifiApResult(true, this.contactUin, this.ssid, QlinkConstants.NetworkErrcode.NONE);
                    }
                } else if (wifiInfo.status == QlinkConstants.WifiStatus.CONNETING) {
                    this.contactUin = contact;
                    this.ssid = ssid;
                    if (wifi.callback != null) {
                        wifi.callback.onConnectWifiApStart(this.contactUin, this.ssid);
                    }
                    QlinkAppUtil.Log.i("QlinkWifi", QlinkAppUtil.Log.USR, "activeFor. connecting ssid:" + this.ssid);
                    setConnectState(QlinkConstants.WifiWorkStatus.STATUS_CONNECTING_WIFIAP);
                    this.startConnectTimeout(QlinkNetwork.getRevisedConnApTimeoutOf(this.timeoutSeconds));
                }
            } else {
                QlinkAppUtil.Log.w("QlinkWifi", QlinkAppUtil.Log.USR, "activeFor. ssid not match. uin:" + contact + " SSID:" + ssid + " but cur ssid:" + wifiInfo.ssid);
            }
        } else {
            QlinkAppUtil.Log.w("QlinkWifi", QlinkAppUtil.Log.USR, "activeFor. wifiinfo=null");
        }
    }

    /**
     * start scan wifi Ap automatically
     */
    private synchronized void startScanTimer() {
        // The null check keeps a single scan timer. Its first task runs with no delay and then
        // every SCAN_INTERVAL.
        if (null == this.scanTimer) {
            QlinkAppUtil.Log.i("QlinkWifi", QlinkAppUtil.Log.USR, " startScanTimer");
            this.scanTimer = new Timer();
            this.scanTimer.schedule(new ScanWifiApTask(this), 0, SCAN_INTERVAL);
        }
    }

    /**
     * stop scan wifi automatically
     */
    final synchronized void stopScanTimer() {
        if (null != this.scanTimer) {
            QlinkAppUtil.Log.i("QlinkWifi", QlinkAppUtil.Log.USR, "stopScanTimer");
            // Safe to call from ScanWifiApTask on the timer's own thread; Timer.cancel lets the
            // current run finish and prevents further runs.
            this.scanTimer.cancel();
            this.scanTimer = null;
        }
    }

    /**
     * Configures the wifi spot and connects to it.
     */
    final void connectToScannedNetwork() {
        QlinkAppUtil.Log.i("QlinkWifi", QlinkAppUtil.Log.USR, " try to startconnect.... ssid:" + this.ssid);
        // Builds an open-network profile. The SSID is quoted, as WifiConfiguration expects for a
        // plain-text network name.
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + this.ssid + "\"";
        // Marked hidden so the platform probes for the network even when it did not appear in the
        // scan.
        config.hiddenSSID = true;
        config.status = WifiConfiguration.Status.ENABLED;
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        // No key management, so this is an open network with no password.
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        // The returned id is only logged; the loop below finds the profile among the configured
        // networks by its quoted SSID instead.
        int netId = wifi.wifiManager.addNetwork(config);
        QlinkAppUtil.Log.i("QlinkWifi", QlinkAppUtil.Log.USR, " try to startconnect.... ssid:" + this.ssid + " add network wcgID:" + netId);
        boolean find = false;
        List<WifiConfiguration> localConfig = wifi.wifiManager.getConfiguredNetworks();
        int nsize = localConfig.size();

        // find the configured network with this SSID and connect to it
        for (int i = 0; i < nsize && !find; i++) {
            WifiConfiguration tConfig = localConfig.get(i);
            // The first saved entry with a matching SSID decides; the loop ends once its success
            // or failure branch has run.
            if (tConfig.SSID.equals(config.SSID)) {
                // The first saved entry with this SSID is used, which can be an older profile
                // rather than the one just added.
                int wcgID = tConfig.networkId;
                // Passing true asks the platform to disable the other networks, so the device
                // moves to this one.
                if (wifi.wifiManager.enableNetwork(wcgID, true)) {
                    boolean isSaved = wifi.wifiManager.saveConfiguration();
                    boolean isReconn = wifi.wifiManager.reconnect();
                    wifi.registerStateReceiver(wifi.context);
                    QlinkAppUtil.Log.i("QlinkWifi", QlinkAppUtil.Log.USR, "find wifiap net. connecting it.... ssid:" + this.ssid + " saveConfigRet:" + isSaved
                        + " reconnRet:" + isReconn + " wcgID:" + wcgID);
                    // The connecting state is set before scanning stops, so a ScanWifiApTask run
                    // in between stops its own timer instead of counting another scan.
                    setConnectState(QlinkConstants.WifiWorkStatus.STATUS_CONNECTING_WIFIAP);
                    stopWifiApScan();
                    startConnectTimeout(QlinkNetwork.getRevisedConnApTimeoutOf(this.timeoutSeconds));
                    find = true;
                } else {
                    QlinkAppUtil.Log.e("QlinkWifi", QlinkAppUtil.Log.USR, "find wifiap net.  connect failed. ssid:" + this.ssid);
                    // resumePreWifi must run before resetConnection, because the reset sets
                    // preWifiState to 0; contact and SSID are copied for the same reason.
                    resumePreWifi();
                    String tmpCu = this.contactUin;
                    String tmpS = this.ssid;
                    resetConnection();
                    if (wifi.callback != null) {
                        wifi.callback.onConnectWifiApResult(false, tmpCu, tmpS, QlinkConstants.NetworkErrcode.CONNECT_WIFIAP_ENABLE_NETWORK_FAILED);
                    }
                    find = true;
                }
            }
        }
        // With no saved entry nothing changes: the state stays scanning and the scan timer keeps
        // running, so a later result batch or the scan limit decides.
        if (!find) {
            QlinkAppUtil.Log.w("QlinkWifi", QlinkAppUtil.Log.USR, "try to startconnect wifiap.  not find net. ssid:" + this.ssid);
        }
    }

    /**
     * Registers the state receiver, then connects right away if wifi is already on. Otherwise it
     * turns wifi on and waits for whichever comes first, onWifiEnable or the 5 s enable timeout,
     * to call startConnectInternal.
     */
    private void ensureWifiEnabledAndConnect() {
        wifi.registerStateReceiver(wifi.context);
        if (wifi.wifiManager.isWifiEnabled()) {
            QlinkAppUtil.Log.i("QlinkWifi", QlinkAppUtil.Log.USR, "wifi is enable. ssid. start connect ssid:" + this.ssid);

            startConnectInternal();
        } else {
            QlinkAppUtil.Log.i("QlinkWifi", QlinkAppUtil.Log.USR, "wifi is not enable. first enable wifi" + this.ssid);

            wifi.wifiManager.setWifiEnabled(true);
            startWifiEnableTimeout();
        }
    }

     final synchronized void startConnectInternal() {
        // Guard for when both onWifiEnable and the enable timeout reach here, one at a time. A
        // second call while in 4 does nothing.
        if (QlinkConstants.WifiWorkStatus.STATUS_CONNECTING_WIFIAP == this.connectState) {
            QlinkAppUtil.Log.w("QlinkWifi", QlinkAppUtil.Log.USR, "startConnectInternal. is connecting return. ssid:" + this.ssid);
            return;
        }
        setConnectState(QlinkConstants.WifiWorkStatus.STATUS_CONNECTING_WIFIAP);

        // A minimal open-network profile. Unlike connectToScannedNetwork, it sets no cipher,
        // protocol or hidden flags, and it uses the id that addNetwork returns directly.
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = ("\"" + this.ssid + "\"");
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

        int netId = wifi.wifiManager.addNetwork(config);
        QlinkAppUtil.Log.i("QlinkWifi", QlinkAppUtil.Log.USR, "startConnectInternal. netId[" + netId + "]. ssid:" + this.ssid);
        if (wifi.wifiManager.enableNetwork(netId, true)) {
            boolean isSaved = wifi.wifiManager.saveConfiguration();
            QlinkAppUtil.Log.i("QlinkWifi", QlinkAppUtil.Log.USR, "startConnectInternal.connecting it.... ssid:" + this.ssid + " saveConfigRet:" + isSaved
                + " reconnRet:true wcgID:" + netId);
            // The stop methods are null-guarded, so this is harmless when no scan was started on
            // this path.
            this.stopWifiApScan();
            this.startConnectTimeout(QlinkNetwork.getRevisedConnApTimeoutOf(this.timeoutSeconds));
        } else {
            QlinkAppUtil.Log.e("QlinkWifi", QlinkAppUtil.Log.USR, "startConnectInternal.  connect failed. ssid:" + this.ssid);
            // Failure path: restore wifi, copy the target, reset, then report
            // CONNECT_WIFIAP_ENABLE_NETWORK_FAILED.
            this.resumePreWifi();
            String tmpC = this.contactUin;
            String tmpS = this.ssid;
            this.resetConnection();
            if (wifi.callback != null) {
                wifi.callback.onConnectWifiApResult(false, tmpC, tmpS, QlinkConstants.NetworkErrcode.CONNECT_WIFIAP_ENABLE_NETWORK_FAILED);
            }
        }
    }

    /**
     * Called when wifi has been enabled.
     */
    public void onWifiEnable() {
        QlinkAppUtil.Log.i("QlinkWifi", QlinkAppUtil.Log.USR, "WifiSupplicant-onWifiEnable. ssid:" + this.ssid + " status:" + this.connectState);
        // The enable timeout is cancelled first, so its task does not also try to start the
        // connect.
        this.stopWifiEnableTimeout();
        // Only a pending request continues; in any other state the notice is ignored.
        if (QlinkConstants.WifiWorkStatus.STATUS_SCANING_WIFIAP == this.connectState) {
            this.startConnectInternal();
        }
    }

    private synchronized void startWifiEnableTimeout() {
        if (null == this.connectTimer) {
            QlinkAppUtil.Log.i("QlinkWifi", QlinkAppUtil.Log.USR, " startWifiEnableTimeoutTimer");
            this.enableTimer = new Timer();
            // Fires once after 5000 ms, starting the connect only if the state is still scanning
            // by then.
            this.enableTimer.schedule(new WifiEnableTimeoutTask(this), 5000);
        }
    }

    private synchronized void stopWifiEnableTimeout() {
        if (null != this.enableTimer) {
            QlinkAppUtil.Log.i("QlinkWifi", QlinkAppUtil.Log.USR, " stopWifiEnableTimeoutTimer");
            this.enableTimer.cancel();
            this.enableTimer = null;
        }
    }

    /**
     * timeOut is in seconds; for example, 30 gives a 30000 ms delay. The null check keeps at most
     * one pending timeout, so a second start keeps the first deadline.
     */
    private synchronized void startConnectTimeout(int timeOut) {
        if (null == this.connectTimer) {
            QlinkAppUtil.Log.i("QlinkWifi", QlinkAppUtil.Log.USR, " startConnectTimeoutTimer");
            this.connectTimer = new Timer();
            this.connectTimer.schedule(new ConnectTimeoutTask(this), timeOut * 1000);
        }
    }

    private synchronized void stopConnectTimeout() {
        // Cancelled on success, so ConnectTimeoutTask does not fire afterwards.
        if (null != this.connectTimer) {
            QlinkAppUtil.Log.i("QlinkWifi", QlinkAppUtil.Log.USR, " stopConnectTimeoutTimer");
            this.connectTimer.cancel();
            this.connectTimer = null;
        }
    }

    /**
     * get now connected wifiInfo, including ssid, status, enable, BSSID and ip info.
     * @return <br>
     * WifiInfo.enable - whether wifi is enabled <br>
     * WifiInfo.status - 1:wifi disabled<br>
     * WifiInfo.status - 2:connecting<br>
     * WifiInfo.status - 3:connected<br>
     * WifiInfo.status - 4:otherwise<br>
     */
    public QlinkNetworkInfo$WifiInfo getCurrentWifiInfo() {
        // Always returns a new object. With wifi off, only enable=false and DISENABLE are set;
        // with wifi on, the address, SSID and IP data are filled in, and the status is derived
        // from the supplicant state.
        QlinkNetworkInfo$WifiInfo mWifiInfo = null;
        if (wifi.wifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = wifi.wifiManager.getConnectionInfo();
            mWifiInfo = new QlinkNetworkInfo$WifiInfo();
            if (wifiInfo != null) {
                mWifiInfo.wifiMac = wifiInfo.getBSSID();
                // Quotes are stripped so the value compares directly with the bare target SSID.
                mWifiInfo.ssid = wifi.stripQuotes(wifiInfo.getSSID());
                mWifiInfo.enable = true;
                mWifiInfo.ipInfo.ip = wifiInfo.getIpAddress();
                DhcpInfo dhcpInfo = wifi.wifiManager.getDhcpInfo();
                // The gateway and netmask come from DHCP as ints; onNetworkEvent treats a gateway
                // of 0 as not ready.
                mWifiInfo.ipInfo.gatewayIp = dhcpInfo.gateway;
                mWifiInfo.ipInfo.mask = dhcpInfo.netmask;

                // While an attempt is active, the contact is attached and an empty SSID is filled
                // in from the target.
                if (QlinkConstants.WifiWorkStatus.STATUS_CONNECTING_WIFIAP == this.connectState || QlinkConstants.WifiWorkStatus.STATUS_SCANING_WIFIAP == this.connectState || QlinkConstants.WifiWorkStatus.STATUS_CONNECT_WIFIAP_SUCESS == this.connectState) {
                    mWifiInfo.connQlinkUserUin = this.contactUin;
                    if (null == mWifiInfo.ssid || mWifiInfo.ssid.length() == 0) {
                        mWifiInfo.ssid = this.ssid;
                    }
                    if (QlinkConstants.WifiWorkStatus.STATUS_CONNECT_WIFIAP_SUCESS == this.connectState) {
                        mWifiInfo.status = QlinkConstants.WifiStatus.CONNECTED;
                    } else {
                        mWifiInfo.status = QlinkConstants.WifiStatus.CONNETING;
                    }
                }
                // Obtaining an address or connecting counts as connecting unless an IP is already
                // assigned; connected counts as connected; anything else counts as disconnected.
                // For example, OBTAINING_IPADDR with ip 0 gives CONNETING, and with a nonzero ip
                // it gives CONNECTED.
                NetworkInfo.DetailedState s = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
                if (s == NetworkInfo.DetailedState.OBTAINING_IPADDR || s == NetworkInfo.DetailedState.CONNECTING) {
                    mWifiInfo.status = QlinkConstants.WifiStatus.CONNETING;
                    if (mWifiInfo.ipInfo.ip != 0) {
                        mWifiInfo.status = QlinkConstants.WifiStatus.CONNECTED;
                    }
                } else if (s == NetworkInfo.DetailedState.CONNECTED) {
                    mWifiInfo.status = QlinkConstants.WifiStatus.CONNECTED;
                } else {
                    mWifiInfo.status = QlinkConstants.WifiStatus.DISCONNECTED;
                }
            } else {
                QlinkAppUtil.Log.e("QlinkWifi", QlinkAppUtil.Log.USR, " WifiSupplicant getWifiInfo wifi info = null");
                // Wifi is on but there is no connection info, so the result is enabled with
                // DISCONNECTED.
                mWifiInfo.enable = true;
                mWifiInfo.status = QlinkConstants.WifiStatus.DISCONNECTED;
            }
        } else {
            mWifiInfo = new QlinkNetworkInfo$WifiInfo();
            mWifiInfo.enable = false;
            mWifiInfo.status = QlinkConstants.WifiStatus.DISENABLE;
        }
        return mWifiInfo;
    }

    /**
     * get the uin of the contact being connected or connected
     * @return the uin, or null when idle
     */
    public String getActiveUin() {
        String uin = null;
        // Idle returns null; any of the three active states returns the contact.
        if (QlinkConstants.WifiWorkStatus.STATUS_SCANING_WIFIAP == this.connectState || QlinkConstants.WifiWorkStatus.STATUS_CONNECT_WIFIAP_SUCESS == this.connectState || QlinkConstants.WifiWorkStatus.STATUS_CONNECTING_WIFIAP == this.connectState) {
            uin = this.contactUin;
        }
        return uin;
    }

    /**
     * Remembers whether wifi was enabled before connecting.
     */
    public void rememberPreWifiState() {
        if (wifi.wifiManager.isWifiEnabled()) {
            this.preWifiState = 1;
        } else {
            this.preWifiState = -1;
        }
    }

    /**
     * Restores the wifi enabled state remembered by rememberPreWifiState.
     */
    public void resumePreWifi() {
        QlinkAppUtil.Log.i("QlinkWifi", QlinkAppUtil.Log.USR, "resumePreWifi mPreWifiEnableState:" + this.preWifiState);
        // 1 cycles wifi off and then on, dropping the access point link while leaving wifi
        // enabled. -1 turns wifi off again. 0 leaves wifi alone.
        if (1 == this.preWifiState) {
            wifi.wifiManager.setWifiEnabled(false);
            wifi.wifiManager.setWifiEnabled(true);
        } else if(-1 == this.preWifiState) {
            wifi.wifiManager.setWifiEnabled(false);
        }
    }


    public void disconnectIfConnected() {
        // Only acts in the success state. It restores wifi before resetConnection clears
        // preWifiState, then reports false with NetworkErrcode.NONE.
        if(QlinkConstants.WifiWorkStatus.STATUS_CONNECT_WIFIAP_SUCESS == connectState) {
            resumePreWifi();
            String tmpCu = this.contactUin;
            String tmpS = this.ssid;
            resetConnection();
            if (wifi.callback != null) {
                wifi.callback.onConnectWifiApResult(false, tmpCu, tmpS, QlinkConstants.NetworkErrcode.NONE);
            }
        }
    }

    /**
     * Called when the network state changes.
     * @param type
     */
    public void onNetworkEvent(int type) {
        switch(type){
        // Losing wifi to mobile or to no network ends a successful link: the connection is reset
        // and onWifiApDisconnected is reported. Any other state ignores the event.
        case QlinkConstants.NetWorkChangeType.NONE2MOBILE:
        case QlinkConstants.NetWorkChangeType.WIFI2MOBILE:
            if(QlinkConstants.WifiWorkStatus.STATUS_CONNECT_WIFIAP_SUCESS == this.connectState) {
                String tmpCu = this.contactUin;
                String tmpS = this.ssid;
                resetConnection();
                if (wifi.callback != null) {
                    wifi.callback.onWifiApDisconnected(tmpCu, tmpS);
                }
            }
            break;
        case QlinkConstants.NetWorkChangeType.MOBILE2NONE:
        case QlinkConstants.NetWorkChangeType.WIFI2NONE:
            if(QlinkConstants.WifiWorkStatus.STATUS_CONNECT_WIFIAP_SUCESS == this.connectState) {
                String tmpCu = this.contactUin;
                String tmpS = this.ssid;
                resetConnection();
                if (wifi.callback != null) {
                    wifi.callback.onWifiApDisconnected(tmpCu, tmpS);
                }
            }
            break;
        case QlinkConstants.NetWorkChangeType.NONE2WIFI:
        case QlinkConstants.NetWorkChangeType.MOBILE2WIFI:
            // Wifi coming up is checked only while an attempt is scanning or connecting.
            if(QlinkConstants.WifiWorkStatus.STATUS_CONNECTING_WIFIAP == this.connectState || QlinkConstants.WifiWorkStatus.STATUS_SCANING_WIFIAP == this.connectState) {
                QlinkNetworkInfo$WifiInfo wifiInfo = getCurrentWifiInfo();
                QlinkAppUtil.Log.i("QlinkWifi", QlinkAppUtil.Log.USR, "onCheckNetChanged. wifi status:" + wifiInfo.status);
                if(null != wifiInfo && QlinkConstants.WifiStatus.CONNECTED == wifiInfo.status) {
                    QlinkAppUtil.Log.i("QlinkWifi", QlinkAppUtil.Log.USR, "onCheckNetChanged. wifi is connected ssid:"+ wifiInfo.ssid);
                    String connectedSsid = wifiInfo.ssid;
                    String quotedSsid = "\"" + this.ssid + "\"";
                    // Compared both bare and quoted. A different network fails the attempt with
                    // CONNECT_WIFIAP_NOT_THIS_SSID, even in the scanning state.
                    if(!this.ssid.equalsIgnoreCase(connectedSsid) && !quotedSsid.equalsIgnoreCase(connectedSsid)) {
                        QlinkAppUtil.Log.e("QlinkWifi", QlinkAppUtil.Log.USR, "onCheckNetChanged. connect success. but not this ssd. SSID:" + connectedSsid + " mConnectSSID:" + this.ssid
                            + " contact:" + this.contactUin);
                        String tmpCu = this.contactUin;
                        String tmpS = this.ssid;
                        resetConnection();
                        if (wifi.callback != null) {
                            wifi.callback.onConnectWifiApResult(false, tmpCu, tmpS, QlinkConstants.NetworkErrcode.CONNECT_WIFIAP_NOT_THIS_SSID);
                        }
                        break;
                    }
                    int localIP = wifiInfo.ipInfo.ip;
                    int gatewayIp = wifiInfo.ipInfo.gatewayIp;
                    QlinkAppUtil.Log.i("QlinkWifi", QlinkAppUtil.Log.USR, "onCheckNetChanged. connect success. wifiinfo:{" + wifiInfo.toString() + "}");
                    // Success needs the connecting state plus both a local IP and a gateway. In
                    // the scanning state, a matching link is neither adopted nor failed.
                    if(QlinkConstants.WifiWorkStatus.STATUS_CONNECTING_WIFIAP == this.connectState && 0 != localIP && 0 != gatewayIp) {
                        QlinkAppUtil.Log.i("QlinkWifi", QlinkAppUtil.Log.USR, "connect SSID:" + connectedSsid + " of contact:" + this.contactUin + "SUCCESSS!!!");
                        // The connect timeout and scan timer are cancelled before the state
                        // becomes success, so neither task runs after the callback.
                        stopConnectTimeout();
                        stopScanTimer();
                        wifi.unregisterStateReceiver(wifi.context);
                        setConnectState(QlinkConstants.WifiWorkStatus.STATUS_CONNECT_WIFIAP_SUCESS);
                        wifi.lastScanTime = System.currentTimeMillis();
                        if (wifi.callback != null) {
                            wifi.callback.onConnectWifiApResult(true, this.contactUin, this.ssid, QlinkConstants.NetworkErrcode.NONE);
                        }
                    } else if(QlinkConstants.WifiWorkStatus.STATUS_CONNECTING_WIFIAP == this.connectState && (0 == localIP || 0 == gatewayIp)) {
                        QlinkAppUtil.Log.w("QlinkWifi", QlinkAppUtil.Log.USR, "connect SSID:" + connectedSsid + " of contact:" + this.contactUin
                            + " is connectd, but loaclIp or gwIp is 0");
                    }
                }
                break;
            }
        }
    }

    /**
     * clear all connection.
     */
    public void resetConnection() {
        QlinkAppUtil.Log.i("QlinkWifi", QlinkAppUtil.Log.USR, "WifiSupplicant stop.uin:" + this.contactUin + " ssid:" + this.ssid);
        // The idle guard makes repeated calls no-ops. The state is set to idle before the timers
        // stop, so a task already running sees idle.
        if(QlinkConstants.WifiWorkStatus.STATUS_INIT != this.connectState) {
            setConnectState(QlinkConstants.WifiWorkStatus.STATUS_INIT);
            stopWifiApScan();
            wifi.unregisterStateReceiver(wifi.context);
            stopWifiEnableTimeout();
            stopConnectTimeout();
            // Only the target, contact and remembered wifi state are cleared; timeoutSeconds is
            // kept.
            this.ssid = null;
            this.contactUin = null;
            this.preWifiState = 0;
        }
    }
}
