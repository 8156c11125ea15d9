package unnamed;

import com.tencent.qlink.core.network.QlinkNetworkListener;
import com.tencent.qlink.engine.QlinkEngine;
import com.tencent.qlink.util.QlinkUtil;

public class NetworkEventListener extends QlinkNetworkListener {
    final QlinkEngine engine;

    public NetworkEventListener(QlinkEngine engine) {
        this.engine = engine;
    }

    @Override
    public void onCreateWifiApResult(boolean success, String ssid, int errCode) {
        if(success) {
            QlinkUtil.showToastSuc(this.engine.appInterface, 2131494678);
        } else {
            QlinkUtil.showToastErr(this.engine.appInterface, 2131494679);
        }

        this.engine.appInterface.getTransferBridge().onCreateWifiApResult(success);
        if(!success) {
            this.engine.getLiveKeeper().onLinkLost();
        }

    }

    @Override
    public void onWifiApDisabled(String ssid) {
        this.engine.appInterface.getTransferBridge().onWifiApDisabled();
        this.engine.appInterface.getConnectionManager().onWifiApDisabled();
        this.engine.getLiveKeeper().onLinkLost();
    }

    @Override
    public void onConnectWifiApResult(boolean success, String ssid, String ipAddr, int port) {
        if(success) {
            this.engine.appInterface.getConnectionManager().onConnectWifiApResult(success, ssid, ipAddr);
            this.engine.appInterface.getTransferBridge().onConnectWifiApResult(success, ssid, ipAddr);
        } else {
            QlinkUtil.showToastErr(this.engine.appInterface, 2131494677);
            this.engine.appInterface.getTransferBridge().onConnectWifiApResult(success, ssid, ipAddr);
            this.engine.appInterface.getConnectionManager().onConnectWifiApResult(success, ssid, ipAddr);
            this.engine.getLiveKeeper().onLinkLost();
        }

    }

    @Override
    public void onWifiApDisconnected(String ssid, String ip) {
        this.engine.appInterface.getConnectionManager().onWifiApDisconnected();
        this.engine.getLiveKeeper().onLinkLost();
    }

    @Override
    public void onNbyAddrsChanged() {
        this.engine.appInterface.getConnectionManager().onNbyAddrsChanged();
    }

    @Override
    public void onNetChanged(int newState) {
        this.engine.appInterface.getConnectionManager().onNetChanged(newState);
        this.engine.appInterface.getTransferBridge().onNetChanged(newState);
    }

    @Override
    public void onConnectWifiApStart(String ssid, String ip) {
        QlinkUtil.showToastSuc(this.engine.appInterface, 2131494676);
    }
}
