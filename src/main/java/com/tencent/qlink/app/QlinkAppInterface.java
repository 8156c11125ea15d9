/*
 * Acts as the per-process application interface for the link feature. The constructor publishes
 * the instance in the static APP field and runs the startup steps. onCreate then registers a
 * network listener and two broadcast receivers and builds the data, network, signal, contact,
 * message and file-transfer managers. Only after that does it initialise the engine and start the
 * keep-alive manager. Most managers are created lazily under one shared lock, so each getter hands
 * back a single instance. isLegalBroadcast and checkProcessAllowed check process-exit broadcasts
 * using a minute-scoped MD5 token and a process-name list, and scheduleExit posts a delayed
 * KillProcessTask.
 */
package com.tencent.qlink.app;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.Time;

import com.tencent.common.app.AppInterface;
import com.tencent.common.app.BaseApplicationImpl;
import com.tencent.common.config.AppSetting;
import com.tencent.mobileqq.app.AppConstants;
import com.tencent.mobileqq.app.ThreadManager;
import com.tencent.mobileqq.filemanager.util.PrivacyInfoUtil;
import com.tencent.mobileqq.msf.sdk.AppNetConnInfo;
import com.tencent.mobileqq.msf.sdk.handler.INetInfoHandler;
import com.tencent.mobileqq.persistence.EntityManagerFactory;
import com.tencent.mobileqq.startup.director.StartupDirector;
import com.tencent.mobileqq.startup.step.Step;
import com.tencent.mobileqq.utils.TimeFormatterUtils;
import com.tencent.qlink.core.contactmgr.QlinkContactMgr;
import com.tencent.qlink.core.messagemgr.QlinkFileTransCenter;
import com.tencent.qlink.core.messagemgr.QlinkMessageMgr;
import com.tencent.qlink.core.network.QlinkNetwork;
import com.tencent.qlink.core.signalmgr.QlinkSignalMgr;
import com.tencent.qlink.data.QlinkDataCenter;
import com.tencent.qlink.engine.QlinkEngine;
import com.tencent.qlink.external.QlinkJniProxy;
import com.tencent.qlink.service.QlinkProxyForQQ;
import com.tencent.qphone.base.util.BaseApplication;
import com.tencent.qphone.base.util.MD5;
import com.tencent.qphone.base.util.QLog;

import java.util.ArrayList;

import unnamed.NetInfoChangeHandler;
import unnamed.KillProcessTask;
import unnamed.ProcessExitReceiver;
import unnamed.AccountChangeReceiver;

public class QlinkAppInterface extends AppInterface
{
    private static final String TAG = "QlinkAppInterface";

    private static final String ACTION_PROCESS_EXIT = "com.tencent.process.exit";

    /**
     * Set by the constructor to the most recently built instance; it stays null until one is
     * constructed.
     */
    public static QlinkAppInterface APP;

    /**
     * Guards lazy creation in every synchronized getter, so two threads making a first call at the
     * same moment still share one instance.
     */
    private Object lock = new Object();

    private QlinkJniProxy jniProxy = null;

    private PrivacyInfoUtil privacyInfoUtil = null;

    private QlinkDataCenter dataCenter;

    private QlinkContactMgr contactMgr;

    private QlinkMessageMgr messageMgr;

    private QlinkNetwork network;

    private QlinkSignalMgr signalMgr;

    private QlinkFileTransCenter fileTransCenter;

    private QlinkEngine engine = null;

    private QlinkLiveManager liveManager = null;

    /**
     * These listeners are built during field initialisation, after the superclass constructor and
     * before runStartupSteps, but they are only registered in onCreate.
     */
    private INetInfoHandler netInfoHandler = new NetInfoChangeHandler(this);

    private BroadcastReceiver processExitReceiver = new ProcessExitReceiver(this);
    private BroadcastReceiver accountReceiver = new AccountChangeReceiver(this);

    // Lets the process exit receiver check whether the broadcast targets this process.
    public static boolean checkProcessAllowed(QlinkAppInterface appInterface, ArrayList processList) {
        return appInterface.isInAllowedProcess(processList);
    }

    public QlinkAppInterface(BaseApplicationImpl app, String uin) {
        super(app, uin);
        // APP is published before the startup steps run, so it is already set while they execute.
        APP = this;

        runStartupSteps();
    }

    private static final int[] STEPS_APPLICATION_ONCREATE = { 1, 8, 2, 7, 14 };

    public QlinkJniProxy getJniProxy()
    {
        // Built on first call from the application context and reused on every later call.
        if (this.jniProxy == null) {
            this.jniProxy = new QlinkJniProxy(getApplication().getApplicationContext());
        }
        return this.jniProxy;
    }

    public PrivacyInfoUtil getPrivacyInfoUtil() {
        synchronized (this.lock) {
            if (this.privacyInfoUtil == null) {
                this.privacyInfoUtil = new PrivacyInfoUtil();
            }
            return this.privacyInfoUtil;
        }
    }

    public QlinkEngine getEngine()
    {
        synchronized (this.lock) {
            if (this.engine == null) {
                this.engine = new QlinkEngine(this);
            }
            return this.engine;
        }
    }

    public QlinkLiveManager getLiveManager() {
        synchronized (this.lock) {
            if (this.liveManager == null) {
                this.liveManager = new QlinkLiveManager(this);
            }
            return this.liveManager;
        }
    }

    public QlinkDataCenter getDataCenter() {
        synchronized (this.lock) {
            if (this.dataCenter == null) {
                this.dataCenter = new QlinkDataCenter(this);
            }
            return this.dataCenter;
        }
    }

    public QlinkContactMgr getContactMgr() {
        synchronized (this.lock) {
            if (this.contactMgr == null) {
                this.contactMgr = new QlinkContactMgr(this);
            }
            return this.contactMgr;
        }
    }

    public QlinkMessageMgr getMessageMgr() {
        synchronized (this.lock) {
            if (this.messageMgr == null) {
                this.messageMgr = new QlinkMessageMgr(this);
            }
            return this.messageMgr;
        }
    }

    public QlinkSignalMgr getSignalMgr() {
        synchronized (this.lock) {
            if (this.signalMgr == null) {
                this.signalMgr = new QlinkSignalMgr(this);
            }
            return this.signalMgr;
        }
    }

    public QlinkNetwork getNetwork() {
        synchronized (this.lock) {
            if (this.network == null) {
                this.network = new QlinkNetwork(this);
            }
            return this.network;
        }
    }

    public QlinkFileTransCenter getFileTransCenter() {
        synchronized (this.lock) {
            if (this.fileTransCenter == null) {
                this.fileTransCenter = new QlinkFileTransCenter(this);
            }
            return this.fileTransCenter;
        }
    }

    public int getAppId() {
        return AppSetting.APP_ID;
    }

    private void runStartupSteps() {
        Step.createStep(11, new StartupDirector(), STEPS_APPLICATION_ONCREATE).step();
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);

        // Registered against the application, so network changes reach netInfoHandler from now on.
        AppNetConnInfo.registerConnectionChangeReceiver(getApplication(), this.netInfoHandler);
        TimeFormatterUtils.init();

        // Both receivers are registered before any manager is built, so account and exit
        // broadcasts sent during setup are already delivered.
        registerAccountReceiver();
        registerProcessExitReceiver();

        // These getters are called only to build each manager now, in this fixed order, rather
        // than on first use; the proxy context, engine init and live manager follow them.
        getDataCenter();

        getNetwork();

        getSignalMgr();

        getContactMgr();

        getMessageMgr();

        getFileTransCenter();

        QlinkProxyForQQ.getInstance().setContext(getAppContext().getApplicationContext());

        getEngine().onAppInit();

        // Starting the live manager arms its 60-second release timer at once; it is cancelled only
        // when a keep lock is newly registered.
        getLiveManager().start();
    }

    public String getCurrentUin()
    {
        return getAccount();
    }

    /**
     * Looks up the nickName property key with the uin appended. A null uin returns null, and a
     * missing or empty stored value falls back to the uin itself, so uin "123" with nothing stored
     * returns "123".
     */
    public String getNickName(String uin) {
        String nickName = uin;

        if (uin != null) {
            String localNickName = getApplication().getProperty(AppConstants.PropertiesKey.nickName.toString() + uin);
            if ((localNickName != null) && (localNickName.length() != 0)) {
                nickName = localNickName;
            }

        }

        return nickName;
    }

    public EntityManagerFactory getEntityManagerFactory(String uin)
    {
        // Returns null for every uin, so callers get no factory from this interface.
        return null;
    }

    public BaseApplication getAppContext() {
        return this.application;
    }

    // Token built from the exit action, the current (or previous) minute and the target process list.
    private static String getLocalVerify(ArrayList processList, boolean lastminute) {
        // Appends the exit action, then year, month (Time counts months from 0, hence the +1),
        // day, hour and minute with no separators, then the list's toString or "null". It returns
        // MD5(MD5(s) + s) of that string s.
        Time now = new Time();
        now.setToNow();
        StringBuilder sb = new StringBuilder();
        sb.append(ACTION_PROCESS_EXIT);
        sb.append(now.year).append(now.month + 1).append(now.monthDay);
        sb.append(now.hour);
        // With lastminute set, the appended minute is one lower, which reproduces a token made
        // during the previous minute.
        if (lastminute)
            sb.append(now.minute - 1);
        else {
            sb.append(now.minute);
        }
        sb.append(processList == null ? "null" : processList.toString());

        String appAccess = MD5.toMD5(MD5.toMD5(sb.toString()) + sb.toString());

        return appAccess;
    }

    /**
     * Accepts a token only if it equals the one computed now for the same process list, or the one
     * for the previous minute. A sender that hashed at minute 5 is still accepted by a check at
     * minute 6 but not at minute 7; a null or empty token is always rejected.
     */
    public static boolean isLegalBroadcast(String appAccess, ArrayList processList) {
        boolean result = false;

        if ((appAccess != null) && (appAccess.length() != 0)) {
            String localVerify = getLocalVerify(processList, false);

            if (appAccess.equals(localVerify)) {
                result = true;
            } else {
                localVerify = getLocalVerify(processList, true);

                if (appAccess.equals(localVerify)) {
                    result = true;
                } else {
                    result = false;
                }

            }

        } else {
            result = false;
        }

        return result;
    }

    /**
     * A null or empty list targets every process, so the result is true; otherwise the current
     * process name must appear in the list.
     */
    private boolean isInAllowedProcess(ArrayList processList)
    {
        if ((processList != null) && (processList.size() != 0)) {
            String currentProcessName = getApplication().getProcessName();
            return processList.contains(currentProcessName);
        }
        return true;
    }

    /**
     * Unregisters only the account receiver, swallowing the exception unregisterReceiver throws if
     * it is not registered. It then posts KillProcessTask on the sub-thread handler to run 900 ms
     * later, and the process-exit receiver stays registered.
     */
    public void scheduleExit() {
        try {
            this.application.unregisterReceiver(this.accountReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ThreadManager.getSubThreadHandler().postDelayed(new KillProcessTask(this), 900L);
    }

    private void registerProcessExitReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_PROCESS_EXIT);
        this.application.registerReceiver(this.processExitReceiver, filter);
    }

    private void registerAccountReceiver() {
        QLog.d("QlinkAppInterface", QLog.CLR, "regist QQ Account Receiver");
        IntentFilter filter = new IntentFilter();
        filter.addAction("mqq.intent.action.ACCOUNT_KICKED");
        // The exit action carries this application's package name, so it matches only exits
        // addressed to this package.
        filter.addAction("mqq.intent.action.EXIT_" + this.application.getPackageName());
        filter.addAction("mqq.intent.action.ACCOUNT_CHANGED");
        filter.addAction("mqq.intent.action.ACCOUNT_EXPIRED");
        filter.addAction("mqq.intent.action.LOGOUT");
        filter.addAction("mqq.intent.action.LOGIN");
        this.application.registerReceiver(this.accountReceiver, filter);
    }

    SharedPreferences prefs = null;

    public final boolean isFeatureEnabled()
    {
        // The key is a string resource followed by the current account, so each account has its
        // own flag, and it reads false until set.
        return getPrefs().getBoolean(getAppContext().getString(2131495787) + getCurrentUin(), false);
    }

    public void setFeatureEnabled(boolean val)
    {
        // commit writes synchronously, so an isFeatureEnabled call right after sees the new value.
        getPrefs().edit().putBoolean(getAppContext().getString(2131495787) + getCurrentUin(), val).commit();
    }

    /**
     * Caches the default shared preferences on first use; both feature-flag methods read through
     * it.
     */
    private SharedPreferences getPrefs() {
        if (this.prefs == null) {
            this.prefs = PreferenceManager.getDefaultSharedPreferences(getAppContext());
        }
        return this.prefs;
    }
}
