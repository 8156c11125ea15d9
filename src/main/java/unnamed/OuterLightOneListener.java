/*
 * Animation listener that acts only on end, setting the layout's lightImageOne to INVISIBLE; start
 * and repeat do nothing.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

import com.tencent.qlink.widget.QlinkSearchAnimRelativeLayout;

/**
 * The search animation's light one: it is hidden again once its pulse ends.
 */
public class OuterLightOneListener implements Animation.AnimationListener {
    final QlinkSearchAnimRelativeLayout layout;

    public OuterLightOneListener(QlinkSearchAnimRelativeLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Runs after the final cycle, not on each repeat; INVISIBLE keeps the image's space, so
        // neighbours don't shift.
        layout.lightImageOne.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
