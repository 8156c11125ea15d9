/*
 * Hosts a searching animation: an async-loaded avatar surrounded by three light images, each with
 * its own Animation loaded from transparency_scale and its own listener. The constructor inflates
 * the layout, looks up the views, and builds the animations and listeners, handing this view to
 * each listener and to the SearchAnimHandler. startLights, restartLights and stopLights only queue
 * messages on animHandler, so their effect happens when the handler processes the message. The
 * light images and animations are public, so the handler and listeners that receive this view can
 * reach them.
 */
package com.tencent.qlink.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.mobileqq.R;
import com.tencent.mobileqq.filemanager.widget.AsyncImageView;

import unnamed.OuterLightOneListener;
import unnamed.OuterLightTwoListener;
import unnamed.OuterLightThreeListener;
import unnamed.SearchAnimHandler;

public class QlinkSearchAnimRelativeLayout extends RelativeLayout{

    RelativeLayout container = null;

    /**
     * Message codes for animHandler; this class sends only the start and stop codes, not the
     * outer-light ones.
     */
    public static final int MSG_START_LIGHTS = 5;
    public static final int MSG_STOP_LIGHTS = 6;

    public static final int MSG_OUTER_LIGHTS = 10;
    public static final int MSG_OUTER_LIGHT_ONE = 11;
    public static final int MSG_OUTER_LIGHT_TWO = 12;
    public static final int MSG_OUTER_LIGHT_THREE = 13;

    Context context;

    AsyncImageView avatarView;

    public ImageView lightImageOne;
    public ImageView lightImageTwo;
    public ImageView lightImageThree;
    public Animation outerLightOne = null;
    public Animation outerLightTwo = null;
    public Animation outerLightThree = null;
    Animation.AnimationListener outerLightOneListener = null;
    Animation.AnimationListener outerLightTwoListener = null;
    Animation.AnimationListener outerLightThreeListener = null;
    boolean running = false;

    static final long ANIM_STARS_DURATION = 16000;
    static final int ANIM_REPEAT = Animation.INFINITE;

    /**
     * Created during field initialisation, after super() but before the rest of the constructor
     * body runs, with this view as its argument.
     */
    public Handler animHandler = new SearchAnimHandler(this);

    public QlinkSearchAnimRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.qlink_search_anim_container_layout, this);
        this.context = context;

        container = (RelativeLayout)findViewById(R.id.qlink_anim_container);
        avatarView = (AsyncImageView)findViewById(R.id.qlink_search_light_avatar);
        lightImageOne = (ImageView)findViewById(R.id.qlink_outer_light_one);
        lightImageTwo = (ImageView)findViewById(R.id.qlink_outer_light_two);
        lightImageThree = (ImageView)findViewById(R.id.qlink_outer_light_three);
        initLightAnimations();
    }


    public QlinkSearchAnimRelativeLayout(Context context) {
        this(context, null);
    }

    public QlinkSearchAnimRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    void initLightAnimations() {
        outerLightOneListener = new OuterLightOneListener(this);
        outerLightTwoListener = new OuterLightTwoListener(this);
        outerLightThreeListener = new OuterLightThreeListener(this);
        //initial animations for stars
        outerLightOne= AnimationUtils.loadAnimation(context, R.anim.transparency_scale);
        outerLightTwo = AnimationUtils.loadAnimation(context, R.anim.transparency_scale);
        outerLightThree = AnimationUtils.loadAnimation(context, R.anim.transparency_scale);
        outerLightOne.setAnimationListener(outerLightOneListener);
        outerLightTwo.setAnimationListener(outerLightTwoListener);
        outerLightThree.setAnimationListener(outerLightThreeListener);
    }

    public void startLights(){
        animHandler.sendEmptyMessage(MSG_START_LIGHTS);
    }

    /**
     * Sends the same MSG_START_LIGHTS message as startLights.
     */
    public void restartLights(){
        animHandler.sendEmptyMessage(MSG_START_LIGHTS);
    }

    public void stopLights() {
        animHandler.sendEmptyMessage(MSG_STOP_LIGHTS);
    }

    public AsyncImageView getAvatarView() {
        return avatarView;
    }

}
