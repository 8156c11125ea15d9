/*
 * Builds the search screen and registers an engine listener, a network listener and a broadcast
 * receiver for the user's own avatar. It then asks for that avatar and runs the init runnable
 * behind the base screen's network and location checks. startSearch and clearSearch switch the
 * animation, the loading state and the flags that the handler and listeners share. Text reaches
 * the screen as handler messages through showMessage. onDestroy unregisters everything onCreate
 * registered, and it tells the engine to exit only when started has been set.
 */
package com.tencent.qlink.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.tencent.mobileqq.R;
import com.tencent.qlink.app.QlinkAppInterface;
import com.tencent.qlink.core.contactmgr.QlinkContactMgr;
import com.tencent.qlink.widget.QlinkContactsRelativeLayout;
import com.tencent.qlink.widget.QlinkSearchAnimRelativeLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import unnamed.AvatarLoadCallback;
import unnamed.AvatarReceiver;
import unnamed.ContactViewClickListener;
import unnamed.DiscoverDialogClickListener;
import unnamed.DiscoverDialogDismissListener;
import unnamed.DiscoverEnableRunnable;
import unnamed.DiscoverEngineListener;
import unnamed.DiscoverHandler;
import unnamed.DiscoverInitRunnable;
import unnamed.DiscoverNetworkListener;
import unnamed.DiscoverTipsClickListener;

/**
 * Finds the people nearby: a searching animation while the engine asks the server and the LAN,
 * each contact found shown around it (at most 10); tapping one opens the file browser for it.
 * The search ends after 10 minutes.
 */
public class QlinkDiscoverActivity extends QlinkLbsBaseActivity {
    public Handler handler = new DiscoverHandler(this);
    /**
     * Value per uin is an Integer whose meaning is set by the code that fills the map.
     */
    public Map<String, Integer> keyMap = new HashMap<String, Integer>();
    /** The contacts shown, by uin. */
    public Collection<String> contacts = keyMap.keySet();
    public QlinkAppInterface qlinkEngine;
    public Context context;
    public TextView tipsText;
    public TextView emptyTextView;
    public QlinkContactsRelativeLayout discoverAdapter;
    public boolean netPending;
    /**
     * Set outside this file; onDestroy calls the engine's onExit only when it is true.
     */
    public boolean started;
    public boolean soundEnabled = true;
    /**
     * startSearch sets this and clearSearch clears it. searchFinished is set only by
     * onSearchTimeout and cleared by the next startSearch.
     */
    public boolean searchStarted;
    public boolean searchFinished;
    public boolean loading;
    public boolean enabled;
    private QlinkSearchAnimRelativeLayout searchAnim;
    private DiscoverEngineListener engineListener;
    private DiscoverNetworkListener networkListener;
    private AvatarReceiver avatarReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qlink_discover);
        setTitle(R.string.qlink_discover_title);
        qlinkEngine = appInterface;
        context = this;
        tipsText = (TextView) findViewById(R.id.qlink_tips);
        emptyTextView = (TextView) findViewById(R.id.qlink_empty);
        searchAnim = (QlinkSearchAnimRelativeLayout) findViewById(R.id.qlink_search_anim);
        discoverAdapter = (QlinkContactsRelativeLayout) findViewById(R.id.qlink_contacts);
        discoverAdapter.setContactViewClickListener(new ContactViewClickListener(this));
        final DiscoverTipsClickListener tips = new DiscoverTipsClickListener(this);
        tipsText.setOnClickListener(v -> tips.onTipsClicked(v));
        engineListener = new DiscoverEngineListener(this);
        networkListener = new DiscoverNetworkListener(this);
        appInterface.getEngine().addListener(engineListener);
        appInterface.getNetwork().addListener(networkListener);
        // the user's own head, in the middle of the search, once the host has it
        avatarReceiver = new AvatarReceiver(appInterface.getCurrentUin(), new AvatarLoadCallback(this, searchAnim.getAvatarView()));
        // Paired with unregisterReceiver in onDestroy; unregistering a receiver that was never
        // registered would throw.
        registerReceiver(avatarReceiver, new IntentFilter(QlinkContactMgr.ACTION_RECEIVE_AVATAR_IMAGE));
        // The immutable singleton list is copied into a mutable ArrayList before it is handed
        // over.
        appInterface.getContactMgr().requestAvatars(new ArrayList<String>(Collections.singletonList(appInterface.getCurrentUin())));
        // Deferred through the network and location checks, so the init runnable may run later or
        // not at all.
        runWithLbs(new DiscoverInitRunnable(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        handler.postDelayed(new DiscoverEnableRunnable(this), 500);
    }

    @Override
    public void onPause() {
        // Cleared on every pause; onResume only posts a runnable 500 ms later rather than setting
        // anything directly.
        enabled = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(avatarReceiver);
        appInterface.getEngine().removeListener(engineListener);
        appInterface.getNetwork().removeListener(networkListener);
        // Stopped here as well, since a search still running when the screen closes has not been
        // through clearSearch.
        searchAnim.stopLights();
        if (started) {
            appInterface.getEngine().onExit();
        }
        super.onDestroy();
    }

    public void startSearch() {
        searchStarted = true;
        searchFinished = false;
        loading = true;
        emptyTextView.setVisibility(View.GONE);
        searchAnim.startLights();
        // Message 8 is sent only after the flags, the empty text and the lights are set, so its
        // handler sees the search as started.
        startLoading();
        handler.sendEmptyMessage(8);
    }

    public void showSearching() {
        // Sent as message 5 with no delay, the same what that showNoNetwork uses with the
        // network-off text.
        showMessage(5, getString(R.string.qlink_searching), 0);
        searchAnim.restartLights();
    }

    public void showNoNetwork() {
        showMessage(5, getString(R.string.qlink_network_off), 0);
    }

    public void clearSearch() {
        searchAnim.stopLights();
        // searchFinished is left as it is; onSearchTimeout sets it after clearing.
        stopLoading();
        loading = false;
        searchStarted = false;
    }

    public void onSearchTimeout() {
        clearSearch();
        searchFinished = true;
        // Both the OK button and dismissal have listeners, so closing the notice either way
        // reaches this activity.
        new AlertDialog.Builder(this).setMessage(R.string.qlink_search_timeout)
                .setPositiveButton(R.string.qlink_ok, new DiscoverDialogClickListener(this))
                .setOnDismissListener(new DiscoverDialogDismissListener(this)).show();
    }

    /** The search-ended notice closes the screen. */
    public void onDialogClosed() {
        // Guards against calling finish twice when both the button and the dismissal lead here.
        if (!isFinishing()) {
            finish();
        }
    }

    /** Shows text as message what after delay ms. */
    public void showMessage(int what, String text, long delay) {
        // obtainMessage stores text as the message's obj. For example, showSearching queues what 5
        // with the searching string and delay 0, which is delivered on the handler's next turn
        // rather than inline.
        handler.sendMessageDelayed(handler.obtainMessage(what, text), delay);
    }
}
