/*
 * Translates Wi-Fi access point and network events into calls on the engine's contact and message
 * managers, user toasts, and release of the live keeper's Wi-Fi AP keep lock. The failure paths of
 * creating or connecting, and the disable and disconnect paths, all release that lock, while the
 * success paths leave it held. Nearby-address and net-state changes only forward to the managers.
 */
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

        // The message manager hears the outcome on both branches, and only after the toast; the
        // lock is released afterwards only on failure.
        this.engine.appInterface.getMessageMgr().handleMsgsOnCreateWifiApCompleted(success);
        if(!success) {
            this.engine.getLiveKeeper().releaseKeepLockOfWifiAp();
        }

    }

    @Override
    public void onWifiApDisabled(String ssid) {
        this.engine.appInterface.getMessageMgr().handleMsgsOnWifiApClosed();
        this.engine.appInterface.getContactMgr().resetNbyInfo();
        this.engine.getLiveKeeper().releaseKeepLockOfWifiAp();
    }

    @Override
    public void onConnectWifiApResult(boolean success, String ssid, String ipAddr, int port) {
        // On success contacts are updated before messages; on failure the order is reversed, and
        // the keep lock is released last.
        if(success) {
            this.engine.appInterface.getContactMgr().handleContactOnConnectWifiApCompleted(success, ipAddr, ssid);
            this.engine.appInterface.getMessageMgr().handleMsgsOnConnectWifiApCompleted(success, ssid, ipAddr);
        } else {
            QlinkUtil.showToastErr(this.engine.appInterface, 2131494677);
            this.engine.appInterface.getMessageMgr().handleMsgsOnConnectWifiApCompleted(success, ssid, ipAddr);
            this.engine.appInterface.getContactMgr().handleContactOnConnectWifiApCompleted(success, ipAddr, ssid);
            this.engine.getLiveKeeper().releaseKeepLockOfWifiAp();
        }

    }

    @Override
    public void onWifiApDisconnected(String ssid, String ip) {
        // Unlike onWifiApDisabled, pending messages are not handled here; only nearby info is
        // reset and the lock released.
        this.engine.appInterface.getContactMgr().resetNbyInfo();
        this.engine.getLiveKeeper().releaseKeepLockOfWifiAp();
    }

    @Override
    public void onNbyAddrsChanged() {
        this.engine.appInterface.getContactMgr().handleContactOnNbyAddrsChanged();
    }

    @Override
    public void onNetChanged(int newState) {
        // The same new state goes to contacts first, then messages.
        this.engine.appInterface.getContactMgr().handleContactOnNetChanged(newState);
        this.engine.appInterface.getMessageMgr().onNetStateChanged(newState);
    }

    @Override
    public void onConnectWifiApStart(String ssid, String ip) {
        // Only a toast is shown; no manager or lock state changes when connecting begins.
        QlinkUtil.showToastSuc(this.engine.appInterface, 2131494676);
    }
}
