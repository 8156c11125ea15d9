/*
 * Compound contact tile inflated from qlink_contact_view: an info layout holding an async-loaded
 * portrait and a nickname label, plus a separate frame that is used only for an enter animation.
 * Callers fill the tile through setPortrait, setNick or setText, and style the label with
 * setTextLeftDrawable. setGone, setVisible and setInvisible switch the info layout, label and
 * portrait together, while the view itself and animFrame keep their own visibility.
 * setLayoutParams(int, int) resizes only the info layout and skips repeat calls with the same
 * size.
 */
package com.tencent.qlink.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mobileqq.R;
import com.tencent.mobileqq.filemanager.widget.AsyncImageView;

/**
 * QLink联系人基础View，包含联系人头像，昵称，以及一个进入动画帧
 */
public class QlinkContactView extends RelativeLayout {

    AsyncImageView portrait;
    TextView nickText;
    FrameLayout animFrame = null;
    RelativeLayout infoLayout = null;
    Context context;

    /**
     * Last size accepted by setLayoutParams(int, int); both start at 0, so the first valid call
     * always applies because its w is above 0.
     */
    int width = 0;
    int height = 0;

    public QlinkContactView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout's children directly to this view,
        // which is what lets the findViewById calls below find them.
        inflater.inflate(R.layout.qlink_contact_view, this);
        infoLayout = (RelativeLayout)findViewById(R.id.qlink_contact_info_layout);
        nickText = (TextView)findViewById(R.id.avatar_text);
        portrait = (AsyncImageView)findViewById(R.id.usr_portrait);
        animFrame = (FrameLayout)findViewById(R.id.qlink_contact_anim_layout);
        this.context = context;
    }

    public QlinkContactView(Context context) {
        this(context, null);
    }

    public QlinkContactView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setText(int res){
        nickText.setText(res);
    }

    /**
     * 设置TextView左侧的边缘图标
     * @param res
     */
    public void setTextLeftDrawable(int res){
        Drawable hpUpDrawable = context.getResources().getDrawable(res);
        hpUpDrawable.setBounds(0, 0,hpUpDrawable.getMinimumWidth(),hpUpDrawable.getMinimumHeight());//必须设置图片大小，否则不显示
        // Only the left slot is filled; any top, right or bottom compound drawable already on the
        // label is replaced with null.
        nickText.setCompoundDrawables(hpUpDrawable, null, null, null);
    }

    public void setGone(){
        infoLayout.setVisibility(View.GONE);
        nickText.setVisibility(View.GONE);
        portrait.setVisibility(View.GONE);
    }

    public void setVisible(){
        infoLayout.setVisibility(View.VISIBLE);
        nickText.setVisibility(View.VISIBLE);
        portrait.setVisibility(View.VISIBLE);
    }

    public void setInvisible(){
        infoLayout.setVisibility(View.INVISIBLE);
        nickText.setVisibility(View.INVISIBLE);
        portrait.setVisibility(View.INVISIBLE);
    }

    /**
     * 根据用户的头像Url，异步加载用户头像，使用默认头像做替面
     * @param portraitUrl
     */
    public void setPortrait(String portraitUrl) {
        portrait.setDefaultImage(R.drawable.default_avatar);
        portrait.setAsyncImage(portraitUrl, true);
    }

    public void setNick(String nick) {
        nickText.setText(nick);
    }

    /**
     * Overload taking plain pixel sizes, separate from View.setLayoutParams; calls with w <= 0 or
     * h <= 20 are ignored. For example, (300, 180) gives the info layout 300 x 160, and a second
     * (300, 180) call does nothing. The fresh RelativeLayout.LayoutParams carries no rules or
     * margins, so any set in XML are dropped.
     */
    public void setLayoutParams(int w, int h) {
        if(w > 0 && h > 20) {
            if(width != w || height != h) {
                width = w;
                height = h;
                RelativeLayout.LayoutParams layoutParams= new RelativeLayout.LayoutParams(width, height - 20);
                infoLayout.setLayoutParams(layoutParams);
                infoLayout.invalidate();
            }
        }
    }

    public void playEnterAnimation() {
        //启动进入动画
        Animation anim= AnimationUtils.loadAnimation(context, R.anim.qlink_search_user_enter);
        // A new Animation is loaded on every call, so each call restarts the animation on
        // animFrame.
        animFrame.startAnimation(anim);
    }
}
