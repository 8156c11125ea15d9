/*
 * Gives screens a custom title bar with a back button, a title, right-hand buttons and a loading
 * spinner. Each setContentView variant requests its window feature before setting the content, as
 * Android requires. The title-bar variants then install the title layout and call initTitleBar to
 * look up and cache those views. The back label comes from the "leftViewText" extra, which the
 * base class's startActivityForResult fills from the caller's getLeftViewText. Here that returns
 * the caller's title, so a new screen's back button shows the previous screen's title.
 */
package com.tencent.qlink.activity.base;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mobileqq.R;
import com.tencent.mobileqq.widget.BounceScrollView;

import java.lang.reflect.Method;

import unnamed.TitleBarBackClickListener;

public class QlinkTitleBarActivity extends QlinkBaseActivity {
    /**
     * Same value as View.LAYER_TYPE_SOFTWARE. It is passed through reflection so the code also
     * runs where that constant does not exist.
     */
    public static final int LAYER_TYPE_SOFTWARE = 1;
    /**
     * Set in each setContentView path and used in addRightAltButton to turn the margin into
     * pixels.
     */
    protected float density;

    protected ViewGroup rootLayout;
    protected TextView titleText;
    protected TextView leftButton;
    protected ImageView rightImage;
    protected TextView rightButton;
    protected TextView rightAltButton;
    protected View.OnClickListener defaultBackListener = new TitleBarBackClickListener(this);
    /**
     * True after addRightAltButton and false after setRightButton. switchRightButton acts only
     * while it is true.
     */
    private boolean rightAltShown;
    /**
     * Non-null only while the title spinner runs. The saved drawables and padding are what
     * stopLoading restores.
     */
    private Drawable loadingDrawable;
    private Drawable[] compoundDrawables;
    private int compoundDrawablePadding;

    @Override
    public void setContentView(int layoutResId) {
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.setContentView(layoutResId);
        // Installs the title layout in the custom title area. This works only after the feature
        // was requested and the content set.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, 2130903876);

        density = getResources().getDisplayMetrics().density;

        Intent i = getIntent();
        initTitleBar(i);
    }

    /**
     * With addTitleBar false, initTitleBar is skipped, so the title views stay null and setTitle
     * and getTitleText do nothing.
     */
    public void setContentViewWithTitleBar(View view, boolean addTitleBar) {
        density = getResources().getDisplayMetrics().density;
        if (addTitleBar) {
            requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
            super.setContentView(view);
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, 2130903226);

            Intent i = getIntent();
            initTitleBar(i);
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.setContentView(view);
        }
    }

    @Override
    public void setContentView(View view) {
        setContentViewWithTitleBar(view, true);
    }

    public void setContentViewNoBackground(int layoutResId) {
        // Goes through the title-bar setContentView, then drops the window background drawable.
        setContentView(layoutResId);
        // 移除窗口背景
        getWindow().setBackgroundDrawable(null);
    }

    /**
     * No window title is requested, but initTitleBar still runs. The layout must contain the title
     * bar views, because initLeftButton calls a method on the button it finds.
     */
    public void setContentViewNoTitleBar(int layoutResId) {
        density = getResources().getDisplayMetrics().density;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(layoutResId);
        Intent i = getIntent();
        initTitleBar(i);
    }

    public View inflateIntoScrollView(int layoutResId) {
        // Wraps the inflated layout in a BounceScrollView set with a title bar, and returns the
        // inner view rather than the scroll view.
        BounceScrollView scrollView = (BounceScrollView) View.inflate(this, 2130903148, null);
        final View view = View.inflate(this, layoutResId, null);
        scrollView.addView(view);
        setContentView(scrollView);
        return view;
    }

    /**
     * The content foreground is set on every call, but the leftButton check makes the view lookups
     * and listener setup run only once.
     */
    private void initTitleBar(Intent i) {
        FrameLayout content = (FrameLayout) findViewById(android.R.id.content);
        content.setForeground(getResources().getDrawable(2130840808));

        if (leftButton == null) {
            rootLayout = (ViewGroup) findViewById(R.id.common_title_bar_root);
            setLayerType(rootLayout);
            initLeftButton();
            initTitleText();
            initRightButtons();
            applyLeftViewText(i);
        }
    }

    @Override
    public void setTitle(CharSequence text) {
        // Without a title view neither the bar nor the window title changes.
        if (titleText != null && titleText instanceof TextView) {
            titleText.setText(text);
            super.setTitle(text);
        }
    }

    /**
     * 设置标题栏和 window 的标题。
     */
    public void setTitleAndWindowTitle(CharSequence titleResId, String windowTitle) {
        if (titleText != null && titleText instanceof TextView) {
            titleText.setText(titleResId);
            super.setTitle(windowTitle);
        }
    }

    public String getTitleText() {
        String result = null;
        if (titleText != null && titleText instanceof TextView) {
            CharSequence text = titleText.getText();
            result = text != null ? text.toString() : null;
        }
        return result;
    }

    /**
     * Read from a fixed dimension resource, not measured from the view.
     */
    public int getTitleBarHeight() {
        return getResources().getDimensionPixelSize(2131427368);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getString(titleId));
    }

    protected View initLeftButton() {
        leftButton = (TextView) findViewById(R.id.btn_left);
        leftButton.setOnClickListener(defaultBackListener);
        setLayerType(leftButton);
        return leftButton;
    }

    private void applyLeftViewText(Intent i) {
        // With no extras the layout's own text is kept. With extras but no "leftViewText" key, the
        // default label is used.
        if (leftButton != null && leftButton instanceof TextView) {
            if (i == null || i.getExtras() == null)
                return;

            String buttonText = i.getExtras().getString("leftViewText");
            if (buttonText == null) {
                buttonText = getString(2131495866);
            }
            leftButton.setText(buttonText);
        }
    }

    protected void setLeftButtonTextRes(int textResID) {
        if (leftButton != null && leftButton instanceof TextView) {
            String buttonText = getString(textResID);
            // An empty resource string falls back to the default label.
            if (buttonText == null || "".equals(buttonText)) {
                buttonText = getString(2131495866);
            }
            leftButton.setText(buttonText);
        }
    }

    public boolean onBackClick() {
        finish();
        return false;
    }

    protected View initTitleText() {
        titleText = (TextView) findViewById(R.id.title_text);
        return titleText;
    }

    protected View initRightButtons() {
        rightButton = (TextView) findViewById(R.id.btn_right);
        rightImage = (ImageView) findViewById(R.id.right_img);
        setLayerType(rightButton);
        setLayerType(rightImage);
        return rightButton;
    }

    /**
     * Hides the original button and points leftButton at btn_left2, so later uses of leftButton
     * affect the second button. A null listener gets the default back behaviour.
     */
    protected void setLeftButton(int resId, View.OnClickListener listener) {
        leftButton.setVisibility(View.GONE);
        leftButton = (TextView) findViewById(R.id.btn_left2);
        setLayerType(leftButton);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setText(resId);
        if (listener == null)
            leftButton.setOnClickListener(defaultBackListener);
        else
            leftButton.setOnClickListener(listener);
    }

    /**
     * Shows the main right button disabled with the same text, plus a hidden alt copy that
     * switchRightButton swaps in. The alt copy is aligned right and centered vertically. Its
     * margin is 5 × 1.6 × density, e.g. 16 px at density 2.0.
     */
    protected void addRightAltButton(int resId, View.OnClickListener listener) {
        rightAltShown = true;
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(resId);
        rightButton.setEnabled(false);
        rightAltButton = (TextView) getLayoutInflater().inflate(2130903229, null);
        setLayerType(rightAltButton);
        rightAltButton.setText(resId);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
        params.addRule(RelativeLayout.CENTER_VERTICAL, 1);
        params.rightMargin = (int) (5 * 1.6f * density);
        rootLayout.addView(rightAltButton, params);
        rightAltButton.setVisibility(View.GONE);
        if (listener != null) {
            rightAltButton.setOnClickListener(listener);
        }
    }

    /**
     * Turns off alt switching. A null listener keeps whatever click listener the button already
     * had.
     */
    protected void setRightButton(int resId, View.OnClickListener listener) {
        rightAltShown = false;
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(resId);
        rightButton.setEnabled(true);
        if (listener != null) {
            rightButton.setOnClickListener(listener);
        }
    }

    protected void switchRightButton(boolean showAlt) {
        if (rightAltButton != null && rightAltShown) {
            if (showAlt) {
                rightButton.setVisibility(View.GONE);
                rightAltButton.setVisibility(View.VISIBLE);
            } else {
                rightButton.setVisibility(View.VISIBLE);
                rightAltButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Forces software rendering on the view through reflection, only above API 10. A null view or
     * any reflection failure leaves the view as it was.
     */
    public static void setLayerType(View v) {
        if (v != null && Build.VERSION.SDK_INT > 10) {
            try {
                Method method = v.getClass().getMethod("setLayerType", int.class, Paint.class);
                method.invoke(v, LAYER_TYPE_SOFTWARE, null);
            } catch (Exception e) { /* ignore */
            }
        }
    }

    /**
     * Passes the current title on as the next screen's back label, or the default label while the
     * title is missing or empty.
     */
    @Override
    protected String getLeftViewText() {
        if (titleText != null && titleText.getText() != null && titleText.getText().length() != 0) {
            return titleText.getText().toString();
        } else {
            return getString(2131495866);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void disableLayerTypeForApi16() {
        // Only on API 16 exactly, the root goes back to no layer, undoing the software layer set
        // in initTitleBar.
        if (Build.VERSION.SDK_INT == 16) {
            rootLayout.setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }

    /**
     * Saves the title's compound drawables and padding, then puts the loading drawable on the left
     * with padding 10 and starts it. If loading is already running it returns false and keeps the
     * first saved state.
     */
    protected boolean startLoading() {
        if (loadingDrawable == null) {
            loadingDrawable = getResources().getDrawable(2130838066);
            compoundDrawables = titleText.getCompoundDrawables();
            compoundDrawablePadding = titleText.getCompoundDrawablePadding();
            titleText.setCompoundDrawablePadding(10);
            titleText.setCompoundDrawablesWithIntrinsicBounds(loadingDrawable, compoundDrawables[1],
                    compoundDrawables[2],
                    compoundDrawables[3]);
            ((Animatable) loadingDrawable).start();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns false unless a spinner is running. Otherwise it stops the animation and restores the
     * drawables and padding saved by startLoading.
     */
    protected boolean stopLoading() {
        if (loadingDrawable != null) {
            ((Animatable) loadingDrawable).stop();
            loadingDrawable = null;
            titleText.setCompoundDrawablePadding(compoundDrawablePadding);
            titleText.setCompoundDrawablesWithIntrinsicBounds(compoundDrawables[0],
                    compoundDrawables[1], compoundDrawables[2],
                    compoundDrawables[3]);
            return true;
        } else {
            return false;
        }
    }
}
