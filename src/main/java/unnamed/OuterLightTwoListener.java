/*
 * Animation listener tied to one layout: on end it sets lightImageTwo to INVISIBLE, and start and
 * repeat callbacks do nothing.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

import com.tencent.qlink.widget.QlinkSearchAnimRelativeLayout;

/**
 * The search animation's light two: it is hidden again once its pulse ends.
 */
public class OuterLightTwoListener implements Animation.AnimationListener {
    final QlinkSearchAnimRelativeLayout layout;

    public OuterLightTwoListener(QlinkSearchAnimRelativeLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Only fires after the final repeat; INVISIBLE leaves the image's space reserved, so
        // nearby views keep their places.
        layout.lightImageTwo.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
