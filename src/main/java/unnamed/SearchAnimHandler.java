package unnamed;

import android.os.Handler;
import android.os.Message;

import com.tencent.qlink.widget.QlinkSearchAnimRelativeLayout;

/**
 * Drives the search light pulse. Message 5 starts the cycle, 6 stops it, 10 runs one cycle, and 11
 * to 13 each start one light.
 */
public class SearchAnimHandler extends Handler {
    final QlinkSearchAnimRelativeLayout layout;

    public SearchAnimHandler(QlinkSearchAnimRelativeLayout layout) {
        this.layout = layout;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 5:
                this.layout.animHandler.sendEmptyMessage(10);
                break;
            case 6:
                // Clears pending 10 to 13 from this handler's queue. Lights already animating keep
                // running and stay visible.
                removeMessages(10);
                removeMessages(11);
                removeMessages(12);
                removeMessages(13);
                break;
            case 10:
                // Message 10 requeues itself every 3900 ms and schedules lights two and three at
                // 1300 and 2600 ms. The three lights therefore pulse a third of a cycle apart.
                this.layout.animHandler.sendEmptyMessageDelayed(10, 3900);
                this.layout.lightImageOne.setVisibility(0);
                this.layout.lightImageOne.startAnimation(this.layout.outerLightOne);
                this.layout.animHandler.sendEmptyMessageDelayed(12, 1300);
                this.layout.animHandler.sendEmptyMessageDelayed(13, 2600);
                break;
            case 11:
                this.layout.lightImageOne.setVisibility(0);
                this.layout.lightImageOne.startAnimation(this.layout.outerLightOne);
                break;
            case 12:
                this.layout.lightImageTwo.setVisibility(0);
                this.layout.lightImageTwo.startAnimation(this.layout.outerLightTwo);
                break;
            case 13:
                this.layout.lightImageThree.setVisibility(0);
                this.layout.lightImageThree.startAnimation(this.layout.outerLightThree);
                break;
            default:
                break;
        }
    }
}
