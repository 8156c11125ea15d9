// Host stand-in: the host's location handler; the plug-in only records a failed request's result code.
package com.tencent.mobileqq.app;

public class LBSHandler {
    public static int sLbsResult = 0;
}
