/*
 * Replies to sniffing probes from neighbours. Each probe records its sender as a nearby address
 * and gets a reply. Each reply only records its sender, so the exchange stops after one round
 * trip.
 */
package unnamed;

import com.tencent.qlink.core.network.QlinkNetwork;
import com.tencent.qlink.core.network.QlinkNetworkUtil;
import com.tencent.qlink.core.signalmgr.QlinkSignalMgr;
import com.tencent.qlink.util.QlinkAppUtil;

public class QlinkSniffListener extends QlinkSignalMgr.DefaultOnReceiveCallback {
    final QlinkNetwork network;

    public QlinkSniffListener(QlinkNetwork network) {
        this.network = network;
    }

    @Override
    public void onRecvSniffing(int fromIp, short fromPort, int version, long sessionId) {
        QlinkAppUtil.Log.i("QlinkNetwork", QlinkAppUtil.Log.USR, "onRecvSniffing <- from  ip" + QlinkNetworkUtil.intToStringIP(fromIp) + " port:" + ((int) fromPort));
        // The sender is recorded before the reply is sent.
        this.network.addNbyAddr(fromIp, fromPort);
        QlinkAppUtil.Log.i("QlinkNetwork", QlinkAppUtil.Log.USR, "onRecvSniffing. sendsniffingresp ->  ip" + QlinkNetworkUtil.intToStringIP(fromIp) + " port:" + ((int) fromPort));
        // The reply carries the fixed values 1 and 0L.
        this.network.appInterface.getSignalMgr().sendSniffResp(fromIp, fromPort, 1, 0L);
    }

    @Override
    public void onRecvSniffingResp(int fromIp, short fromPort, int version, long sessionId) {
        QlinkAppUtil.Log.i("QlinkNetwork", QlinkAppUtil.Log.USR, "onRecvSniffingResp <- from ip" + QlinkNetworkUtil.intToStringIP(fromIp) + " port:" + ((int) fromPort));
        // A reply is recorded but not answered.
        this.network.addNbyAddr(fromIp, fromPort);
    }
}
