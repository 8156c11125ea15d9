// Host stand-in: the host's time formatter; init prepares nothing the plug-in reads.
package com.tencent.mobileqq.utils;

public class TimeFormatterUtils {
    public static void init() {
    }
}
