// Host stand-in: the host's shared background handler thread.
package com.tencent.mobileqq.app;

import android.os.Handler;
import android.os.HandlerThread;

public class ThreadManager {
    private static Handler subHandler;

    public static synchronized Handler getSubThreadHandler() {
        if (subHandler == null) {
            HandlerThread t = new HandlerThread("QQ_SUB");
            t.start();
            subHandler = new Handler(t.getLooper());
        }
        return subHandler;
    }
}
