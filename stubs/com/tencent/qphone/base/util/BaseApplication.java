// Host stand-in: the host's application base class; the plug-in reads its context and properties.
package com.tencent.qphone.base.util;

import mqq.app.MobileQQ;

public class BaseApplication extends MobileQQ {
    public static BaseApplication getContext() {
        return (BaseApplication) MobileQQ.getContext();
    }
}
