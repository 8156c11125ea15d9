/*
 * Reads the contact's uin and nick from the "string_bundle" extra and listens to the engine. Once
 * the base screen's network and location checks pass, it queues message 1 on its handler and asks
 * the engine to judge the contact. The handler and listeners are built with this activity.
 * dismissWaiting, showFailure and showTips only change views, and showFailure also sends message
 * 4. onDestroy undoes what onCreate registered.
 */
package com.tencent.qlink.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.tencent.mobileqq.R;
import com.tencent.qlink.app.QlinkAppInterface;

import unnamed.AdjudicationEnableRunnable;
import unnamed.AdjudicationEngineListener;
import unnamed.AdjudicationHandler;
import unnamed.AdjudicationTipsClickListener;

/**
 * Asks the engine whether the chat's contact ("string_uin") is nearby and how to reach them; a
 * match opens the file browser for the contact, anything else is told to the user. A judge gets
 * 90 seconds.
 */
public class QlinkAdjudicationActivity extends QlinkLbsBaseActivity {
    public Handler handler = new AdjudicationHandler(this);
    public String buddyUin;
    public TextView statusText;
    public QlinkAppInterface qlinkEngine;
    public boolean judgeEnabled;
    private View waiting;
    private TextView tipsText;
    private AdjudicationEngineListener engineListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qlink_adjudication);
        // The starting intent must carry this bundle, because the uin read from it is what the
        // judge request sends.
        Bundle bundle = getIntent().getBundleExtra("string_bundle");
        buddyUin = bundle.getString("string_uin");
        // The title falls back to the uin when no nick is given.
        setTitle(bundle.getString("string_nick") != null ? bundle.getString("string_nick") : buddyUin);
        qlinkEngine = appInterface;
        statusText = (TextView) findViewById(R.id.qlink_status);
        waiting = findViewById(R.id.qlink_waiting);
        tipsText = (TextView) findViewById(R.id.qlink_tips);
        final AdjudicationTipsClickListener tips = new AdjudicationTipsClickListener(this);
        tipsText.setOnClickListener(v -> tips.onTipsClicked(v));
        engineListener = new AdjudicationEngineListener(this);
        // Registered before the request is made, so a reply to it can reach the listener; it is
        // removed again in onDestroy.
        appInterface.getEngine().addListener(engineListener);
        runWithLbs(() -> {
            // Queued just before the request, so message 1 arrives 90000 ms later whether or not a
            // reply came.
            handler.sendEmptyMessageDelayed(1, 90000);
            appInterface.getEngine().applyJudgeContact(buddyUin);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        handler.postDelayed(new AdjudicationEnableRunnable(this), 500);
    }

    @Override
    public void onDestroy() {
        // A null token clears every pending message and runnable here, including the timeout and
        // the runnable posted on resume.
        handler.removeCallbacksAndMessages(null);
        appInterface.getEngine().removeListener(engineListener);
        super.onDestroy();
    }

    public void dismissWaiting() {
        waiting.setVisibility(View.GONE);
    }

    public void showFailure() {
        statusText.setText(R.string.qlink_adjudication_failed);
        handler.sendEmptyMessage(4);
    }

    /** The tips bar leads to the settings. */
    public void showTips() {
        tipsText.setVisibility(View.VISIBLE);
    }
}
