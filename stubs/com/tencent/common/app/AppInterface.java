// Host stand-in: the base of a plug-in's runtime: its application, its account and its servlets.
package com.tencent.common.app;

import mqq.app.AppRuntime;

public class AppInterface extends AppRuntime {
    public AppInterface(BaseApplicationImpl app, String uin) {
        super(app, uin);
    }
}
