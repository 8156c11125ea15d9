package com.tencent.qlink.util;

/**
 * App-wide helpers. Log is the logger QlinkAppUtil$Log: callers write QlinkAppUtil.Log.i(...).
 */
public class QlinkAppUtil {
    /**
     * Its methods are static, so calls through this field bind at compile time; the instance holds
     * no state.
     */
    public static final QlinkAppUtil$Log Log = new QlinkAppUtil$Log();
}
