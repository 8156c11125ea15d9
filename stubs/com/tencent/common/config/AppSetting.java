// Host stand-in: the host's build settings.
package com.tencent.common.config;

public class AppSetting {
    public static final int APP_ID = 537039093;
}
