/*
 * Chains three checks in a fixed order: network, the feature go-ahead, then a location provider.
 * The first one missing shows its own dialog and stops there. Each dialog is built by buildDialog
 * with a message, an OK button and a cancel button. The pending action is handed to that dialog's
 * OK listener or dismiss listener, and the static helpers let those outside listeners query the
 * go-ahead or rerun the whole chain.
 */
package com.tencent.qlink.activity;

import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mobileqq.utils.NetworkUtil;
import com.tencent.mobileqq.widget.QQToast;
import com.tencent.mobileqq.R;
import com.tencent.qlink.activity.base.QlinkTitleBarActivity;

import unnamed.ConfirmRetryClickListener;
import unnamed.DismissPrimaryDialogClickListener;
import unnamed.DismissSecondaryDialogClickListener;
import unnamed.DismissTertiaryDialogClickListener;
import unnamed.LocationSettingsClickListener;
import unnamed.ResumeAfterDismissListener;
import unnamed.RetryNetworkClickListener;
import unnamed.RunOnDismissListener;

/**
 * A screen that finds people nearby: before it searches it needs the network (primary dialog),
 * the user's go-ahead to use the location (secondary) and the location on (tertiary).
 */
public class QlinkLbsBaseActivity extends QlinkTitleBarActivity {
    /**
     * Each holds the last dialog of its kind that runWithLbs built; a single call shows at most
     * one of the three.
     */
    public Dialog primaryDialog;
    public Dialog secondaryDialog;
    public Dialog tertiaryDialog;

    /** Runs action now, or once the dialog that asks for what is missing is answered. */
    protected void runWithLbs(Runnable action) {
        // Network is checked first, so a missing go-ahead or location is reported only once the
        // network is up.
        if (!NetworkUtil.isNetSupport(this)) {
            // The action goes only to the retry button; no dismiss listener is set on this dialog.
            primaryDialog = buildDialog(R.string.qlink_network_off, R.string.qlink_retry,
                    new RetryNetworkClickListener(this, action), new DismissPrimaryDialogClickListener(this));
            primaryDialog.show();
        } else if (!appInterface.isFeatureEnabled()) {
            secondaryDialog = buildDialog(R.string.qlink_lbs_confirm, R.string.qlink_ok,
                    new ConfirmRetryClickListener(this), new DismissSecondaryDialogClickListener(this));
            // Unlike the primary dialog, the action is tied to dismissal here, so closing the
            // dialog continues the chain.
            secondaryDialog.setOnDismissListener(new ResumeAfterDismissListener(this, action));
            secondaryDialog.show();
        } else if (!isLocationOn()) {
            tertiaryDialog = buildDialog(R.string.qlink_location_off, R.string.qlink_settings,
                    new LocationSettingsClickListener(this), new DismissTertiaryDialogClickListener(this));
            // The action rides on dismissal again, after the user has been offered the location
            // settings.
            tertiaryDialog.setOnDismissListener(new RunOnDismissListener(this, action));
            tertiaryDialog.show();
        } else {
            // With every check passed, the action runs synchronously on the calling thread.
            action.run();
        }
    }

    /** Without the user's go-ahead, closing the question leaves the screen. */
    public static boolean isDismissAllowed(QlinkLbsBaseActivity activity) {
        // Reads the same flag as the second check in runWithLbs.
        return activity.appInterface.isFeatureEnabled();
    }

    /** With the go-ahead, the location is checked next. */
    public static void runPendingAction(QlinkLbsBaseActivity activity, Runnable action) {
        // Restarts from the network check rather than skipping ahead, so a network lost in the
        // meantime brings the primary dialog back.
        activity.runWithLbs(action);
    }

    public void showToast(int type, int resId) {
        QQToast.makeText(this, type, resId, 0).show(0);
    }

    private boolean isLocationOn() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Either provider counts: with GPS off but network location on, this returns true.
        return lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * The buttons do not close the dialog themselves; any dismissal is up to the listeners passed
     * in. The cancel label is always qlink_cancel.
     */
    private Dialog buildDialog(int message, int ok, View.OnClickListener onOk, View.OnClickListener onCancel) {
        Dialog dialog = new Dialog(this);
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText(message);
        box.addView(text);
        Button okButton = new Button(this);
        okButton.setText(ok);
        okButton.setOnClickListener(onOk);
        box.addView(okButton);
        Button cancelButton = new Button(this);
        cancelButton.setText(R.string.qlink_cancel);
        cancelButton.setOnClickListener(onCancel);
        box.addView(cancelButton);
        dialog.setContentView(box);
        return dialog;
    }
}
