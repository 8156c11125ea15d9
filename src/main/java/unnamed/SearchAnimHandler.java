/*
 * Drives a looping, staggered three-light animation on a QlinkSearchAnimRelativeLayout through
 * handler messages. MSG_START_LIGHTS triggers MSG_OUTER_LIGHTS through the layout's animHandler.
 * MSG_OUTER_LIGHTS shows light one, schedules lights two and three, and reschedules itself.
 * MSG_STOP_LIGHTS removes pending light messages from this handler.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.tencent.qlink.widget.QlinkSearchAnimRelativeLayout;

public class SearchAnimHandler extends Handler {
    final QlinkSearchAnimRelativeLayout layout;

    public SearchAnimHandler(QlinkSearchAnimRelativeLayout layout) {
        this.layout = layout;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case QlinkSearchAnimRelativeLayout.MSG_START_LIGHTS:
                this.layout.animHandler.sendEmptyMessage(QlinkSearchAnimRelativeLayout.MSG_OUTER_LIGHTS);
                break;
            case QlinkSearchAnimRelativeLayout.MSG_STOP_LIGHTS:
                // Removes only messages still queued on this handler. Animations already started
                // keep running, and nothing here hides the views again.
                removeMessages(QlinkSearchAnimRelativeLayout.MSG_OUTER_LIGHTS);
                removeMessages(QlinkSearchAnimRelativeLayout.MSG_OUTER_LIGHT_ONE);
                removeMessages(QlinkSearchAnimRelativeLayout.MSG_OUTER_LIGHT_TWO);
                removeMessages(QlinkSearchAnimRelativeLayout.MSG_OUTER_LIGHT_THREE);
                break;
            case QlinkSearchAnimRelativeLayout.MSG_OUTER_LIGHTS:
                // Reschedules the cycle after 3900 ms. With light two at 1300 ms and light three
                // at 2600 ms, the three lights start 1300 ms apart, and light one restarts at 3900
                // ms, so the pattern repeats until stopped.
                this.layout.animHandler.sendEmptyMessageDelayed(QlinkSearchAnimRelativeLayout.MSG_OUTER_LIGHTS, 3900);
                this.layout.lightImageOne.setVisibility(View.VISIBLE);
                this.layout.lightImageOne.startAnimation(this.layout.outerLightOne);
                this.layout.animHandler.sendEmptyMessageDelayed(QlinkSearchAnimRelativeLayout.MSG_OUTER_LIGHT_TWO, 1300);
                this.layout.animHandler.sendEmptyMessageDelayed(QlinkSearchAnimRelativeLayout.MSG_OUTER_LIGHT_THREE, 2600);
                break;
            // MSG_OUTER_LIGHTS starts light one itself, so this case runs only when
            // MSG_OUTER_LIGHT_ONE is sent on its own.
            case QlinkSearchAnimRelativeLayout.MSG_OUTER_LIGHT_ONE:
                this.layout.lightImageOne.setVisibility(View.VISIBLE);
                this.layout.lightImageOne.startAnimation(this.layout.outerLightOne);
                break;
            case QlinkSearchAnimRelativeLayout.MSG_OUTER_LIGHT_TWO:
                // Each light case makes its view visible before starting the layout's prepared
                // animation on it.
                this.layout.lightImageTwo.setVisibility(View.VISIBLE);
                this.layout.lightImageTwo.startAnimation(this.layout.outerLightTwo);
                break;
            case QlinkSearchAnimRelativeLayout.MSG_OUTER_LIGHT_THREE:
                this.layout.lightImageThree.setVisibility(View.VISIBLE);
                this.layout.lightImageThree.startAnimation(this.layout.outerLightThree);
                break;
            default:
                break;
        }
    }
}
