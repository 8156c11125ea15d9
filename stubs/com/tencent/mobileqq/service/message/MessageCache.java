// Host stand-in: the host's server-corrected clock, in seconds.
package com.tencent.mobileqq.service.message;

public class MessageCache {
    public static long getMessageCorrectTime() {
        return System.currentTimeMillis() / 1000;
    }
}
