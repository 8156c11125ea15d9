/*
 * Base activity that ties each screen's lifetime to shared app resources. In onCreate it sets up
 * skin processing and takes the app runtime as a QlinkAppInterface. It also acquires a keep lock
 * named after the concrete class and registers a finish receiver for a package-specific exit
 * broadcast. Shake detection starts too if a stored preference enables it. onDestroy undoes the
 * skin, receiver and lock setup. onResume records the instance in static fields and stores its
 * class name in the "screen_shot" preferences. The start-activity overrides swallow launch
 * exceptions and pass a back-button label to the started screen.
 */
package com.tencent.qlink.activity.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;

import com.tencent.common.app.BaseApplicationImpl;
import com.tencent.mobileqq.app.ScreenShot;
import com.tencent.mobileqq.app.ShakeListener;
import com.tencent.mobileqq.pluginsdk.BasePluginActivity;
import com.tencent.qlink.app.QlinkAppInterface;
import com.tencent.qlink.app.QlinkLiveManager$KeepLock;
import com.tencent.theme.SkinnableActivityProcesser;

import unnamed.FinishActivityReceiver;
import unnamed.ShakeSensorListener;
import unnamed.RegisterShakeListenerTask;

public abstract class QlinkBaseActivity extends BasePluginActivity implements SkinnableActivityProcesser.Callback {

    private final String activityName = this.getClass().getSimpleName();
    /**
     * Set to the resumed instance in onResume and by startShakeListener, and cleared by
     * stopShakeListener.
     */
    public static QlinkBaseActivity topActivity;
    /**
     * Only onResume assigns this, so it holds the most recently resumed instance.
     */
    public static QlinkBaseActivity sTopActivity;

    /**
     * False from onResume until the next onPause.
     */
    public boolean paused;
    private SkinnableActivityProcesser skinProcesser;
    public QlinkAppInterface appInterface;
    /**
     * Acquired in onCreate and released in onDestroy, so each created instance holds exactly one
     * lock while alive.
     */
    private QlinkLiveManager$KeepLock keepLock = null;
    public ScreenShot screenShot;
    private static boolean snapChecked = false;

    /**
     * Registered in onCreate and unregistered in onDestroy. The two calls must stay paired or
     * unregisterReceiver throws.
     */
    private BroadcastReceiver receiver = new FinishActivityReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        skinProcesser = new SkinnableActivityProcesser(this, this);

        // The next line dereferences appInterface, so the runtime is expected to be a
        // QlinkAppInterface.
        if (getAppRuntime() instanceof QlinkAppInterface) {
            appInterface = (QlinkAppInterface) getAppRuntime();
        }
        keepLock = appInterface.getLiveManager().createKeepLock(this.getClass().getSimpleName());
        keepLock.acquire();
        // The action ends with this app's package name, so only exit broadcasts aimed at this
        // package finish the activity.
        registerReceiver(receiver, new IntentFilter("mqq.intent.action.EXIT_" + getPackageName()));
        initShake();
    }

    /**
     * 初始化Shake
     */
    private void initShake() {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        // Reads the app's default preferences file. Above API 10 it uses MODE_MULTI_PROCESS so
        // values written by another process are seen.
        SharedPreferences pref = getSharedPreferences(BaseApplicationImpl.getContext().getPackageName() + "_preferences",
                currentapiVersion > 10 ? MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
        // Shake detection starts only when this stored flag is true, and defaults to off when the
        // key is missing.
        if (pref.getBoolean(getString(2131495785), false)) {
            startShakeListener();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        topActivity = this;
        sTopActivity = this;
        paused = false;

        // commit() writes synchronously, so the name is stored before onResume returns.
        getSharedPreferences("screen_shot", Context.MODE_PRIVATE).edit().putString("currentactivity", this.getClass().getName()).commit();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Released on both pause and stop. releaseScreenShot nulls the field, so the second call
        // does nothing.
        releaseScreenShot();
        paused = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        releaseScreenShot();
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    @Override
    public void IOnSaveInstanceState(Bundle outState) {
        super.IOnSaveInstanceState(outState);
        this.onSaveInstanceState(outState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void IOnRestoreInstanceState(Bundle savedInstanceState) {
        super.IOnRestoreInstanceState(savedInstanceState);
        onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onDestroy() {
        if (skinProcesser != null)
            skinProcesser.destory();
        unregisterReceiver(receiver);
        keepLock.release();

        super.onDestroy();
    }


    private void releaseScreenShot() {
        if (screenShot != null) {
            screenShot.release();
            screenShot = null;
        }
    }

    /**
     * True when the intent has no explicit component or targets another package. Example: an
     * intent for a class in this app's own package gives false.
     */
    public static boolean isMoveTaskToBack(Intent intent) {
        return intent.getComponent() == null
                || !intent.getComponent().getPackageName()
                .equals(BaseApplicationImpl.getContext().getPackageName());
    }

    public Activity getActivity() {
        return this;
    }

    /**
     * Launch exceptions are printed and swallowed, so callers get no signal that the start failed.
     */
    @Override
    public void startActivity(Intent intent) {
        try {
            super.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        try {
            super.startActivity(intent, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // For in-app targets, FLAG_ACTIVITY_NO_USER_ACTION stops onUserLeaveHint from firing on
        // this activity.
        if (!isMoveTaskToBack(intent)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        }
        // QlinkTitleBarActivity.applyLeftViewText reads this extra to label the new screen's back
        // button.
        intent.putExtra("leftViewText", getLeftViewText());
        try {
            super.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取显示在导航栏左侧的文字。可由子类覆盖。
     */
    protected String getLeftViewText() {
        return getString(2131495866);
    }

    /**
     * 摇一摇
     */
    public static final ShakeListener shakeListener = new ShakeSensorListener();

    /**
     * Registration runs on a new thread through RegisterShakeListenerTask, so it may finish after
     * this method returns.
     */
    public void startShakeListener() {
        new Thread(new RegisterShakeListenerTask(this)).start();
        topActivity = this;
    }

    /**
     * Unregisters the static listener shared by all instances, so it stops shake handling for
     * every screen.
     */
    public void stopShakeListener() {
        SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sm.unregisterListener(shakeListener);
        topActivity = null;
    }

}
