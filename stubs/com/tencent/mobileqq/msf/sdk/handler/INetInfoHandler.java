// Host stand-in: the MSF SDK's connection-change callbacks.
package com.tencent.mobileqq.msf.sdk.handler;

public interface INetInfoHandler {
    void onNetNone2Mobile();

    void onNetWifi2Mobile();

    void onNetNone2Wifi();

    void onNetMobile2Wifi();

    void onNetMobile2None();

    void onNetWifi2None();
}
