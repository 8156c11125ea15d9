// Host stand-in: names of the host's application properties.
package com.tencent.mobileqq.app;

public class AppConstants {
    public enum PropertiesKey {
        nickName
    }
}
