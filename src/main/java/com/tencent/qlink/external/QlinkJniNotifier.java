/*
 * Receives callbacks from the native QLink library and routes each one into the app. Log lines go
 * to QLog, and start results go to the data center. Data-send results and incoming data go to the
 * signal manager, and file transfer events go to the receive or send manager of the file transfer
 * center. The QlinkAppInterface given to the constructor is the only shared state; the forwarding
 * methods dereference it, so it must be non-null before native code calls back. The methods run on
 * whatever thread the native side calls from, since they only forward.
 */
package com.tencent.qlink.external;

import com.tencent.qlink.app.QlinkAppInterface;
import com.tencent.qlink.util.QlinkAppUtil$Log;
import com.tencent.qphone.base.util.QLog;

import java.io.UnsupportedEncodingException;

/**
 * 底层QLink的通知回调接口定义;
 * 该文件改动需要与C++声明的接口比对，慎重改动;
 */
public class QlinkJniNotifier {
    private static final String TAG = "QlinkJniNotifier";

    private QlinkAppInterface appInterface;

    public QlinkJniNotifier(QlinkAppInterface appInterface) {
        this.appInterface = appInterface;
    }

    /**
     * Decodes both byte arrays as UTF-8 and logs the message at info level under the tag
     * "QlinkNative " plus the prefix; for example, prefix bytes spelling "net" give the tag
     * "QlinkNative net". If decoding throws, an error is logged under the bare tag and the message
     * is dropped.
     */
    public void OnLog(byte[] modulePrefix, byte[] logMsg) {
        String sModulePrefix = "";
        String sLogMsg = "";
        try {
            sModulePrefix = new String(modulePrefix, "UTF-8");
            sLogMsg = new String(logMsg, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            QLog.e("QlinkNative ", 1, "native log encoding utf8 failed");
            return;
        }

        QLog.i("QlinkNative " + sModulePrefix, 1, sLogMsg);
    }

    /**
     * Stores the two ports reported by the native start in the data center: the web port through
     * setShortValue and the UDP port through setShortValue2. They are stored whether bSuccess is
     * true or false.
     */
    public void onStart(boolean bSuccess, short iWebPort, short iUdpPort) {
        QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "jni:onStart success:" + bSuccess + " iWebPort:" + iWebPort + " iUdpPort" + iUdpPort);
        appInterface.getDataCenter().setShortValue(iWebPort);
        appInterface.getDataCenter().setShortValue2(iUdpPort);
    }

    public void onPostFile(boolean bSuccess, long iOffset) {
    }

    public void onSendData(boolean bSuccess, long iOffset) {
        appInterface.getSignalMgr().onSendData(bSuccess, iOffset);
    }

    public void onRecvStart(String sFileName, long iFileSize, long iSessionId, long iTs) {
        appInterface.getFileTransCenter().getRecvManager().onRecvStart(sFileName, iFileSize, iSessionId, iTs);
    }

    public void onRecvProgress(String sFileName, long iSessionId, long iFileSize, int iCode, long iSize,
            long iTs) {
        appInterface.getFileTransCenter().getRecvManager().onRecvProgress(sFileName, iSessionId, iFileSize, iCode, iSize, iTs);
    }

    /**
     * Unlike onRecvProgress, the file size and session id arrive here as int, not long. The
     * parameter types of these callbacks belong to the contract with the native caller, so they
     * cannot be changed on the Java side alone.
     */
    public void onRecvDone(boolean bSuccess, int iCode, String sUid, String sFileName, int iFileSize, int iSessionId,
            long iTs) {
        appInterface.getFileTransCenter().getRecvManager().onRecvDone(bSuccess, iCode, sUid, sFileName, iFileSize, iSessionId, iTs);
    }

    public void onSendProgress(String sFileName, long iSessionId, long iFileSize, int iCode,
            long iSize, long iTs) {
        appInterface.getFileTransCenter().getSendManager().onSendProgress(sFileName, iSessionId, iFileSize, iCode, iSize, iTs);
    }

    public void onSendDone(boolean bSuccess, int iCode, String sFileName, int iSessionId, int iFileSize,
            long iTs) {
        appInterface.getFileTransCenter().getSendManager().onSendDone(bSuccess, iCode, sFileName, iSessionId, iFileSize, iTs);
    }

    public void onFileRequest(int iFormId, short iCookie, String sPath, long iOffset) {
        appInterface.getFileTransCenter().getSendManager().onFileRequest(iFormId, iCookie, sPath, iOffset);
    }

    /**
     * iType is a Java char, a 16-bit unsigned value, matching the char type argument that
     * QlinkJniProxy.sendData passes in the other direction.
     */
    public void onData(int iFormId, short iCookie, char iType, byte[] bufData, long iOffset) {
        appInterface.getSignalMgr().onData(iFormId, iCookie, iType, bufData, iOffset);
    }

    public void onFilePost(int iFormId, short iCookie, byte[] bufData, QlinkPostContext ctxPost) {
    }

}
