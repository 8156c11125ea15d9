package unnamed;

import com.tencent.mobileqq.app.ScreenShot;
import com.tencent.qlink.activity.base.QlinkBaseActivity;

/**
 * A shake takes a screenshot of the resumed activity, which keeps it until it pauses.
 */
public class ShakeSensorListener extends com.tencent.mobileqq.app.ShakeListener {
    @Override
    public void onShake() {
        QlinkBaseActivity activity = QlinkBaseActivity.sTopActivity;
        // A shake is ignored with no top activity, with a paused one, or with one that already
        // holds a screenshot, so repeated shakes never replace it.
        if (activity != null && !activity.paused && activity.screenShot == null) {
            activity.screenShot = new ScreenShot(activity.getWindow());
        }
    }
}
