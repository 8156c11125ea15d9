/*
 * Turns outgoing calls into Bundles sent through the proxy's plugin interface on the
 * "qlink.notify" channel, each tagged with its own integer "Event" value. Calls arrive either
 * directly through the public sender methods or as Observer updates. update moves off-main-thread
 * updates onto the main looper through BridgeDispatchTask, and dispatchQqCall unpacks a method id
 * and argument array and calls the matching sender. The proxy's pluginInterface is the state every
 * path checks: while it is null, senders log and drop their call, whereas dispatchQqCall starts
 * the proxy's service if needed and queues the packed call on the proxy.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.qlink.service.QlinkProxyForQQ;
import com.tencent.qlink.service.QlinkProxyForQQ$Method;
import static com.tencent.qlink.util.QlinkAppUtil.Log;
import com.tencent.qlink.util.QlinkUtil;

import cooperation.qlink.QLAndQQStructDef;
import cooperation.qlink.QlAndQQInterface;

import java.io.Serializable;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements Ql2QQ for direct calls and Observer so an Observable can push packed {methodId, args}
 * arrays into update.
 */
public class QlinkQqBridge implements QlAndQQInterface.Ql2QQ, Observer {
    /**
     * Shared with the proxy. Its pluginInterface decides whether anything is sent, and its started
     * flag, startQQService and enqueueCall serve dispatchQqCall's path for when no interface is
     * present.
     */
    final QlinkProxyForQQ proxy;

    public QlinkQqBridge(QlinkProxyForQQ proxy) {
        this.proxy = proxy;
    }

    /**
     * Sends the uin under "param.uin" with Event 3. Like every Bundle-building method in this
     * class, it returns after an error log when pluginInterface is null, so a direct call made
     * then is lost; only dispatchQqCall queues calls.
     */
    public void requestContactHead(String uin) {
        Log.i("QlinkProxyForQQ", Log.USR, "GetContactHead. uin:" + uin);
        if (this.proxy.pluginInterface == null) {
            Log.e("QlinkProxyForQQ", Log.USR, "Ql2QQGetContactHeadOf: but mPluginInterface is null");
            return;
        }
        Bundle data = new Bundle();
        data.putInt("Event", 3);
        data.putString("param.uin", uin);
        this.proxy.pluginInterface.transfer("qlink.notify", data);
    }

    /**
     * Event 1 puts the path string under "Uin" and the file info object, as a Serializable, under
     * "FileInfo".
     */
    public void notifyRecvUnrecvFile(String savePath, QLAndQQStructDef.Ql2QQRecvFileInfo recvinfo) {
        Log.i("QlinkProxyForQQ", Log.USR, "RecvUnrecvFileMessage. uin:" + savePath);
        if (this.proxy.pluginInterface == null) {
            Log.e("QlinkProxyForQQ", Log.USR, "Ql2QQRecvUnrecvFileMessage: but mPluginInterface is null");
            return;
        }
        Bundle data = new Bundle();
        data.putInt("Event", 1);
        data.putString("Uin", savePath);
        data.putSerializable("FileInfo", recvinfo);
        this.proxy.pluginInterface.transfer("qlink.notify", data);
    }

    /**
     * Event 2 copies all eight values into separate keys. When reached through dispatchQqCall,
     * status has already been mapped by QlinkUtil.getFileStatusByQlinkMsgStatus, so
     * "param.msgstatus" holds that mapped value; a direct caller's value is sent as given.
     */
    public void notifyTransStatusUpdated(long sessionid, int status, int errcode, int exterrcode, int transpjspeed, int transinspeed, int transoutspeed, String transssid) {
        Log.i("QlinkProxyForQQ", Log.USR, "[" + sessionid + "] TransStatusUpdated. status:" + status + " errcode:" + errcode + " extErrCode:" + exterrcode + " pjSpeed:" + transpjspeed + " inSpeed:" + transinspeed + " outSpeed:" + transoutspeed + " ssid:" + transssid);
        if (this.proxy.pluginInterface == null) {
            Log.e("QlinkProxyForQQ", Log.USR, "Ql2QQSetFileTransStatusUpdated: but mPluginInterface is null");
            return;
        }
        Bundle data = new Bundle();
        data.putInt("Event", 2);
        data.putLong("param.sessionid", sessionid);
        data.putInt("param.msgstatus", status);
        data.putInt("param.msgstatuserrcode", errcode);
        data.putInt("param.transextfailedcode", exterrcode);
        data.putInt("param.transpjspeed", transpjspeed);
        data.putInt("param.transinspeed", transinspeed);
        data.putInt("param.transoutspeed", transoutspeed);
        data.putString("param.transssid", transssid);
        this.proxy.pluginInterface.transfer("qlink.notify", data);
    }

    /**
     * Event 4 carries the session id, a float progress and an int speed; it logs at debug level,
     * unlike the info-level status update.
     */
    public void notifyTransProgressUpdated(long sessionid, float transprogress, int transspeed) {
        Log.d("QlinkProxyForQQ", Log.USR, "[" + sessionid + "] TransProgressUpdated. progress:" + transprogress);
        if (this.proxy.pluginInterface == null) {
            Log.e("QlinkProxyForQQ", Log.USR, "Ql2QQSetFileTransProgressUpdated: but mPluginInterface is null");
            return;
        }
        Bundle data = new Bundle();
        data.putInt("Event", 4);
        data.putLong("param.sessionid", sessionid);
        data.putFloat("param.transprogress", transprogress);
        data.putInt("param.transspeed", transspeed);
        this.proxy.pluginInterface.transfer("qlink.notify", data);
    }

    /**
     * Event 5 reports the end of a transfer: result flag, failure code, file path, thumbnail flag
     * and three speeds, each under its own "param." key.
     */
    public void notifyFileTransCompleted(long sessionid, boolean bSucess, int errcode, String path, boolean isthumb, int pjspeed, int inspeed, int outspeed) {
        Log.d("QlinkProxyForQQ", Log.USR, "[" + sessionid + "] FileTransCompleted. bSucess:" + bSucess + " errcode:" + errcode + " path:" + path + " pjSpeed:" + pjspeed + " inSpeed:" + inspeed + " outSpeed:" + outspeed);
        if (this.proxy.pluginInterface == null) {
            Log.e("QlinkProxyForQQ", Log.USR, "Ql2QQSetFileTransCompleted: but mPluginInterface is null");
            return;
        }
        Bundle data = new Bundle();
        data.putInt("Event", 5);
        data.putLong("param.sessionid", sessionid);
        data.putBoolean("param.transresult", bSucess);
        data.putInt("param.transfailedcode", errcode);
        data.putString("param.transfilepath", path);
        data.putBoolean("param.transisthumb", isthumb);
        data.putInt("param.transpjspeed", pjspeed);
        data.putInt("param.transinspeed", inspeed);
        data.putInt("param.transoutspeed", outspeed);
        this.proxy.pluginInterface.transfer("qlink.notify", data);
    }

    /**
     * Event 6 forwards the body and signature byte arrays as passed, with the peer uin under
     * "TOUIN" and the cookie under "Cookie". Apart from event 1, these are the only keys here
     * without the "param." prefix.
     */
    public void sendFileMsg(long peerUin, byte[] buf, byte[] temSign, int cookie) {
        Log.d("QlinkProxyForQQ", Log.USR, "Ql2QQSendFileMsg:,peerUin[" + peerUin + "]");
        if (this.proxy.pluginInterface == null) {
            Log.e("QlinkProxyForQQ", Log.USR, "Ql2QQSendFileMsg: but mPluginInterface is null");
            return;
        }
        Bundle data = new Bundle();
        data.putInt("Event", 6);
        data.putLong("TOUIN", peerUin);
        data.putByteArray("BODYCONTENT", buf);
        data.putByteArray("TEMPSIGNATURE", temSign);
        data.putInt("Cookie", cookie);
        this.proxy.pluginInterface.transfer("qlink.notify", data);
    }

    public void onSessionEvent(long sessionid) {
    }

    /**
     * Event 8 stores peerUin under "param.sessionid" next to the serializable send result.
     */
    public void notifySendFileResult(long peerUin, QLAndQQStructDef.QQ2QlSendFileResultInfo sendFileResultInfo) {
        Log.d("QlinkProxyForQQ", Log.USR, "Ql2QQSetSendFileResult:,sessionid[" + peerUin + "]");
        if (this.proxy.pluginInterface == null) {
            Log.e("QlinkProxyForQQ", Log.USR, "Ql2QQSetSendFileResult: but mPluginInterface is null");
            return;
        }
        Bundle data = new Bundle();
        data.putInt("Event", 8);
        data.putLong("param.sessionid", peerUin);
        data.putSerializable("param.sendfilemsgresult", sendFileResultInfo);
        this.proxy.pluginInterface.transfer("qlink.notify", data);
    }

    /**
     * Event 9 pairs a session id with a uin string.
     */
    public void notifyNewMsg(long sessionid, String uin) {
        Log.d("QlinkProxyForQQ", Log.USR, "Ql2QQIsNewMsg:,sessionid[" + sessionid + "] uin:" + uin);
        if (this.proxy.pluginInterface == null) {
            Log.e("QlinkProxyForQQ", Log.USR, "Ql2QQIsNewMsg: but mPluginInterface is null");
            return;
        }
        Bundle data = new Bundle();
        data.putInt("Event", 9);
        data.putLong("param.sessionid", sessionid);
        data.putString("param.uin", uin);
        this.proxy.pluginInterface.transfer("qlink.notify", data);
    }

    /**
     * Event 10 sends the uin, body and signature arrays, with the final int stored under
     * "param.cookie".
     */
    public void syncSendFileState(long peerUin, byte[] buf, byte[] tempSig, int newStatus) {
        Log.d("QlinkProxyForQQ", Log.USR, "Ql2QQSendFileStateSync:,peerUin[" + peerUin + "]");
        if (this.proxy.pluginInterface == null) {
            Log.e("QlinkProxyForQQ", Log.USR, "Ql2QQSendFileStateSync: but mPluginInterface is null");
            return;
        }
        Bundle data = new Bundle();
        data.putInt("Event", 10);
        data.putLong("param.uin", peerUin);
        data.putByteArray("param.msgcontent", buf);
        data.putByteArray("param.tempsignature", tempSig);
        data.putInt("param.cookie", newStatus);
        this.proxy.pluginInterface.transfer("qlink.notify", data);
    }

    /**
     * Event 11 passes the report type and any Serializable payload through without inspecting
     * them.
     */
    public void reportNbInfo(int reportType, Serializable info) {
        Log.d("QlinkProxyForQQ", Log.USR, "Ql2QQReportNbInfo:,type[" + reportType + "]");
        if (this.proxy.pluginInterface == null) {
            Log.e("QlinkProxyForQQ", Log.USR, "Ql2QQReportNbInfo: but mPluginInterface is null");
            return;
        }
        Bundle data = new Bundle();
        data.putInt("Event", 11);
        data.putInt("param.reportnbinfotype", reportType);
        data.putSerializable("param.reportnbinfo", info);
        this.proxy.pluginInterface.transfer("qlink.notify", data);
    }

    /**
     * Event 12 carries both uins as strings and the signature bytes.
     */
    public void setTempSessionSign(String fromUin, String toUin, byte[] sign) {
        Log.d("QlinkProxyForQQ", Log.USR, "Ql2QQSetTempSessionSign:fromUin:" + fromUin + " toUin[" + toUin + "]");
        if (this.proxy.pluginInterface == null) {
            Log.e("QlinkProxyForQQ", Log.USR, "Ql2QQSetTempSessionSign: but mPluginInterface is null");
            return;
        }
        Bundle data = new Bundle();
        data.putInt("Event", 12);
        data.putString("param.fromuin", fromUin);
        data.putString("param.touin", toUin);
        data.putByteArray("param.tempsign", sign);
        this.proxy.pluginInterface.transfer("qlink.notify", data);
    }

    /**
     * Event 13 sends only the uin.
     */
    public void notifyContactRelateException(String uin) {
        Log.i("QlinkProxyForQQ", Log.USR, "Ql2QQSetContactRalateException. uin:" + uin);
        if (this.proxy.pluginInterface == null) {
            Log.e("QlinkProxyForQQ", Log.USR, "Ql2QQSetContactRalateException: but mPluginInterface is null");
            return;
        }
        Bundle data = new Bundle();
        data.putInt("Event", 13);
        data.putString("param.uin", uin);
        this.proxy.pluginInterface.transfer("qlink.notify", data);
    }

    /**
     * Makes sure dispatchQqCall runs on the main thread. On the main thread it runs at once; from
     * any other thread a BridgeDispatchTask is posted to a new Handler on the main looper, so
     * update returns before dispatch happens. The observable argument is not used.
     */
    @Override
    public final void update(Observable observable, Object data) {
        Looper looper = Looper.getMainLooper();
        // Compares the calling thread with the main looper's thread to decide whether a hop is
        // needed, because an Observable notifies on whatever thread calls notifyObservers.
        if (Thread.currentThread() != looper.getThread()) {
            new Handler(looper).post(new BridgeDispatchTask(this, data));
        } else {
            dispatchQqCall(data);
        }
    }

    // Data is {methodId, args[]}; without a plugin connection the call is handed back to the proxy.
    public final void dispatchQqCall(Object finalData) {
        // With no plugin interface the call is kept, not dropped. The proxy's service is started
        // if its started flag is false, then the packed data is queued unchanged on the proxy. A
        // null payload is queued on this branch too, whereas with an interface present a null
        // payload does nothing.
        if (this.proxy.pluginInterface == null) {
            if (!this.proxy.started) {
                this.proxy.startQQService();
            }
            this.proxy.enqueueCall(finalData);
        } else if (finalData != null) {
            // finalData must be an Object[] with an Integer method id at index 0 and an Object[]
            // of arguments, or null, at index 1. For example, {Ql2QQIsNewMsg, {7L, "123"}} ends in
            // notifyNewMsg(7, "123").
            int method = ((Integer) ((Object[]) finalData)[0]).intValue();
            Object[] methodArgs = (Object[]) ((Object[]) finalData)[1];
            Log.i("QlinkProxyForQQ", Log.USR, "call QQ method:" + method);
            Object[] args;
            Long sessionid;
            Integer status;
            Integer errcode;
            Integer exterrcode;
            Integer pjspeed;
            Integer inspeed;
            Integer outspeed;
            String ssid;
            // Each case checks that the argument array is non-null, then casts elements by
            // position; a null array skips the call silently, and an unknown id falls to default
            // and does nothing. Boxed numbers and Booleans are unboxed, so they must be non-null.
            switch (method) {
                case QlinkProxyForQQ$Method.Ql2QQGetContactHeadOf:
                    if (methodArgs != null) {
                        args = methodArgs;
                        // Only index 0 is read; any further elements are ignored.
                        requestContactHead((String) args[0]);
                    }
                    break;
                case QlinkProxyForQQ$Method.Ql2QQRecvFileMessage:
                    if (methodArgs != null) {
                        args = methodArgs;
                        notifyRecvUnrecvFile((String) args[0], (QLAndQQStructDef.Ql2QQRecvFileInfo) args[1]);
                    }
                    break;
                case QlinkProxyForQQ$Method.Ql2QQSetFileTransStatusUpdated:
                    if (methodArgs != null) {
                        args = methodArgs;
                        // Expects eight elements in this order: Long session id, Integer status,
                        // error code and extended error code, three Integer speeds, then the
                        // String ssid.
                        sessionid = (Long) args[0];
                        status = (Integer) args[1];
                        errcode = (Integer) args[2];
                        exterrcode = (Integer) args[3];
                        pjspeed = (Integer) args[4];
                        inspeed = (Integer) args[5];
                        outspeed = (Integer) args[6];
                        ssid = (String) args[7];
                        Log.i("QlinkProxyForQQ", Log.USR, "[" + sessionid + "] call Ql2QQSetFileTransStatusUpdated. status:" + status + " errcode:" + errcode + " exterrcode:" + exterrcode);
                        // Only the status is transformed here, through
                        // QlinkUtil.getFileStatusByQlinkMsgStatus; the other seven values are
                        // unboxed and passed through as they came.
                        notifyTransStatusUpdated(sessionid.longValue(), QlinkUtil.getFileStatusByQlinkMsgStatus(status.intValue()), errcode.intValue(), exterrcode.intValue(), pjspeed.intValue(), inspeed.intValue(), outspeed.intValue(), ssid);
                    }
                    break;
                case QlinkProxyForQQ$Method.Ql2QQSetFileTransProgressUpdated:
                    if (methodArgs != null) {
                        args = methodArgs;
                        // Expects Long session id, Float progress and Integer speed at indices 0
                        // to 2.
                        sessionid = (Long) args[0];
                        Float transprogress = (Float) args[1];
                        notifyTransProgressUpdated(sessionid.longValue(), transprogress.floatValue(), ((Integer) args[2]).intValue());
                    }
                    break;
                case QlinkProxyForQQ$Method.Ql2QQSetFileTransCompleted:
                    if (methodArgs != null) {
                        args = methodArgs;
                        // Expects eight elements: Long session id, Boolean result, Integer code,
                        // String path, Boolean thumbnail flag and three Integer speeds.
                        sessionid = (Long) args[0];
                        Boolean result = (Boolean) args[1];
                        errcode = (Integer) args[2];
                        String fpath = (String) args[3];
                        Boolean isThumb = (Boolean) args[4];
                        pjspeed = (Integer) args[5];
                        inspeed = (Integer) args[6];
                        outspeed = (Integer) args[7];
                        notifyFileTransCompleted(sessionid.longValue(), result.booleanValue(), errcode.intValue(), fpath, isThumb.booleanValue(), pjspeed.intValue(), inspeed.intValue(), outspeed.intValue());
                    }
                    break;
                case QlinkProxyForQQ$Method.Ql2QQSendFileMsg:
                    if (methodArgs != null) {
                        args = methodArgs;
                        // Expects Long peer uin, body bytes, signature bytes and Integer cookie at
                        // indices 0 to 3.
                        sendFileMsg(((Long) args[0]).longValue(), (byte[]) args[1], (byte[]) args[2], ((Integer) args[3]).intValue());
                    }
                    break;
                case QlinkProxyForQQ$Method.Ql2QQSetSendFileResult:
                    if (methodArgs != null) {
                        args = methodArgs;
                        // Only the Long at index 0 is unboxed; index 1 is cast to the send-result
                        // type and forwarded as is.
                        sessionid = (Long) args[0];
                        notifySendFileResult(sessionid.longValue(), (QLAndQQStructDef.QQ2QlSendFileResultInfo) args[1]);
                    }
                    break;
                case QlinkProxyForQQ$Method.Ql2QQIsNewMsg:
                    if (methodArgs != null) {
                        args = methodArgs;
                        notifyNewMsg(((Long) args[0]).longValue(), (String) args[1]);
                    }
                    break;
                case QlinkProxyForQQ$Method.Ql2QQSendFileStateSync:
                    if (methodArgs != null) {
                        args = methodArgs;
                        // Uses the same argument layout as the send-message case, but
                        // syncSendFileState stores the final int under "param.cookie".
                        syncSendFileState(((Long) args[0]).longValue(), (byte[]) args[1], (byte[]) args[2], ((Integer) args[3]).intValue());
                    }
                    break;
                case QlinkProxyForQQ$Method.Ql2QQReportNbInfo:
                    if (methodArgs != null) {
                        args = methodArgs;
                        // Index 1 only needs to be Serializable; any such object is forwarded.
                        reportNbInfo(((Integer) args[0]).intValue(), (Serializable) args[1]);
                    }
                    break;
                case QlinkProxyForQQ$Method.Ql2QQSetTempSessionSign:
                    if (methodArgs != null) {
                        args = methodArgs;
                        // Two uin Strings and the signature bytes are passed straight through.
                        setTempSessionSign((String) args[0], (String) args[1], (byte[]) args[2]);
                    }
                    break;
                case QlinkProxyForQQ$Method.Ql2QQSetContactRalateException:
                    if (methodArgs != null) {
                        notifyContactRelateException((String) methodArgs[0]);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
