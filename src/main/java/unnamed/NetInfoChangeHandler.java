/*
 * Bridges network transition callbacks to the engine. Each of the six handlers picks the matching
 * NetWorkChangeType constant, logs it under the QlinkAppInterface tag, and passes it to the
 * engine's onNetChanged. The engine gets one call per transition, and the direction of the change
 * is carried only by the constant.
 */
package unnamed;

import com.tencent.mobileqq.msf.sdk.handler.INetInfoHandler;
import com.tencent.qlink.app.QlinkAppInterface;
import com.tencent.qlink.data.QlinkConstants;
import com.tencent.qlink.util.QlinkAppUtil;

public class NetInfoChangeHandler implements INetInfoHandler {
    final QlinkAppInterface appInterface;

    public NetInfoChangeHandler(QlinkAppInterface appInterface) {
        this.appInterface = appInterface;
    }

    @Override
    public void onNetNone2Mobile() {
        // Holding the constant in one local keeps the logged value and the value passed to the
        // engine identical.
        final int type = QlinkConstants.NetWorkChangeType.NONE2MOBILE;
        QlinkAppUtil.Log.i("QlinkAppInterface", QlinkAppUtil.Log.USR, "NetInfo changed: -> onNetNone2Mobile - type:" + type);
        appInterface.getEngine().onNetChanged(type);
    }

    @Override
    public void onNetWifi2Mobile() {
        final int type = QlinkConstants.NetWorkChangeType.WIFI2MOBILE;
        QlinkAppUtil.Log.i("QlinkAppInterface", QlinkAppUtil.Log.USR, "NetInfo changed: -> onNetWifi2Mobile - type:" +type);
        appInterface.getEngine().onNetChanged(type);
    }

    @Override
    public void onNetNone2Wifi() {
        // Going from no network to wifi uses a different constant from the mobile-to-wifi switch
        // below, so the engine can tell a fresh connection apart from a handover.
        final int type = QlinkConstants.NetWorkChangeType.NONE2WIFI;
        QlinkAppUtil.Log.i("QlinkAppInterface", QlinkAppUtil.Log.USR, "NetInfo changed: -> onNetNone2Wifi - type:" +type);
        appInterface.getEngine().onNetChanged(type);
    }

    @Override
    public void onNetMobile2Wifi() {
        final int type = QlinkConstants.NetWorkChangeType.MOBILE2WIFI;
        QlinkAppUtil.Log.i("QlinkAppInterface", QlinkAppUtil.Log.USR, "NetInfo changed: -> onNetMobile2Wifi - type:" +type);
        appInterface.getEngine().onNetChanged(type);
    }

    @Override
    public void onNetMobile2None() {
        // Losing mobile and losing wifi report separate constants, so the engine can tell which
        // link dropped.
        final int type = QlinkConstants.NetWorkChangeType.MOBILE2NONE;
        QlinkAppUtil.Log.i("QlinkAppInterface", QlinkAppUtil.Log.USR, "NetInfo changed: -> onNetMobile2None - type:" +type);
        appInterface.getEngine().onNetChanged(type);
    }

    @Override
    public void onNetWifi2None() {
        final int type = QlinkConstants.NetWorkChangeType.WIFI2NONE;
        QlinkAppUtil.Log.i("QlinkAppInterface", QlinkAppUtil.Log.USR, "NetInfo changed: -> onNetWifi2None - type:" +type);
        appInterface.getEngine().onNetChanged(type);
    }
}
