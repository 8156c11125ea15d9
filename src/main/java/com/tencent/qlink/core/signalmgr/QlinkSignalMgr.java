/*
 * Sends LAN commands through the nearby channel and server requests through the MSF channel,
 * mostly returning the channel's result unchanged. Raw LAN data from the native engine goes back
 * into the nearby channel, which reaches the callbacks registered with it. Server pushes are
 * parsed here from protobuf and handed to every entry in receiveCallbacks. A file send is tracked
 * in two maps: one keyed by the LAN command seq, whose send result the constructor's callback
 * reports through observer.onSendFailed, and one keyed by the server seq, whose reply
 * onSendFileMsgRsp reports through observer.onSendFinished. The observer is a single callback that
 * setObserver keeps registered in both places.
 */
package com.tencent.qlink.core.signalmgr;

import com.tencent.mobileqq.pb.InvalidProtocolBufferMicroException;
import com.tencent.qlink.app.QlinkAppInterface;
import com.tencent.qlink.data.QlinkMessage$FileInfo;
import com.tencent.qlink.data.QlinkContactUpdateInfo;
import com.tencent.qlink.data.QlinkNbInfo;
import com.tencent.qlink.data.QlinkNetworkInfo;
import com.tencent.qlink.data.QlinkSendNbyFileInfo;
import com.tencent.qlink.data.QlinkUsrProfileEx;
import com.tencent.qlink.util.QlinkAppUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import tencent.im.s2c.msgtype0x211.submsgtype0x8.C2CType0x211_SubC2CType0x8;

/**
 * The signal centre: server requests go through the MSF channel, LAN commands through the nearby
 * channel, and what arrives from either is handed to the registered receive callbacks.
 */
public class QlinkSignalMgr {
    private static final String TAG = "QlinkSignalMgr";

    /**
     * Shared by every instance and by all callers of getNewCmdSeq, which guards it with the class
     * lock.
     */
    private static int cmdSeq = 0;

    private final QlinkAppInterface appInterface;
    private final QlinkMSFCmdChannel msfChannel;
    private final QlinkNearbyCmdChannel nearbyChannel;
    /**
     * Copy-on-write, so the loops in the push handlers iterate a snapshot even if callbacks are
     * added or removed meanwhile. The raw type means each element is cast when used.
     */
    public final List receiveCallbacks = new CopyOnWriteArrayList();
    /**
     * Also present in receiveCallbacks and in the nearby channel's list; it is the only target of
     * the two file-send results.
     */
    private IOnReceiveCallback observer;
    // nearby file sends waiting for their send result, by command seq
    private final Map pendingNbyFiles = new HashMap();
    // server file sends waiting for the host's reply, by cookie
    private final Map pendingSvrFiles = new HashMap();

    /**
     * ctxSeq is the seq returned by the channel's send; the constructor's callback uses it to find
     * the pending LAN file send.
     */
    public interface ISendedCallback {
        void onCmdSended(boolean success, long ctxSeq);
    }

    /**
     * onRecvFileCmd, onRecvFileStateSync and onPushNotifyList are called from the push handlers
     * here; onSendFinished and onSendFailed go only to the observer.
     */
    public interface IOnReceiveCallback {
        void onRecvSniffing(int fromIp, short fromPort, int reserved, long cookie);

        void onRecvSniffingResp(int fromIp, short fromPort, int reserved, long cookie);

        void onRecvNbyInfo(int fromIp, short fromPort, QlinkUsrProfileEx profileEx, long cookie);

        void onRecvNbyInfoResp(int fromIp, short fromPort, QlinkUsrProfileEx profileEx, long cookie);

        void onRecvNbyInfoSecretly(int fromIp, short fromPort, QlinkUsrProfileEx profileEx, long cookie);

        void onRecvNbyInfoSecretlyResp(int fromIp, short fromPort, QlinkUsrProfileEx profileEx, long cookie);

        void onRecvExit(int fromIp, short fromPort, long uin, int type);

        void onRecvFileCmd(int fromIp, short fromPort, long fromUin, byte[] fileMd5, boolean isNby, QlinkSendNbyFileInfo info, long cookie);

        void onRecvFileStateSync(long sessionId, long fromUin, int state, int errorCode);

        void onPushNotifyList(long sessionId, QlinkContactUpdateInfo updateInfo);

        void onPushNearbyAbilityResult(long fromUin, long toUin, boolean needTips, int timeOut, byte[] data);

        void onPushAioJudgeResult(boolean success, long uin, int result, String ssid, int apTimeout, String extraInfo, int reqSeq);

        /** The host's reply to a file message sent through the server. */
        void onSendFinished(boolean success, Object cookie);

        /** The send result of a file message sent over the LAN. */
        void onSendFailed(boolean success, Object cookie);

        void onResult(boolean success, Object tag);
    }

    /** Every callback empty, so a listener overrides only what it handles. */
    public static class DefaultOnReceiveCallback implements IOnReceiveCallback {
        public void onRecvSniffing(int fromIp, short fromPort, int reserved, long cookie) {
        }

        public void onRecvSniffingResp(int fromIp, short fromPort, int reserved, long cookie) {
        }

        public void onRecvNbyInfo(int fromIp, short fromPort, QlinkUsrProfileEx profileEx, long cookie) {
        }

        public void onRecvNbyInfoResp(int fromIp, short fromPort, QlinkUsrProfileEx profileEx, long cookie) {
        }

        public void onRecvNbyInfoSecretly(int fromIp, short fromPort, QlinkUsrProfileEx profileEx, long cookie) {
        }

        public void onRecvNbyInfoSecretlyResp(int fromIp, short fromPort, QlinkUsrProfileEx profileEx, long cookie) {
        }

        public void onRecvExit(int fromIp, short fromPort, long uin, int type) {
        }

        public void onRecvFileCmd(int fromIp, short fromPort, long fromUin, byte[] fileMd5, boolean isNby, QlinkSendNbyFileInfo info, long cookie) {
        }

        public void onRecvFileStateSync(long sessionId, long fromUin, int state, int errorCode) {
        }

        public void onPushNotifyList(long sessionId, QlinkContactUpdateInfo updateInfo) {
        }

        public void onPushNearbyAbilityResult(long fromUin, long toUin, boolean needTips, int timeOut, byte[] data) {
        }

        public void onPushAioJudgeResult(boolean success, long uin, int result, String ssid, int apTimeout, String extraInfo, int reqSeq) {
        }

        public void onSendFinished(boolean success, Object cookie) {
        }

        public void onSendFailed(boolean success, Object cookie) {
        }

        public void onResult(boolean success, Object tag) {
        }
    }

    // The network reaches back to this manager when it is built, so it is not touched here.
    public QlinkSignalMgr(QlinkAppInterface appInterface) {
        this.appInterface = appInterface;
        this.msfChannel = new QlinkMSFCmdChannel(appInterface);
        this.nearbyChannel = new QlinkNearbyCmdChannel(appInterface);
        // Registered first, at construction, so every LAN send result passes through the
        // pending-file lookup.
        this.nearbyChannel.addSendedCallback(new ISendedCallback() {
            public void onCmdSended(boolean success, long ctxSeq) {
                Object cookie;
                synchronized (pendingNbyFiles) {
                    // Removing rather than reading means each seq is reported at most once; seqs
                    // of other commands are not in the map and give null.
                    cookie = pendingNbyFiles.remove(ctxSeq);
                }
                if (cookie != null && observer != null) {
                    // Called with the real success flag, so it reports successful LAN sends as
                    // well as failed ones.
                    observer.onSendFailed(success, cookie);
                }
            }
        });
    }

    /** A fresh command sequence; 0 means "not sent", so it is never handed out. */
    public static synchronized int getNewCmdSeq() {
        cmdSeq++;
        // After Integer.MAX_VALUE the increment wraps to negative values and keeps counting; from
        // -1 it reaches 0, which is bumped to 1.
        if (cmdSeq == 0) {
            cmdSeq = 1;
        }
        return cmdSeq;
    }

    public QlinkMSFCmdChannel getMsfChannel() {
        return msfChannel;
    }

    /**
     * Added in both places: this list receives server pushes, and the nearby channel's list
     * receives LAN commands.
     */
    public void addReceiveCallback(IOnReceiveCallback callback) {
        receiveCallbacks.add(callback);
        nearbyChannel.addOnReceiveCallback(callback);
    }

    public void addSniffListener(IOnReceiveCallback listener) {
        // Registered with the nearby channel only, so server pushes never reach a sniff listener.
        nearbyChannel.addOnReceiveCallback(listener);
    }

    /** The message manager's observer hears of files and their states from both channels. */
    public void setObserver(IOnReceiveCallback observer) {
        // The previous observer is unhooked from both lists first, so replacing it leaves exactly
        // one observer registered.
        if (this.observer != null) {
            receiveCallbacks.remove(this.observer);
            nearbyChannel.removeOnReceiveCallback(this.observer);
        }
        this.observer = observer;
        addReceiveCallback(observer);
    }

    public void registerSendedCallback(ISendedCallback callback) {
        nearbyChannel.addSendedCallback(callback);
    }

    public boolean isSelfIp(int ip) {
        QlinkNetworkInfo info = appInterface.getNetwork().getNetworkInfo();
        // False whenever the network info, its wifi info or the IP info is absent.
        return info != null && info.wifiInfo != null && info.wifiInfo.ipInfo != null && info.wifiInfo.ipInfo.ip == ip;
    }

    /*****LAN commands*************/
    public int sniff(int ip, int reserved, long cookie) {
        return nearbyChannel.sendSniffing(ip, reserved, cookie);
    }

    public int sendSniffResp(int ip, short port, int reserved, long cookie) {
        return nearbyChannel.sendSniffingResp(ip, port, reserved, cookie);
    }

    public int sendNbyContactsHello(int ip, int reserved, long cookie) {
        // Sends the same sniffing command as sniff, with the same arguments.
        return nearbyChannel.sendSniffing(ip, reserved, cookie);
    }

    public int searchContactByNbmc(int ip, short port, QlinkUsrProfileEx self, long cookie) {
        return nearbyChannel.sendNearbyInfoOpenly(ip, port, self, cookie);
    }

    public int sendNbyInfoResp(int ip, short port, QlinkUsrProfileEx self, long cookie) {
        return nearbyChannel.sendNearbyInfoOpenlyResp(ip, port, self, cookie);
    }

    public int sendContactInfoByNbmc(int ip, short port, long uin, QlinkUsrProfileEx self, long cookie) {
        return nearbyChannel.sendNearbyInfoSecretly(ip, port, uin, self, cookie);
    }

    public int sendContactInfoResp(int ip, short port, long uin, QlinkUsrProfileEx self, long cookie) {
        return nearbyChannel.sendNearbyInfoSecretlyResp(ip, port, uin, self, cookie);
    }

    public int sendNbyCmd(int ip, short port, int type, long uin, long cookie) {
        // type and uin go into the nearby channel's exit command.
        return nearbyChannel.sendExit(ip, port, type, uin, cookie);
    }

    /**
     * A file message goes to the server for the host to deliver and, when the peer's LAN address
     * is known, straight to the peer as well.
     */
    public void sendNbyFile(int peerIp, short peerPort, QlinkSendNbyFileInfo info, byte[] sig, Object cookie) {
        // The server seq comes from the shared counter and is stored before sending, so a fast
        // reply always finds its cookie.
        int svrSeq = getNewCmdSeq();
        synchronized (pendingSvrFiles) {
            pendingSvrFiles.put(svrSeq, cookie);
        }
        msfChannel.sendFileMsgs(info, sig, svrSeq);
        // The server copy is always sent; the LAN copy goes out only when the peer's address is
        // known, i.e. non-zero.
        if (peerIp != 0) {
            synchronized (pendingNbyFiles) {
                // The send happens inside the lock that the result callback also takes, so a
                // result on another thread cannot look up the seq before it is stored.
                int seq = nearbyChannel.sendFile(peerIp, peerPort, info, 0L);
                // A seq of 0 means nothing was sent, and that is reported to the observer at once
                // as a failure.
                if (seq != 0) {
                    pendingNbyFiles.put((long) seq, cookie);
                } else if (observer != null) {
                    observer.onSendFailed(false, cookie);
                }
            }
        }
    }

    public void syncFileState(int peerIp, short peerPort, long sessionId, long toUin, int state, byte[] sig, int errcode, Object cookie) {
        // The LAN sync is sent only with a known peer address, while the server sync is always
        // sent, with 0 as its last argument.
        if (peerIp != 0) {
            nearbyChannel.sendFileState(peerIp, peerPort, toUin, sessionId, state, errcode, 0L);
        }
        msfChannel.sendFileStateSync(sessionId, toUin, state, sig, errcode, 0);
    }

    /*****Server requests*************/
    public int getUserList(QlinkNbInfo nbInfo, int sessionId, byte[] cookie, QlinkSignalMgrListener.Reply reply) {
        return msfChannel.getUserList(nbInfo, sessionId, cookie, reply);
    }

    public int applyJudge(QlinkNbInfo nbInfo, long toUin, QlinkSignalMgrListener.Reply reply) {
        return msfChannel.aioJudgeRequest(nbInfo, toUin, reply);
    }

    public int reportNearbyAbility(QlinkNbInfo nbInfo, long fromUin, byte[] cookie) {
        return msfChannel.aioNearbyAbilityReport(nbInfo, fromUin, cookie);
    }

    public int exitNby(int sessionId, QlinkNbInfo nbInfo, QlinkSignalMgrListener.Reply reply) {
        return msfChannel.exitNearby(sessionId, nbInfo, reply);
    }

    /** The host's reply to a server file send; the value is the cookie the send was given. */
    public void onSendFileMsgRsp(boolean success, int cookie) {
        Object ctx;
        synchronized (pendingSvrFiles) {
            // The int cookie is boxed to Integer, matching the keys put in sendNbyFile. An unknown
            // cookie yields null, which is still passed to the observer.
            ctx = pendingSvrFiles.remove(cookie);
        }
        if (observer != null) {
            observer.onSendFinished(success, ctx);
        }
    }

    /**
     * A message the server pushed through the host: a file send request (type 4) or a file state
     * sync (type 5) from fromUin.
     */
    public void onPushMsg(long fromUin, int msgSeq, long msgUid, long msgTime, long recvMsgTime, byte[] head, byte[] body) {
        C2CType0x211_SubC2CType0x8.MsgBody msgBody;
        try {
            // A null body throws NullPointerException, which is caught like a parse error; either
            // way the push is logged and dropped.
            msgBody = new C2CType0x211_SubC2CType0x8.MsgBody().mergeFrom(body);
        } catch (InvalidProtocolBufferMicroException | NullPointerException e) {
            QlinkAppUtil.Log.e(TAG, QlinkAppUtil.Log.USR, "onPushMsg parse failed. fromUin:" + fromUin);
            return;
        }
        // Type 4 without its request field falls through to the else branch and is logged as an
        // unknown type.
        if (msgBody.msg_type.get() == 4 && msgBody.msg_ccnf_filesend_req.has()) {
            C2CType0x211_SubC2CType0x8.NearFieldFileSendReq req = msgBody.msg_ccnf_filesend_req.get();
            // The receive callbacks read these fields of info exactly as assigned below, including
            // the three filled from the push header (msgSeq, msgUid, msgTime); moving any
            // assignment changes what they see.
            QlinkSendNbyFileInfo info = new QlinkSendNbyFileInfo();
            info.fileSize = req.uint64_to_uin.get();
            info.timeout = req.int32_ip.get();
            info.port = (short) req.int32_udp_port.get();
            // Optional fields come through as null when absent, here and for the thumbnail md5 and
            // url below.
            info.fileName = req.str_ssid.has() ? req.str_ssid.get() : null;
            info.flags = req.int32_conn_wifiap_timeout.get();
            info.ip = msgSeq;
            info.offset = msgUid;
            info.progress = (int) msgTime;
            // Each file in the list becomes one FileInfo chunk, in list order.
            for (C2CType0x211_SubC2CType0x8.NearFieldFileInfo f : req.rpt_msg_file_list.get()) {
                QlinkMessage$FileInfo fileInfo = new QlinkMessage$FileInfo();
                fileInfo.fileName = f.str_file_name.get();
                fileInfo.fileSize = f.uint64_file_size.get();
                fileInfo.fileMd5 = f.str_file_md5.get();
                fileInfo.url = f.str_file_url.get();
                fileInfo.thumbMd5 = f.str_file_thumb_md5.has() ? f.str_file_thumb_md5.get() : null;
                fileInfo.thumbUrl = f.str_file_thumb_url.has() ? f.str_file_thumb_url.get() : null;
                fileInfo.fileSessionId = f.uint64_session_id.get();
                fileInfo.fileTimeout = f.int32_timeout.get();
                info.chunks.add(fileInfo);
            }
            // A push carries no LAN source, so each callback gets address 0:0, no md5, isNby false
            // and cookie 0.
            for (Object cb : receiveCallbacks) {
                ((IOnReceiveCallback) cb).onRecvFileCmd(0, (short) 0, fromUin, null, false, info, 0L);
            }
        } else if (msgBody.msg_type.get() == 5 && msgBody.msg_ccnf_filestate_sync.has()) {
            C2CType0x211_SubC2CType0x8.NearFieldFileStateSync sync = msgBody.msg_ccnf_filestate_sync.get();
            // Each callback gets the session id, the sync's eType as the state, and its error
            // code.
            for (Object cb : receiveCallbacks) {
                ((IOnReceiveCallback) cb).onRecvFileStateSync(sync.uint64_session_id.get(), fromUin, sync.eType.get(), sync.int32_error_code.get());
            }
        } else {
            // Any other type, or type 5 without its sync field, is only logged.
            QlinkAppUtil.Log.w(TAG, QlinkAppUtil.Log.USR, "onPushMsg unknown type:" + msgBody.msg_type.get());
        }
    }

    /** The server's pushed change of the user list. */
    public void onPushNotifyList(byte[] data) {
        C2CType0x211_SubC2CType0x8.NotifyList list;
        try {
            // The same parse-and-drop handling as onPushMsg, including for null data.
            list = new C2CType0x211_SubC2CType0x8.NotifyList().mergeFrom(data);
        } catch (InvalidProtocolBufferMicroException | NullPointerException e) {
            QlinkAppUtil.Log.e(TAG, QlinkAppUtil.Log.USR, "onPushNotifyList parse failed");
            return;
        }
        QlinkContactUpdateInfo info = new QlinkContactUpdateInfo();
        info.updateType = list.int32_update_type.get();
        for (C2CType0x211_SubC2CType0x8.NotifyUser u : list.rpt_msg_users.get()) {
            // Each pushed user becomes one ContactInfo of its op and its profile, parsed by the
            // MSF channel.
            info.contacts.add(new QlinkContactUpdateInfo.ContactInfo(u.int32_op.get(), QlinkMSFCmdChannel.parseUserProfile(u.msg_user.get())));
        }
        for (Object cb : receiveCallbacks) {
            ((IOnReceiveCallback) cb).onPushNotifyList(list.uint32_session_id.get(), info);
        }
    }

    /*****From the native engine*************/
    public void onData(int fromIp, short fromPort, char cmd, byte[] data, long cookie) {
        // The nearby channel decodes the command and delivers it to the callbacks registered with
        // it.
        nearbyChannel.onCmdReceive(fromIp, fromPort, cmd, data, cookie);
    }

    public void onSendData(boolean success, long seq) {
        QlinkAppUtil.Log.d(TAG, QlinkAppUtil.Log.USR, "onSendData. suc:" + success + " seq:" + seq);
        // Reaches the constructor's pending-file callback and any callback added through
        // registerSendedCallback.
        nearbyChannel.onCmdSended(success, seq);
    }
}
