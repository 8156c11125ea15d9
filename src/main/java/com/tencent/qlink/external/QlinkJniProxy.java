/*
 * Declares the Java entry points into the native QLink library; every method except the
 * constructor is native. The constructor loads the xplatform library through SoLoadUtil and then
 * the qlink library, so an instance must be built before any native method is called. start hands
 * over a QlinkJniNotifier, through which the native side reports results back. The other methods
 * request file posts, data sends, file receives, cancels, accept or refuse decisions and portrait
 * fetches.
 */
package com.tencent.qlink.external;

import android.content.Context;

import com.tencent.mobileqq.utils.SoLoadUtil;

/**
 * 底层QLink接口定义
 */
public class QlinkJniProxy {

    public QlinkJniProxy(Context context) {
        SoLoadUtil.loadNativeLibrary(context, "xplatform", 0, false);
        System.loadLibrary("qlink");
    }

    /**
     * 启动 QLink 逻辑
     *
     * @param iWebPort service 所使用的 web 端口
     * @param iUdpPort service 所使用的 udp 端口
     * @param notifier 回调接口
     */
    public native boolean start(long iHostRole, short iWebPort, short iUdpPort,
            QlinkJniNotifier notifier);

    /**
     * 停止 QLink 逻辑
     */
    public native void stop();

    public native boolean postFile(int cookie, short flags, long timestamp, String sid,
            String filepath, long filesize, long offset);

    public native boolean sendData(int cookie, short flags, long timestamp, char type, byte[] pb,
            long reserved, long offset);

    public native boolean recvFile(String path, String sid, String cid, long filesize,
            long offset);

    public native boolean cancelFile(String sid, long sessionId);

    public native boolean cancelAllFiles();

    /**
     * acceptPost and refusePost take a QlinkPostContext, the same type the notifier's onFilePost
     * receives.
     */
    public native boolean acceptPost(QlinkPostContext qpc, String sid, long offset);

    public native boolean refusePost(QlinkPostContext qpc, String sid);

    public native boolean acceptFile(long offset, long timestamp, String sid, long filesize);

    public native boolean refuseFile(long offset, long timestamp, String sid);

    public native boolean fetchPortrait(String sid, String url, String dict, long ts, long size);

    public native boolean fetchPortrait(String sid, String url, String dict, long ts);

}
