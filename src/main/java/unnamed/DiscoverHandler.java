/*
 * Drives the discover activity by message code: showing the search view, closing dialogs, showing
 * and clearing tips, handling the search timeout, showing the no-network state, and resuming the
 * search once the network returns.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.tencent.qlink.activity.QlinkDiscoverActivity;

public class DiscoverHandler extends Handler {
    final QlinkDiscoverActivity activity;

    public DiscoverHandler(QlinkDiscoverActivity bubbleDiscoveryActivity) {
        this.activity = bubbleDiscoveryActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch(msg.what) {
            case 1:
                // Message 1 is ignored while netPending is true.
                if(!activity.netPending) {
                    activity.showSearching();
                }
                break;
            case 4:
                activity.onDialogClosed();
                break;
            case 5:
                String tips = (String)msg.obj;
                if(tips != null) {
                    activity.tipsText.setVisibility(View.VISIBLE);
                    activity.tipsText.setText(tips);
                }
                break;
            case 6:
                // Cancels queued messages 1, 5 and 9, so no later search view, tip or no-network
                // notice appears after the tips are cleared.
                activity.handler.removeMessages(1);
                activity.handler.removeMessages(5);
                activity.handler.removeMessages(9);
                activity.tipsText.setVisibility(View.INVISIBLE);
                break;
            case 7:
                activity.onSearchTimeout();
                break;
            case 8:
                activity.handler.removeMessages(8);
                activity.handler.removeMessages(7);
                // Restarts the search timeout: after 600000 ms (10 minutes), message 7 calls
                // onSearchTimeout.
                activity.handler.sendEmptyMessageDelayed(7, 600000);
                break;
            case 9:
                // The no-network view appears only if no contacts were found and the network is
                // still pending.
                if(activity.contacts.size() == 0 && activity.netPending) {
                    activity.clearSearch();
                    activity.showNoNetwork();
                }
                break;
            case 10:
                activity.netPending = false;
                // A new search starts only when loading is false.
                if(activity.loading == false) {
                    activity.startSearch();
                }
                break;
            default:
            	break;
        }
    }
}
