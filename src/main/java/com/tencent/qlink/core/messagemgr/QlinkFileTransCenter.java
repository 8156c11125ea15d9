package com.tencent.qlink.core.messagemgr;

import com.tencent.qlink.app.QlinkAppInterface;
import com.tencent.qlink.core.network.QlinkNetworkUtil;
import com.tencent.qlink.data.QlinkConstants;
import com.tencent.qlink.data.QlinkMessage;
import com.tencent.qlink.data.QlinkNetworkInfo;
import com.tencent.qlink.service.QlinkProxyForQQ;
import com.tencent.qlink.service.QlinkProxyForQQ$Method;
import com.tencent.qlink.util.QlinkAppUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The file transfers of the native engine. The sender's engine serves each file at the url built
 * here ("http://ip:webport/file/msgId", thumbnails under /thumb/); the receiver fetches it from
 * the peer's address, and the engine's start, progress and done callbacks reach the message
 * manager and the host. It is its own receive and send manager and the engine's file face.
 */
public class QlinkFileTransCenter {
    private static final String TAG = "QlinkFileTransCenter";

    private final QlinkAppInterface app;
    // session id -> where the received file or thumbnail is saved
    private final Map<Long, String> recvPaths = new HashMap<Long, String>();
    private final Map<Long, String> thumbPaths = new HashMap<Long, String>();

    public QlinkFileTransCenter(QlinkAppInterface app) {
        this.app = app;
    }

    public QlinkFileTransCenter getRecvManager() {
        return this;
    }

    public QlinkFileTransCenter getSendManager() {
        return this;
    }

    public QlinkFileTransCenter getFileTransNative() {
        return this;
    }

    public String generateUrl(QlinkFileTransCenter$UrlInfo ui) {
        return selfBaseUrl() + "/file/" + ui.msgId;
    }

    public String generateThumbUrl(QlinkFileTransCenter$UrlInfo ui) {
        return selfBaseUrl() + "/thumb/" + ui.msgId;
    }

    private String selfBaseUrl() {
        QlinkNetworkInfo info = app.getNetwork().getNetworkInfo();
        // With no Wi-Fi info, ip 0 is put into the url.
        int ip = (info != null && info.wifiInfo != null) ? info.wifiInfo.ipInfo.ip : 0;
        // The port is the data centre's short value.
        return "http://" + QlinkNetworkUtil.intToStringIP(ip) + ":" + app.getDataCenter().getShortValue();
    }

    /** The same url with the host part replaced by the peer's address. */
    public String resolveRecvUrl(String url, int peerIp) {
        // A null url, or one that is not http, comes back unchanged.
        if (url == null || !url.startsWith("http://")) {
            return url;
        }
        int start = "http://".length();
        int end = url.indexOf(':', start);
        // With no port the path is kept as is. With no path either, the whole host is replaced.
        if (end < 0) {
            end = url.indexOf('/', start);
        }
        if (end < 0) {
            end = url.length();
        }
        return "http://" + QlinkNetworkUtil.intToStringIP(peerIp) + url.substring(end);
    }

    /**
     * The session id keys both maps and the native receive. onRecvDone tells a file from a
     * thumbnail by which map holds it.
     */
    public synchronized boolean recvFile(String url, String savePath, String md5, long sessionId) {
        recvPaths.put(sessionId, savePath);
        return app.getJniProxy().recvFile(url, savePath, md5, 0L, sessionId);
    }

    /**
     * This is the same native receive as a file, recorded under thumbPaths instead.
     */
    public synchronized boolean syncThumbnail(String url, String thumbPath, String md5, long msgId) {
        thumbPaths.put(msgId, thumbPath);
        return app.getJniProxy().recvFile(url, thumbPath, md5, 0L, msgId);
    }

    public synchronized String getThumbPath(long sessionId) {
        return thumbPaths.get(sessionId);
    }

    public synchronized void cancelTrans(long sessionId, String sid) {
        // With its path gone, a later done callback for this session is not reported as a file
        // receive.
        recvPaths.remove(sessionId);
        app.getJniProxy().cancelFile(sid, sessionId);
    }

    public synchronized void clearAll() {
        // thumbPaths is left as it is.
        recvPaths.clear();
        app.getJniProxy().cancelAllFiles();
    }

    /*****Receiving*************/
    public void onRecvStart(String fileName, long fileSize, long sessionId, long ts) {
        QlinkMessage msg = app.getMessageMgr().getMessageById(sessionId);
        if (msg != null) {
            msg.setTransStartTime(System.currentTimeMillis());
            app.getMessageMgr().setMsgStatusUpdated(msg, QlinkConstants.MessageStatus.MSG_STATUS_RECVING, 0);
        }
    }

    public void onRecvProgress(String fileName, long sessionId, long fileSize, int code, long size, long ts) {
        QlinkMessage msg = app.getMessageMgr().getMessageById(sessionId);
        if (msg != null) {
            msg.setTransEndPos(size);
        }
        onProgress(sessionId, fileSize, size);
    }

    /**
     * A finished receive is reported to QQ and its state synced to the sender (1 downloaded, 2
     * failed); the message is then done with.
     */
    public void onRecvDone(boolean success, int code, String uid, String fileName, int fileSize, int sessionId, long ts) {
        String thumb;
        String path;
        // Only the map access is locked. The message manager is called outside the lock.
        synchronized (this) {
            // The int id is widened to long, because the keys are Long and an Integer key would
            // never match.
            thumb = thumbPaths.get((long) sessionId);
            path = recvPaths.remove((long) sessionId);
        }
        QlinkAppUtil.Log.i(TAG, QlinkAppUtil.Log.USR, "[" + sessionId + "] onRecvDone success:" + success + " code:" + code);
        // If there is no file path, the session counts as a thumbnail receive if a thumbnail path
        // exists, and is otherwise ignored.
        if (path == null) {
            if (thumb != null) {
                app.getMessageMgr().handleFileTransCompleted(sessionId, success, thumb, true);
            }
            return;
        }
        QlinkMessage msg = app.getMessageMgr().getMessageById(sessionId);
        if (success) {
            app.getMessageMgr().handleFileTransCompleted(sessionId, true, path, false);
        } else {
            app.getMessageMgr().handleFileTransFailed(sessionId, QlinkConstants.MessageStatus.MSG_STATUS_FAILED, code, code);
        }
        if (msg != null) {
            // The sender is told only when the message is still known. The session is finished
            // either way.
            app.getMessageMgr().syncFileStateTo(msg.getPeerId(), sessionId, success ? QlinkConstants.FileStateSync.STATE_DOWNLOAD_SUC
                    : QlinkConstants.FileStateSync.STATE_DOWNLOAD_FAIL, msg, code);
        }
        app.getMessageMgr().finishSession(sessionId);
    }

    /*****Sending*************/
    /** The peer's engine asks for the file at path: the message's file is posted to it. */
    public void onFileRequest(int fromIp, short fromPort, String path, long offset) {
        long msgId;
        try {
            // For "/thumb/42" this gives 42. A path ending in "/" or a non-number is logged and
            // dropped.
            msgId = Long.parseLong(path.substring(path.lastIndexOf('/') + 1));
        } catch (NumberFormatException e) {
            QlinkAppUtil.Log.e(TAG, QlinkAppUtil.Log.USR, "onFileRequest bad path:" + path);
            return;
        }
        QlinkMessage msg = app.getMessageMgr().getMessageById(msgId);
        // A "/thumb/" path serves the thumbnail, and any other path serves the file.
        String file = msg == null ? null : (path.contains("/thumb/") ? msg.fileInfo.thumbPath : msg.fileInfo.filePath);
        if (file == null) {
            // An unknown message or a missing file is still answered, with no file and length 0.
            app.getJniProxy().postFile(fromIp, fromPort, msgId, path, null, 0L, offset);
            return;
        }
        msg.setTransStartTime(System.currentTimeMillis());
        app.getJniProxy().postFile(fromIp, fromPort, msgId, path, file, new java.io.File(file).length(), offset);
    }

    public void onSendProgress(String fileName, long sessionId, long fileSize, int code, long size, long ts) {
        onProgress(sessionId, fileSize, size);
    }

    /** The peer says whether it got the file (a state sync); only a failed post is reported here. */
    public void onSendDone(boolean success, int code, String fileName, int sessionId, int fileSize, long ts) {
        if (!success) {
            app.getMessageMgr().handleFileTransFailed(sessionId, QlinkConstants.MessageStatus.MSG_STATUS_FAILED, code, code);
        }
    }

    private void onProgress(long sessionId, long fileSize, long size) {
        // For example, 512 of 2048 bytes gives 0.25. A size of 0 or less gives 0 rather than
        // dividing by zero.
        float progress = fileSize > 0 ? (float) size / fileSize : 0f;
        QlinkProxyForQQ.getInstance().dispatchEvent(QlinkProxyForQQ$Method.Ql2QQSetFileTransProgressUpdated, new Object[]{sessionId, progress, 0});
    }
}
