package unnamed;

import com.tencent.mobileqq.utils.NetworkUtil;
import com.tencent.qlink.activity.QlinkDiscoverActivity;
import com.tencent.qlink.core.network.QlinkNetworkListener;

public class DiscoverNetworkListener extends QlinkNetworkListener {

    final QlinkDiscoverActivity activity;

    public DiscoverNetworkListener(QlinkDiscoverActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onNetChanged(int state){
        // Message 10 is sent only when the network returns while a search is waiting; losing the
        // network marks netPending.
        boolean netSupport = NetworkUtil.isNetSupport(activity);
        if(netSupport && activity.netPending == true) {
            activity.handler.sendEmptyMessage(10);
        }else if(!netSupport) {
            activity.netPending = true;
        }
    }

}
