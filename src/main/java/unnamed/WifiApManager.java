/*
 * Creates, watches and closes the device's own access point through reflective calls on the
 * platform WifiManager, and reports outcomes through the shared wifi callback. createWifiAp starts
 * the radio and moves state from STATE_NONE to STATE_START_WIFI_AP with a one-second create timer.
 * CreateApCheckTask confirms creation and moves to STATE_WIFI_AP_ENABLED, where a one-second state
 * timer runs ApStateCheckTask. stopAp is how state returns to STATE_NONE, used by both tasks,
 * closeAp, onNetworkChanged and the failure paths of createWifiAp. The ssid, state and idle
 * timeout fields are read by the timer tasks on their own threads as well as by callers.
 */
package unnamed;

import android.net.DhcpInfo;
import android.net.wifi.WifiConfiguration;

import com.tencent.qlink.core.network.QlinkNetworkUtil;
import com.tencent.qlink.core.network.QlinkWifi;
import com.tencent.qlink.data.QlinkConstants;
import com.tencent.qlink.data.QlinkNetworkInfo;
import com.tencent.qlink.data.QlinkNetworkInfo$WifiInfo;
import com.tencent.qlink.util.QlinkAppUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Timer;

public class WifiApManager {
    /**
     * Lifecycle values held in state: nothing tracked, creation requested and being polled,
     * creation confirmed.
     */
    static final int STATE_NONE = 0;
    static final int STATE_START_WIFI_AP = 1;
    static final int STATE_WIFI_AP_ENABLED = 2;

    final QlinkWifi wifi;
    /**
     * Non-null only while creation is being polled; set and cleared by the synchronized start and
     * stop methods.
     */
    private Timer createTimer;
    /**
     * Non-null only while a confirmed access point is being watched.
     */
    private Timer stateTimer;
    private int state = STATE_NONE;
    /**
     * Requested network name; null when no access point is tracked, because stopAp clears it.
     */
    String ssid = null;
    /**
     * Idle limit used by isIdleTooLong; zero or less means the 90 s default.
     */
    private int idleTimeoutSeconds = 0;

    public WifiApManager(QlinkWifi wifi){
        this.wifi = wifi;
        createTimer = null;
        stateTimer = null;
        state = STATE_NONE;
        ssid = null;
        idleTimeoutSeconds = 0;
    }

    void setState(int state){
        this.state = state;
    }

    /**
     * Copies SSID, BSSID and key from the nested object in the mWifiApProfile field into the
     * configuration's standard SSID, BSSID and preSharedKey fields, mutating and returning the
     * same instance. When the nested object is null the configuration comes back unchanged; a
     * reflection failure is printed and whatever was already copied stays.
     */
    public WifiConfiguration readHtcConfiguration(WifiConfiguration standard){
        WifiConfiguration config = standard;
        if (null == standard){
            QlinkAppUtil.Log.e("QlinkWifi", QlinkAppUtil.Log.USR, "getHtcWifiApConfiguration standard=null");
            config = null;
        }else
            try {
                Field stateField = config.getClass().getDeclaredField("mWifiApProfile");
                stateField.setAccessible(true);
                Object obj = stateField.get(config);
                if (null != obj) {
                    Field nameField = obj.getClass().getDeclaredField("SSID");
                    nameField.setAccessible(true);
                    Object name = nameField.get(obj);
                    nameField.setAccessible(false);
                    config.SSID = (String)name;
                    Field bssidField = obj.getClass().getDeclaredField("BSSID");
                    bssidField.setAccessible(true);
                    Object bssid = bssidField.get(obj);
                    bssidField.setAccessible(false);
                    config.BSSID = (String)bssid;
                    Field keyField = obj.getClass().getDeclaredField("key");
                    keyField.setAccessible(true);
                    Object key = keyField.get(obj);
                    keyField.setAccessible(false);
                    config.preSharedKey = (String)key;
                }
                stateField.setAccessible(false);
            }catch (Exception e) {
                e.printStackTrace();
            }
        return config;
    }

    /**
     * Counterpart of readHtcConfiguration: overwrites the standard SSID with this manager's ssid,
     * then pushes SSID, BSSID and preSharedKey into the nested mWifiApProfile object and sets its
     * dhcpEnable to 1. The same instance is returned; a reflection failure only prints a stack
     * trace and leaves the remaining fields unset.
     */
    public WifiConfiguration writeHtcConfiguration(WifiConfiguration standard){
        WifiConfiguration config = standard;
        if (null == standard){
            QlinkAppUtil.Log.e("QlinkWifi", QlinkAppUtil.Log.USR, "setHtcWifiApConfiguration standard=null");
            config = null;
        }
        else
            try {
                // Uses the ssid field, not the argument's own value, so callers set ssid first, as
                // createWifiAp does.
                config.SSID = ssid;
                Field stateField = WifiConfiguration.class.getDeclaredField("mWifiApProfile");
                stateField.setAccessible(true);
                Object obj = stateField.get(config);
                stateField.setAccessible(false);
                if (null != obj){
                    Field nameField = obj.getClass().getDeclaredField("SSID");
                    nameField.setAccessible(true);
                    nameField.set(obj, config.SSID);
                    nameField.setAccessible(false);
                    Field bssidField = obj.getClass().getDeclaredField("BSSID");
                    bssidField.setAccessible(true);
                    bssidField.set(obj, config.BSSID);
                    bssidField.setAccessible(false);
                    Field keyField = obj.getClass().getDeclaredField("key");
                    keyField.setAccessible(true);
                    keyField.set(obj, config.preSharedKey);
                    keyField.setAccessible(false);
                    Field dhcpEnableField = obj.getClass().getDeclaredField("dhcpEnable");
                    dhcpEnableField.setAccessible(true);
                    dhcpEnableField.setInt(obj, 1);
                    dhcpEnableField.setAccessible(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        return config;
    }

    /**
     * Starts an access point named ssid and returns whether the request was accepted; the
     * confirmed result arrives later through onCreateWifiApResult from CreateApCheckTask, or at
     * once when the access point already runs. ssid must be non-null, since it is compared first.
     * A request for the SSID already being created returns true and does nothing; a request for
     * another SSID while one is being created or enabled returns false. The same SSID while
     * enabled falls through to the checks below. idleTimeoutSec feeds isIdleTooLong.
     */
    public boolean createWifiAp(String ssid, int idleTimeoutSec)
    {
        boolean success = true;
        QlinkAppUtil.Log.w("QlinkWifi", QlinkAppUtil.Log.USR, "create wifiap ssid:" + ssid);
        // Single-pass loop so each outcome can leave with break and share the final return.
        do
        {
            if (ssid.equalsIgnoreCase(this.ssid))
            {
                if (STATE_START_WIFI_AP == this.state)
                {
                    QlinkAppUtil.Log.w("QlinkWifi", QlinkAppUtil.Log.USR, "create wifiap is going on. SSID:" + this.ssid);
                    break;
                }
            }
            else if ((STATE_START_WIFI_AP == this.state) || (STATE_WIFI_AP_ENABLED == this.state))
            {
                QlinkAppUtil.Log.e("QlinkWifi", QlinkAppUtil.Log.USR, "create wifiap but is creating or created. SSID:" + this.ssid);
                success = false;
                break;
            }
            // Set before getWifiInfo so it can mark a running access point as this manager's.
            this.ssid = ssid;
            this.idleTimeoutSeconds = idleTimeoutSec;
            //检测wifi连接热点情况
            QlinkNetworkInfo$WifiInfo info = getWifiInfo();
            // An access point already running with this SSID is adopted as created, skipping the
            // create timer and going straight to the state timer.
            if (null != info && info.selfCreateWifiAp && this.ssid.equalsIgnoreCase(info.ssid)) {
                QlinkAppUtil.Log.w("QlinkWifi", QlinkAppUtil.Log.USR, "this wifiap had enable and create success directly. SSID:" + this.ssid);
                setState(STATE_WIFI_AP_ENABLED);
                this.wifi.lastScanTime = System.currentTimeMillis();
                startStateTimer();
                if (this.wifi.callback != null) {
                    this.wifi.callback.onCreateWifiApResult(true, this.ssid, QlinkConstants.NetworkErrcode.NONE);
                }
                break;
            }

            this.wifi.wifiManager.setWifiEnabled(false);//将wifi关闭，以便建立热点

            WifiConfiguration config = new WifiConfiguration();
            config.SSID = this.ssid;
            // config and standard are the same object; its SSID was already set to ssid above.
            WifiConfiguration standard = writeHtcConfiguration(config);
            try {
                //建立wifi热点
                Method method = this.wifi.wifiManager.getClass().getMethod("setWifiApEnabled", new Class[]{WifiConfiguration.class, Boolean.TYPE});
                method.setAccessible(true);
                // True only means the platform accepted the request; CreateApCheckTask then polls
                // until the access point reports enabled.
                success = ((Boolean)method.invoke(this.wifi.wifiManager, new Object[] { standard, Boolean.valueOf(true) })).booleanValue();
                if (success)
                {
                    QlinkAppUtil.Log.w("QlinkWifi", QlinkAppUtil.Log.USR, "create wifiap. SSID:" + this.ssid);
                    setState(STATE_START_WIFI_AP);
                    startCreateTimer();//启动创建超时定时器
                    break;
                }
                QlinkAppUtil.Log.w("QlinkWifi", QlinkAppUtil.Log.USR, "failure to create wifiap. SSID:" + this.ssid + " setWifiApEnabled failed");
                // Saved before stopAp clears ssid, so the callback can name the requested network.
                String tmpSsid = this.ssid;
                stopAp();
                if (this.wifi.callback == null) {
                    break;
                }
                this.wifi.callback.onCreateWifiApResult(false, tmpSsid, QlinkConstants.NetworkErrcode.CREATE_WIFIAP_EXCUTE_FAILED);

            } catch (Exception e) {
                // Also reached when setWifiApEnabled cannot be found or throws; the request then
                // counts as failed and false is returned.
                String tmpSsid = this.ssid;
                stopAp();
                if (this.wifi.callback != null) {
                    this.wifi.callback.onCreateWifiApResult(false, tmpSsid, QlinkConstants.NetworkErrcode.CREATE_WIFIAP_EXCUTE_EXCEPTION);
                }
                e.printStackTrace();
                success = false;
            }
        }while(false);
        return success;
    }

    /**
     * Polls from 0 ms every 1000 ms; a second call while the timer exists does nothing, so one
     * CreateApCheckTask runs at a time.
     */
    private synchronized void startCreateTimer() {
        if (null == this.createTimer)
        {
            QlinkAppUtil.Log.i("QlinkWifi", QlinkAppUtil.Log.USR, "startCreateWifiApTimer");
            this.createTimer = new Timer();
            this.createTimer.schedule(new CreateApCheckTask(this), 0L, 1000L);
        }
    }

    /**
     * Also called from CreateApCheckTask on the timer's own thread; Timer.cancel lets the running
     * task finish but stops further runs.
     */
    final synchronized void stopCreateTimer() {
        if (null != this.createTimer)
        {
            QlinkAppUtil.Log.i("QlinkWifi", QlinkAppUtil.Log.USR, "QuickT, stopCreateWifiApTimer");
            this.createTimer.cancel();
            this.createTimer = null;
        }
    }

    /**
     * Same schedule as the create timer, and likewise does nothing while a state timer exists.
     */
    final void startStateTimer() {
        if (null == this.stateTimer)
        {
            QlinkAppUtil.Log.i("QlinkWifi", QlinkAppUtil.Log.USR, " startHotspotStateCheckTimer");
            this.stateTimer = new Timer();
            this.stateTimer.schedule(new ApStateCheckTask(this), 0L, 1000L);
        }
    }

    private void stopStateTimer()
    {
        if (null != this.stateTimer)
        {
            QlinkAppUtil.Log.i("QlinkWifi", QlinkAppUtil.Log.USR, "stopWifiApStateTimer");
            this.stateTimer.cancel();
            this.stateTimer = null;
        }
    }

    /**
     * Acts only in STATE_WIFI_AP_ENABLED; during creation or with nothing tracked it does nothing
     * and sends no callback.
     */
    public void closeAp() {
        if (STATE_WIFI_AP_ENABLED == this.state)
        {
            disableWifiAp();
            String tmpSsid = this.ssid;
            stopAp();
            if (this.wifi.callback != null)
                this.wifi.callback.onWifiApDisabled(tmpSsid);
        }
    }

    /**
     * Switches the access point radio off with setWifiApEnabled(config, false) and returns the
     * platform's answer, or false if the call throws. It cancels the create timer but leaves
     * state, ssid and the state timer alone, so callers follow it with stopAp.
     */
    final boolean disableWifiAp() {
        QlinkAppUtil.Log.i("QlinkWifi", QlinkAppUtil.Log.USR, "close WifiAp");
        stopCreateTimer();
        // The current ssid is written into the standard field and, when present, the nested
        // profile, so both configuration layouts name the network being switched off.
        WifiConfiguration config = new WifiConfiguration();
        try
        {
            config.SSID = ssid;
            Field stateField = WifiConfiguration.class.getDeclaredField("mWifiApProfile");
            stateField.setAccessible(true);
            Object obj = stateField.get(config);
            stateField.setAccessible(false);
            if (null != obj)
            {
                Field nameField = obj.getClass().getDeclaredField("SSID");
                nameField.setAccessible(true);
                nameField.set(obj, config.SSID);
                nameField.setAccessible(false);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        boolean result = false;
        try
        {
            Method method = this.wifi.wifiManager.getClass().getMethod("setWifiApEnabled", new Class[] { WifiConfiguration.class, Boolean.TYPE });
            method.setAccessible(true);
            result = ((Boolean)method.invoke(this.wifi.wifiManager, new Object[] { config, Boolean.valueOf(false) })).booleanValue();
            return result;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    public int getWifiApState() {
        // returned when the reflective call fails
        int ret = QlinkWifi.WIFI_AP_STATE_FAILED;
        try
        {
            Method method = this.wifi.wifiManager.getClass().getMethod("getWifiApState", new Class[0]);
            ret = ((Integer)method.invoke(this.wifi.wifiManager, new Object[0])).intValue();
            // Values above 10 are shifted down by 10, so 13 is returned as 3; values up to 10 pass
            // through.
            if (ret > 10) {
                ret -= 10;
            }
        }
        catch (Exception e)
        {
        }
        return ret;
    }

    /**
     * Reads the platform's access point configuration; when its SSID is null or empty, the nested
     * profile fields are copied in by readHtcConfiguration. Returns null when the platform returns
     * none or the call throws.
     */
    public WifiConfiguration getWifiApConfiguration() {
        WifiConfiguration standard = null;
        try
        {
            Method method = this.wifi.wifiManager.getClass().getMethod("getWifiApConfiguration", new Class[0]);
            method.setAccessible(true);
            standard = (WifiConfiguration)method.invoke(this.wifi.wifiManager, new Object[0]);
            if ((null != standard) && ((standard.SSID == null) || ((null != standard.SSID) && (standard.SSID.length() == 0)))) {
                standard = readHtcConfiguration(standard);
            }
            else if (null == standard) {
                QlinkAppUtil.Log.e("QlinkWifi", QlinkAppUtil.Log.USR, "getWifiApConfiguration config=null");
            }
        }catch (Exception e){
            e.printStackTrace();
            standard = null;
        }
        return standard;
    }

    /**
     * Scans network interfaces for one whose name contains wlan and returns its first non-loopback
     * IPv4 address with that interface's MAC, or null when none matches or enumeration fails.
     * Interfaces are visited in the order the platform lists them, so with several wlan interfaces
     * the first holding an IPv4 address wins.
     */
    public ApIpInfo getWifiApIpInfo() {
        try
        {
            //遍历本地网络设备列表
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                intf.getHardwareAddress();
                if ((intf.getName().contains("wlan"))) {
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); )
                    {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        // A 4-byte address is IPv4; IPv6 addresses on the same interface are
                        // skipped.
                        if ((!inetAddress.isLoopbackAddress()) && (4 == inetAddress.getAddress().length))
                        {
                            ApIpInfo info = new ApIpInfo(this);
                            info.ipAddress = QlinkNetworkUtil.stringToIntIP(inetAddress.getHostAddress());
                            byte[] hardwareAddress = intf.getHardwareAddress();
                            // macAddress stays null when the hardware address is missing or not 6
                            // bytes; the IP is still returned.
                            if ((null == hardwareAddress) || (6 != hardwareAddress.length)) {
                                QlinkAppUtil.Log.e("QlinkWifi", QlinkAppUtil.Log.USR, "getWifiApIpAddrInfo. get wifiap mac failed!");
                            } else {
                                StringBuffer sb = new StringBuffer();
                                for (int i = 0; i < hardwareAddress.length; i++) {
                                    // Masking with 0xFF keeps negative bytes positive; no zero
                                    // padding is added, so bytes 0x0A and 0xFF give a:ff.
                                    String str = Integer.toHexString(hardwareAddress[i] & 0xFF);
                                    if (i == 0){
                                        sb.append(str);
                                    }
                                    else{
                                        sb.append(":" + str);
                                    }
                                }
                                info.macAddress = sb.toString();
                            }
                            return info;
                        }
                    }
                }
            }
            return null;
        }
        catch (SocketException ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Describes the device's own access point only when station wifi is off. With the access point
     * enabled it returns its SSID, IP, MAC and netmask; while creation is pending it returns an
     * entry marked CREATINGAP with the requested SSID; otherwise, and whenever station wifi is on,
     * it returns null.
     */
    public QlinkNetworkInfo$WifiInfo getWifiInfo() {
        if (!this.wifi.wifiManager.isWifiEnabled()) {
            if (this.wifi.isWifiApEnabled()) {
                QlinkNetworkInfo$WifiInfo info = new QlinkNetworkInfo$WifiInfo();
                info.selfCreateWifiAp = true;
                info.enable = false;
                info.status = QlinkConstants.WifiStatus.DISENABLE;
                WifiConfiguration config = this.wifi.apController.getWifiApConfiguration();
                if (null != config) {
                    info.ssid = config.SSID;
                }
                // qlinkWifiAp marks whether the running access point is the one this manager
                // requested.
                if ((info.ssid != null) && (info.ssid.equalsIgnoreCase(this.ssid))) {
                    info.qlinkWifiAp = true;
                }
                ApIpInfo ApIpInfo = getWifiApIpInfo();
                if (null != ApIpInfo) {
                    info.ipInfo.ip = ApIpInfo.ipAddress;
                    info.wifiMac = ApIpInfo.macAddress;
                }
                // As host of the access point the device is its own gateway; the IP stays at its
                // default when getWifiApIpInfo returned null.
                info.ipInfo.gatewayIp = info.ipInfo.ip;

                DhcpInfo dhcp = this.wifi.wifiManager.getDhcpInfo();
                if (null != dhcp) {
                    info.ipInfo.mask = dhcp.netmask;
                } else {
                    QlinkAppUtil.Log.w("QlinkWifi", QlinkAppUtil.Log.USR, "ap getWifiInfo. dhcp=null");
                }
                return info;
            }
            if (STATE_START_WIFI_AP == this.state) {
                QlinkNetworkInfo$WifiInfo info = new QlinkNetworkInfo$WifiInfo();
                info.selfCreateWifiAp = true;
                info.qlinkWifiAp = true;
                info.enable = false;
                info.ssid = this.ssid;
                info.status = QlinkConstants.WifiStatus.CREATINGAP;
                return info;
            }
        }
        return null;
    }

    /**
     * Reacts only to a switch onto station wifi: a pending creation is reported as failed and an
     * enabled access point as disabled, both after stopAp. Other flags, and STATE_NONE, change
     * nothing.
     */
    public void onNetworkChanged(int flag) {
        switch (flag) {
            case QlinkConstants.NetWorkChangeType.NONE2WIFI:
            case QlinkConstants.NetWorkChangeType.MOBILE2WIFI:
                if (STATE_START_WIFI_AP == this.state)
                {
                    QlinkAppUtil.Log.e("QlinkWifi", QlinkAppUtil.Log.USR, "onCheckNetChanged create wifiap failled:" + this.ssid);
                    String tmpSsid = this.ssid;
                    stopAp();
                    if (this.wifi.callback != null)
                        this.wifi.callback.onCreateWifiApResult(false, tmpSsid, QlinkConstants.NetworkErrcode.CREATE_WIFIAP_EXCUTE_FAILED);
                }
                else if (STATE_WIFI_AP_ENABLED == this.state)
                {
                    QlinkAppUtil.Log.e("QlinkWifi", QlinkAppUtil.Log.USR, "onCheckNetChanged wifiap is closed:" + this.ssid);
                    String tmpSsid = this.ssid;
                    stopAp();
                    if (this.wifi.callback != null)
                        this.wifi.callback.onWifiApDisabled(tmpSsid);
                }
            default:
        }
    }

    //判断当前ap连通设备是否空闲
    public boolean isIdleTooLong() {
        boolean result = false;
        // Pending entries in the data center's message map always count as activity, whatever the
        // elapsed time.
        if (this.wifi.appInterface.getDataCenter().getMessageMap().size() != 0) {
            result = false;
        }
        else{
            // Example: 60 s gives 60000 ms; 0 falls back to 90000 ms, so with no messages and
            // lastScanTime more than 90 s old the state task closes the access point.
            long intervalMs = this.idleTimeoutSeconds * 1000;
            if (0L >= intervalMs) {
                intervalMs = 90000L;
            }
            if (System.currentTimeMillis() - this.wifi.lastScanTime > intervalMs) {
                QlinkAppUtil.Log.i("QlinkWifi", QlinkAppUtil.Log.USR, "isIdleTooLong. timeIntervalOfIdleClose:" + intervalMs + "(ms)");
                result = true;
            }
        }
        return result;
    }

    /**
     * Resets tracking to STATE_NONE and cancels both timers; it does not switch the radio off,
     * which closeAp and the idle path do first through disableWifiAp. Callers that report the SSID
     * read it before calling, since it is cleared here.
     */
    public void stopAp() {
        QlinkAppUtil.Log.i("QlinkWifi", QlinkAppUtil.Log.USR, "wifiap stop:" + this.ssid);
        if (STATE_NONE != this.state)
        {
            stopCreateTimer();
            stopStateTimer();
            setState(STATE_NONE);
        }
        // Also cleared in state none, where a first create that failed left them set.
        ssid = null;
        idleTimeoutSeconds = 0;
    }
}
