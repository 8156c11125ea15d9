package com.tencent.qlink.util;

import com.tencent.qphone.base.util.QLog;

/**
 * The plug-in's logger: each line goes to the host's QLog under a "QLINK_" tag, at a level that
 * says who reads it (USR for the user's trace, CLR for the developers' colour level).
 */
public class QlinkAppUtil$Log {
    /**
     * Plain ints: any other value is passed to QLog as well.
     */
    public static final int USR = 1;
    public static final int CLR = 2;

    public static void d(String tag, int level, String msg) {
        // Every tag gets the prefix: tag "Engine" logs as "QLINK_Engine". The level goes to QLog
        // unchanged.
        QLog.d("QLINK_" + tag, level, msg);
    }

    public static void i(String tag, int level, String msg) {
        QLog.i("QLINK_" + tag, level, msg);
    }

    public static void w(String tag, int level, String msg) {
        QLog.w("QLINK_" + tag, level, msg);
    }

    public static void e(String tag, int level, String msg) {
        QLog.e("QLINK_" + tag, level, msg);
    }
}
