/*
 * Encodes and decodes the nearby-transfer command set that travels through the JNI proxy. Each
 * public send method builds a protobuf MsgBody, serializes it and hands it with a command code to
 * sendCmd, which returns a fresh sequence number or 0. Incoming traffic enters through
 * onCmdReceive, which switches on the command code to a private handler. That handler parses the
 * bytes back into a MsgBody, checks for the expected sub-message and converts it into profile,
 * file or state values. Results fan out to two listener lists guarded by one lock, and malformed
 * or incomplete messages are logged and dropped without notifying any listener.
 */
package com.tencent.qlink.core.signalmgr;

import com.tencent.qlink.data.QlinkMessage$FileInfo;
import com.tencent.mobileqq.pb.ByteStringMicro;
import com.tencent.mobileqq.pb.InvalidProtocolBufferMicroException;
import com.tencent.qlink.app.QlinkAppInterface;
import com.tencent.qlink.core.network.QlinkNetworkUtil;
import com.tencent.qlink.data.QlinkConstants;
import com.tencent.qlink.data.QlinkMessage;
import com.tencent.qlink.data.QlinkSendNbyFileInfo;
import com.tencent.qlink.data.QlinkUsrProfile;
import com.tencent.qlink.data.QlinkUsrProfileEx;
import com.tencent.qlink.protocol.c2c.NbytransMsg;
import com.tencent.qlink.protocol.c2c.NbytransMsg.MsgBody;
import com.tencent.qlink.protocol.c2c.NbytransMsg.NbyDiscover;
import com.tencent.qlink.protocol.c2c.NbytransMsg.NbyExit;
import com.tencent.qlink.protocol.c2c.NbytransMsg.NbyFileStateSync;
import com.tencent.qlink.protocol.c2c.NbytransMsg.NbyScan;
import com.tencent.qlink.protocol.c2c.NbytransMsg.NbySendFiles;
import com.tencent.qlink.protocol.c2c.NbytransMsg.NearFieldFileInfo;
import com.tencent.qlink.protocol.c2c.NbytransMsg.NearFieldFileSendReq;
import com.tencent.qlink.protocol.c2c.NbytransMsg.UserProfile;
import com.tencent.qlink.util.QlinkAppUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QlinkNearbyCmdChannel {
    private static final String TAG = "QlinkNearbyCmdChannel";
    /**
     * Supplies the JNI proxy used by sendCmd for outbound data and the signal manager that receive
     * handlers ask whether a source IP is this device's own.
     */
    private final QlinkAppInterface appInterface;
    /**
     * Raw list of ISendedCallback listeners; entries are cast back on dispatch, and since add does
     * no duplicate check, a listener registered twice is called twice per event.
     */
    private List sendedCallbacks;
    private List receiveCallbacks;
    /**
     * Guards both listener lists; it is held only while mutating a list or copying it, never while
     * a listener runs.
     */
    private Object lock = new Object();

    /**
     * Command codes are written by the send methods through sendCmd and matched in onCmdReceive,
     * so a code changed here changes both directions; most requests are paired with a separate
     * response code.
     */
    private static final char NBCC_CMD_SNIFFING = 0x01;
    private static final char NBCC_CMD_SNIFFING_RESP = 0x02;
    private static final char NBCC_CMD_NEARBYINFO_OPENLY = 0x03;
    private static final char NBCC_CMD_NEARBYINFO_OPENLY_RESP = 0x04;
    private static final char NBCC_CMD_NEARBYINFO_SECRETLY = 0x05;
    private static final char NBCC_CMD_NEARBYINFO_SECRETLY_RESP = 0x06;
    private static final char NBCC_CMD_SEND_FILE = 0x07;//发起传输文件的请求接口
    private static final char NBCC_CMD_STATE_SANC = 0x08;
    private static final char NBCC_CMD_EXIT = 0x11;//退出

    public QlinkNearbyCmdChannel(QlinkAppInterface appInterface) {
        this.appInterface = appInterface;
        sendedCallbacks = new ArrayList();
        receiveCallbacks = new ArrayList();
    }

    /**
     * Appends without checking for an existing entry, so registration order is the order in which
     * onCmdSended calls listeners.
     */
    public void addSendedCallback(QlinkSignalMgr.ISendedCallback callback) {
        synchronized (lock) {
            sendedCallbacks.add(callback);
        }
    }

    /**
     * ArrayList.remove(Object) drops only the first equal entry, so a listener added twice needs
     * two removals; removing an absent listener does nothing.
     */
    public void removeSendedCallback(QlinkSignalMgr.ISendedCallback callback) {
        synchronized (lock) {
            sendedCallbacks.remove(callback);
        }
    }

    /**
     * Receive listeners are called in registration order by every handler that accepts a message.
     */
    public void addOnReceiveCallback(QlinkSignalMgr.IOnReceiveCallback callback) {
        synchronized (lock) {
            receiveCallbacks.add(callback);
        }
    }

    /**
     * Like removeSendedCallback, only one occurrence is removed per call.
     */
    public void removeOnReceiveCallback(QlinkSignalMgr.IOnReceiveCallback callback) {
        synchronized (lock) {
            receiveCallbacks.remove(callback);
        }
    }

    /**
     * Sent with port 0 and uin 0, unlike the other sends, and the reserved value rides in
     * NbyScan.int32_data; a peer parsing it with parseSniffingResp treats -1 as a parse failure,
     * so sending -1 is dropped on arrival.
     */
    public int sendSniffing(int remoteHost, int reserved, long cookie) {
        MsgBody body = buildScanBody(reserved);
        int seq = sendCmd(remoteHost, (short) 0, 0, NBCC_CMD_SNIFFING, body.toByteArray(), cookie);
        return seq;
    }

    /**
     * Same scan body as sendSniffing, but addressed to the port the sniff came from so the reply
     * reaches the sender.
     */
    public int sendSniffingResp(int remoteHost, short remotePort, int reserved, long cookie) {
        MsgBody body = buildScanBody(reserved);
        int seq = sendCmd(remoteHost, remotePort, 0, NBCC_CMD_SNIFFING_RESP, body.toByteArray(), cookie);
        return seq;
    }

    /**
     * Carries the caller's own profile in a discover body; buildDiscoverBody may throw
     * NumberFormatException before anything is sent if the uin string is not numeric.
     */
    public int sendNearbyInfoOpenly(int remoteHost, short remotePort, QlinkUsrProfileEx profileEx, long cookie) {
        MsgBody body = buildDiscoverBody(profileEx);
        int seq = sendCmd(remoteHost, remotePort, 0, NBCC_CMD_NEARBYINFO_OPENLY, body.toByteArray(), cookie);
        return seq;
    }

    public int sendNearbyInfoOpenlyResp(int remoteHost, short remotePort, QlinkUsrProfileEx profileEx, long cookie) {
        MsgBody body = buildDiscoverBody(profileEx);
        int seq = sendCmd(remoteHost, remotePort, 0, NBCC_CMD_NEARBYINFO_OPENLY_RESP, body.toByteArray(), cookie);
        return seq;
    }

    /**
     * Only this profile send passes a remote uin through to sendCmd; the open variants pass 0.
     */
    public int sendNearbyInfoSecretly(int remoteHost, short remotePort, long remoteUin, QlinkUsrProfileEx profileEx, long cookie) {
        MsgBody body = buildDiscoverBody(profileEx);
        int seq = sendCmd(remoteHost, remotePort, remoteUin, NBCC_CMD_NEARBYINFO_SECRETLY, body.toByteArray(), cookie);
        return seq;
    }

    /**
     * Body is identical to the secretly request; only the command code differs, which selects the
     * response handler on the peer.
     */
    public int sendNearbyInfoSecretlyResp(int remoteHost, short remotePort, long remoteUin, QlinkUsrProfileEx profileEx, long cookie) {
        MsgBody body = buildDiscoverBody(profileEx);
        int seq = sendCmd(remoteHost, remotePort, 0, NBCC_CMD_NEARBYINFO_SECRETLY_RESP, body.toByteArray(), cookie);
        return seq;
    }


    /**
     * nbyFileInfo.fileSize is passed both as the remote uin to sendCmd and as the to-uin inside
     * the request body.
     */
    public int sendFile(int remoteHost, short remotePort, QlinkSendNbyFileInfo nbyFileInfo, long cookie) {
        MsgBody body = buildSendFileBody(nbyFileInfo.fileSize, nbyFileInfo);

        return sendCmd(remoteHost, remotePort, nbyFileInfo.fileSize, NBCC_CMD_SEND_FILE, body.toByteArray(), cookie);
    }

    /**
     * The receiver's onRecvExit drops the message unless both type and uin are present, so both
     * are always set here.
     */
    public int sendExit(int remoteHost, short remotePort, int type, long uin, long cookie) {
        MsgBody body = buildExitBody(type, uin);
        int seq = sendCmd(remoteHost, remotePort, 0, NBCC_CMD_EXIT, body.toByteArray(), cookie);
        return seq;
    }

    /**
     * The sender's own uin is added by buildFileStateSyncBody, so only the remote side's uin is
     * passed in.
     */
    public int sendFileState(int remoteHost, short remotePort, long remoteuin, long sessionid, int eType, int errorCode, long cookie) {
        MsgBody body = buildFileStateSyncBody(sessionid, eType, errorCode);
        return sendCmd(remoteHost, remotePort, remoteuin, NBCC_CMD_STATE_SANC, body.toByteArray(), cookie);
    }


    /**
     * The list is copied under the lock and walked outside it, so a listener may add or remove
     * listeners during the call without a ConcurrentModificationException and without holding the
     * lock while foreign code runs; ctxSeq is passed through unchanged.
     */
    public void onCmdSended(boolean success, long ctxSeq) {
        QlinkAppUtil.Log.d(TAG, QlinkAppUtil.Log.USR, "onCmdSended. suc:" + success + "ctxseq:" + ctxSeq);
        List callbacks = null;
        synchronized (lock) {
            callbacks = new ArrayList(sendedCallbacks);
        }
        Iterator it = callbacks.iterator();
        while (it.hasNext()) {
            QlinkSignalMgr.ISendedCallback callback = (QlinkSignalMgr.ISendedCallback) it.next();
            callback.onCmdSended(success, ctxSeq);
        }
    }

    /**
     * cmd is an int compared against char constants by widening, so cmd 8 selects
     * onRecvFileStateSync; codes with no case are logged and ignored, and the cookie reaches each
     * handler as its last argument.
     */
    public void onCmdReceive(int fromIP, short fromPort, int cmd, byte[] data, long cookieFromRsp) {
        QlinkAppUtil.Log.d(TAG, QlinkAppUtil.Log.USR, "onCmdReceive fromIP[" + QlinkNetworkUtil.intToStringIP(fromIP) + "], fromPort[" + fromPort + "], cmd[" + cmd + "], cookie[" + cookieFromRsp + "]");

        switch (cmd) {
            case NBCC_CMD_SNIFFING:
                onRecvSniffing(fromIP, fromPort, data, cookieFromRsp);
                break;
            case NBCC_CMD_SNIFFING_RESP:
                onRecvSniffingResp(fromIP, fromPort, data, cookieFromRsp);
                break;
            case NBCC_CMD_NEARBYINFO_OPENLY:
                onRecvNbyInfo(fromIP, fromPort, data, cookieFromRsp);
                break;
            case NBCC_CMD_NEARBYINFO_OPENLY_RESP:
                onRecvNbyInfoResp(fromIP, fromPort, data, cookieFromRsp);
                break;
            case NBCC_CMD_NEARBYINFO_SECRETLY:
                onRecvNbyInfoSecretly(fromIP, fromPort, data, cookieFromRsp);
                break;
            case NBCC_CMD_NEARBYINFO_SECRETLY_RESP:
                onRecvNbyInfoSecretlyResp(fromIP, fromPort, data, cookieFromRsp);
                break;
            case NBCC_CMD_SEND_FILE:
                onRecvFileCmd(fromIP, fromPort, data, cookieFromRsp);
                break;
            case NBCC_CMD_STATE_SANC:
                onRecvFileStateSync(fromIP, fromPort, data, cookieFromRsp);
                break;
            case NBCC_CMD_EXIT:
                onRecvExit(fromIP, fromPort, data, cookieFromRsp);
                break;
            default:
                QlinkAppUtil.Log.w(TAG, QlinkAppUtil.Log.USR, "onC2cData unimplemented cmd[" + cmd + "]");
                break;
        }

    }

    /*****Parse operations:Begin*************/
    private int sendCmd(int remoteHost, short remotePort, long remoteuin, char cmdType, byte[] body, long cookie) {
        // Every send draws a new sequence from the signal manager; when sendData reports failure
        // the sequence is discarded and 0 is returned, so callers must read 0 as not sent.
        int seq = QlinkSignalMgr.getNewCmdSeq();
        boolean succ = appInterface.getJniProxy().sendData(remoteHost, remotePort, remoteuin, cmdType, body, cookie, seq);
        if (!succ) {
            seq = 0;
        } else {
            QlinkAppUtil.Log.d(TAG, QlinkAppUtil.Log.USR, "sendCmd return seq [" + seq + "], cmd[" + (int) cmdType + "], cookie[" + cookie + "]");
        }
        return seq;
    }

    /**
     * Wraps the reserved value in an NbyScan; parseSniffingResp reads the same int32_data field
     * back on the peer.
     */
    private MsgBody buildScanBody(int data) {
        NbyScan nbyScan = new NbyScan();
        nbyScan.int32_data.set(data);

        MsgBody msgBody = new MsgBody();
        msgBody.msg_scan.set((nbyScan));
        msgBody.setHasFlag(true);
        return msgBody;
    }

    /**
     * Long.parseLong throws NumberFormatException for a uin string that is not decimal, so a
     * malformed profile aborts the send.
     */
    private MsgBody buildDiscoverBody(QlinkUsrProfileEx profileEx) {
        UserProfile userProfile = new UserProfile();
        userProfile.int64_uin.set(Long.parseLong(profileEx.getUin()));

        userProfile.int32_sex.set(profileEx.getProfile().getGender());
        userProfile.int32_age.set(profileEx.getProfile().getAge());
        userProfile.int32_face_id.set(profileEx.getProfile().getFaceId());
        userProfile.str_nick.set(profileEx.getProfile().getNickname());
        // Face data is optional and is carried in tmp_talk_sig; parseProfileEx reads that field
        // back as the face data of the rebuilt profile.
        if (profileEx.getProfile().getFaceData() != null) {
            userProfile.tmp_talk_sig.set(ByteStringMicro.copyFrom(profileEx.getProfile().getFaceData()));
        }


        NbyDiscover nbyDiscover = new NbyDiscover();
        nbyDiscover.msg_user.set(userProfile);

        MsgBody msgBody = new MsgBody();
        msgBody.msg_discover.set(nbyDiscover);
        msgBody.setHasFlag(true);
        return msgBody;
    }

    /**
     * Beyond the per-file list, envelope fields are carried in slots of other names: timeout goes
     * into int32_ip, port into int32_udp_port, fileName into str_ssid, ip into uint32_msg_seq,
     * offset into uint64_msg_uid and progress into uint32_msg_time. onRecvFileCmd reads each slot
     * back into the same member, so both sides must change together.
     */
    private MsgBody buildSendFileBody(long dstUin, QlinkSendNbyFileInfo nbyFileInfo) {
        NearFieldFileSendReq fileSendReq = new NearFieldFileSendReq();
        List<QlinkMessage$FileInfo> fileInfos = nbyFileInfo.chunks;
        Iterator it = fileInfos.iterator();
        while (it.hasNext()) {
            QlinkMessage$FileInfo fileInfo = (QlinkMessage$FileInfo) it.next();
            NearFieldFileInfo info = new NearFieldFileInfo();
            info.int32_timeout.set(fileInfo.fileTimeout);
            info.int64_file_size.set(fileInfo.fileSize);
            info.str_file_md5.set(fileInfo.fileMd5);
            info.str_file_name.set(fileInfo.fileName);

            // Thumbnail fields are set only when non-null; the receiver likewise copies the thumb
            // url only when the field is present.
            if (fileInfo.thumbMd5 != null) {
                info.str_file_thumb_md5.set(fileInfo.thumbMd5);
            }
            if (fileInfo.thumbUrl != null) {
                info.str_file_thumb_url.set(fileInfo.thumbUrl);
            }
            info.str_file_url.set(fileInfo.url);

            info.uint64_session_id.set(fileInfo.fileSessionId);

            fileSendReq.rpt_msg_file_list.add(info);
        }
        fileSendReq.uint64_to_uin.set(dstUin);
        fileSendReq.int32_ip.set(nbyFileInfo.timeout);
        fileSendReq.int32_udp_port.set(nbyFileInfo.port);
        // str_ssid is left unset for a null fileName rather than set to null.
        if (nbyFileInfo.fileName != null) {
            fileSendReq.str_ssid.set(nbyFileInfo.fileName);
        }

        NbySendFiles sendFileInfo = new NbySendFiles();
        sendFileInfo.msg_file_req.set(fileSendReq);
        // The sender's uin comes from the current account and is parsed as a long, so a
        // non-numeric current uin throws here.
        sendFileInfo.uint64_from_uin.set(Long.parseLong(QlinkAppInterface.APP.getCurrentUin()));
        sendFileInfo.uint32_msg_seq.set(nbyFileInfo.ip);
        sendFileInfo.uint64_msg_uid.set(nbyFileInfo.offset);
        sendFileInfo.uint32_msg_time.set(nbyFileInfo.progress);


        MsgBody msgBody = new MsgBody();
        msgBody.msg_sendfile.set(sendFileInfo);
        msgBody.setHasFlag(true);
        return msgBody;
    }


    /**
     * Packs the exit type and uin that onRecvExit requires before it notifies listeners.
     */
    private MsgBody buildExitBody(int type, long uin) {
        NbyExit nbyExit = new NbyExit();
        nbyExit.int32_type.set(type);
        nbyExit.uint64_uin.set(uin);

        MsgBody msgBody = new MsgBody();
        msgBody.msg_exit.set(nbyExit);
        msgBody.setHasFlag(true);
        return msgBody;
    }

    /**
     * The from-uin is filled from the current account, which onRecvFileStateSync requires
     * alongside session id and eType.
     */
    private MsgBody buildFileStateSyncBody(long sessionID, int eType, int errorCode) {
        NbyFileStateSync nbyFileStateSync = new NbyFileStateSync();
        nbyFileStateSync.uint64_session_id.set(sessionID);
        nbyFileStateSync.eType.set(eType);
        nbyFileStateSync.uint64_from_uin.set(Long.parseLong(QlinkAppInterface.APP.getCurrentUin()));
        nbyFileStateSync.int32_error_code.set(errorCode);

        MsgBody msgBody = new MsgBody();
        msgBody.msg_sync.set(nbyFileStateSync);
        msgBody.setHasFlag(true);
        return msgBody;
    }


    /**
     * Shared by onRecvSniffing and onRecvSniffingResp; it returns the scan's int32_data, or -1
     * when parsing fails or msg_scan is absent. Because a real -1 from the peer looks the same,
     * callers treat every -1 as a failure and drop the message.
     */
    private int parseSniffingResp(byte[] data) {
        MsgBody msgBody = new MsgBody();
        try {
            msgBody = msgBody.mergeFrom(data);
        } catch (InvalidProtocolBufferMicroException e) {
            e.printStackTrace();
            QlinkAppUtil.Log.e(TAG, QlinkAppUtil.Log.USR, "onRecvSniffingResp parse MsgBody failed");
            return -1;
        }

        int reserved = -1;
        if (msgBody.msg_scan.has()) {
            NbyScan nbyScan = msgBody.msg_scan.get();
            reserved = nbyScan.int32_data.get();
            if (-1 == reserved) {
                QlinkAppUtil.Log.e(TAG, QlinkAppUtil.Log.USR, "onRecvSniffingResp reserved == -1, but -1 is looked as failed");
            }
        } else {
            QlinkAppUtil.Log.e(TAG, QlinkAppUtil.Log.USR, "onRecvSniffingResp msg has not MsgScan");
        }

        return reserved;
    }

    /**
     * Packets whose source IP the signal manager reports as this device's own are ignored before
     * parsing, so the device never answers its own sniff.
     */
    private void onRecvSniffing(int remoteHost, short remotePort, byte[] data, long cookie) {
        QlinkSignalMgr signalMgr = appInterface.getSignalMgr();
        if (signalMgr.isSelfIp(remoteHost)) {
            QlinkAppUtil.Log.i(TAG, QlinkAppUtil.Log.USR, "onRecvSniffing is selfip");
            return;
        }

        int reserved = parseSniffingResp(data);
        // For example, a body carrying reserved 5 results in onRecvSniffing(host, port, 5, cookie)
        // on each receive listener, in registration order.
        if (-1 != reserved) {
            List callbacks = null;
            synchronized (lock) {
                callbacks = new ArrayList(receiveCallbacks);
            }

            Iterator it = callbacks.iterator();
            while (it.hasNext()) {
                QlinkSignalMgr.IOnReceiveCallback callback = (QlinkSignalMgr.IOnReceiveCallback) it.next();
                callback.onRecvSniffing(remoteHost, remotePort, reserved, cookie);
            }
        }

    }

    /**
     * Same filtering and parsing as onRecvSniffing; only the listener method called differs.
     */
    private void onRecvSniffingResp(int remoteHost, short remotePort, byte[] data, long cookie) {
        QlinkSignalMgr signalMgr = appInterface.getSignalMgr();
        if (signalMgr.isSelfIp(remoteHost)) {
            QlinkAppUtil.Log.i(TAG, QlinkAppUtil.Log.USR, "onRecvSniffingResp is selfip");
            return;
        }
        int reserved = parseSniffingResp(data);
        if (-1 != reserved) {
            List callbacks = null;
            synchronized (lock) {
                callbacks = new ArrayList(receiveCallbacks);
            }

            Iterator it = callbacks.iterator();
            while (it.hasNext()) {
                QlinkSignalMgr.IOnReceiveCallback callback = (QlinkSignalMgr.IOnReceiveCallback) it.next();
                callback.onRecvSniffingResp(remoteHost, remotePort, reserved, cookie);
            }
        }
    }

    /**
     * Returns null when parsing fails or when either msg_discover or its msg_user is missing.
     * Otherwise it rebuilds a profile from nick, sex, age, face id and face data, and the numeric
     * uin becomes its decimal string, so 12345 becomes "12345". The remaining constructor
     * arguments are passed as null or 0.
     */
    private QlinkUsrProfileEx parseProfileEx(byte[] data) {
        MsgBody msgBody = new MsgBody();
        try {
            msgBody = msgBody.mergeFrom(data);
        } catch (InvalidProtocolBufferMicroException e) {
            e.printStackTrace();
            QlinkAppUtil.Log.e(TAG, QlinkAppUtil.Log.USR, "onRecvContactInfo parse MsgBody failed");
            return null;
        }

        QlinkUsrProfileEx usrProfileEx = null;
        if (msgBody.msg_discover.has()) {
            NbyDiscover nbyDiscover = msgBody.msg_discover.get();
            if (nbyDiscover.msg_user.has()) {
                UserProfile userProfile = nbyDiscover.msg_user.get();
                QlinkUsrProfile profile = new QlinkUsrProfile(userProfile.str_nick.get(), userProfile.int32_sex.get(),
                        userProfile.int32_age.get(), null, userProfile.int32_face_id.get(), userProfile.tmp_talk_sig.get().toByteArray(), null);

                usrProfileEx = new QlinkUsrProfileEx(String.valueOf(userProfile.int64_uin.get()), 0, null, profile);
            } else {
                QlinkAppUtil.Log.e(TAG, QlinkAppUtil.Log.USR, "onRecvContactInfo discovery has not MsgUser");
            }
        } else {
            QlinkAppUtil.Log.e(TAG, QlinkAppUtil.Log.USR, "onRecvContactInfo msg has not MsgDiscover");
        }

        return usrProfileEx;
    }


    /**
     * Own-IP packets are dropped first, and a null profile from parseProfileEx means no listener
     * is called.
     */
    private void onRecvNbyInfo(int fromIP, short fromPort, byte[] data, long cookie) {
        QlinkSignalMgr signalMgr = appInterface.getSignalMgr();
        if (signalMgr.isSelfIp(fromIP)) {
            QlinkAppUtil.Log.i(TAG, QlinkAppUtil.Log.USR, "onRecvNbyInfo is selfip");
            return;
        }

        QlinkUsrProfileEx usrProfileEx = parseProfileEx(data);

        if (null != usrProfileEx) {
            List callbacks;
            synchronized (lock) {
                callbacks = new ArrayList(receiveCallbacks);
            }

            Iterator it = callbacks.iterator();
            while (it.hasNext()) {
                QlinkSignalMgr.IOnReceiveCallback callback = (QlinkSignalMgr.IOnReceiveCallback) it.next();
                callback.onRecvNbyInfo(fromIP, fromPort, usrProfileEx, cookie);
            }
        }
    }

    /**
     * Identical flow to onRecvNbyInfo, dispatching to onRecvNbyInfoResp instead.
     */
    private void onRecvNbyInfoResp(int fromIP, short fromPort, byte[] data, long cookie) {
        QlinkSignalMgr signalMgr = appInterface.getSignalMgr();
        if (signalMgr.isSelfIp(fromIP)) {
            QlinkAppUtil.Log.i(TAG, QlinkAppUtil.Log.USR, "onRecvNbyInfoResp is selfip");
            return;
        }
        QlinkUsrProfileEx usrProfileEx = parseProfileEx(data);

        if (null != usrProfileEx) {
            List callbacks;
            synchronized (lock) {
                callbacks = new ArrayList(receiveCallbacks);
            }

            Iterator it = callbacks.iterator();
            while (it.hasNext()) {
                QlinkSignalMgr.IOnReceiveCallback callback = (QlinkSignalMgr.IOnReceiveCallback) it.next();
                callback.onRecvNbyInfoResp(fromIP, fromPort, usrProfileEx, cookie);
            }

        }
    }

    /**
     * Unlike the open variants, the secretly handlers do no own-IP check and dispatch any profile
     * that parses.
     */
    private void onRecvNbyInfoSecretly(int fromIP, short fromPort, byte[] data, long cookie) {
        QlinkUsrProfileEx usrProfileEx = parseProfileEx(data);
        if (null != usrProfileEx) {
            List callbacks;
            synchronized (lock) {
                callbacks = new ArrayList(receiveCallbacks);
            }

            Iterator it = callbacks.iterator();
            while (it.hasNext()) {
                QlinkSignalMgr.IOnReceiveCallback callback = (QlinkSignalMgr.IOnReceiveCallback) it.next();
                callback.onRecvNbyInfoSecretly(fromIP, fromPort, usrProfileEx, cookie);
            }
        }
    }

    /**
     * Same as onRecvNbyInfoSecretly except for the listener method it calls.
     */
    private void onRecvNbyInfoSecretlyResp(int fromIP, short fromPort, byte[] data, long cookie) {
        QlinkUsrProfileEx usrProfileEx = parseProfileEx(data);
        if (null != usrProfileEx) {
            List callbacks;
            synchronized (lock) {
                callbacks = new ArrayList(receiveCallbacks);
            }
            Iterator it = callbacks.iterator();
            while (it.hasNext()) {
                QlinkSignalMgr.IOnReceiveCallback callback = (QlinkSignalMgr.IOnReceiveCallback) it.next();
                callback.onRecvNbyInfoSecretlyResp(fromIP, fromPort, usrProfileEx, cookie);
            }
        }
    }


    /**
     * Requires msg_exit with both uin and type present, and returns early on the first missing
     * piece. The cookie is not forwarded; listeners receive only address, uin and type.
     */
    private void onRecvExit(int fromIP, short fromPort, byte[] data, long cookie) {
        NbytransMsg.MsgBody msgBody = new NbytransMsg.MsgBody();
        try {
            msgBody = msgBody.mergeFrom(data);
        } catch (InvalidProtocolBufferMicroException e) {
            e.printStackTrace();
            QlinkAppUtil.Log.e(TAG, QlinkAppUtil.Log.USR, "onRecvExit parse MsgBody failed");
            return;
        }

        if (!msgBody.msg_exit.has()) {
            QlinkAppUtil.Log.e(TAG, QlinkAppUtil.Log.USR, "onRecvExit msg has not msg_exit");
            return;
        }

        NbyExit msgexit = msgBody.msg_exit.get();
        if (!msgexit.uint64_uin.has()) {
            QlinkAppUtil.Log.e(TAG, QlinkAppUtil.Log.USR, "onRecvExit msgexit has not uin");
            return;
        }

        if (!msgexit.int32_type.has()) {
            QlinkAppUtil.Log.e(TAG, QlinkAppUtil.Log.USR, "onRecvExit msgexit has not type");
            return;
        }

        long uin = msgexit.uint64_uin.get();
        int type = msgexit.int32_type.get();

        List callbacks;
        synchronized (lock) {
            callbacks = new ArrayList(receiveCallbacks);
        }
        Iterator it = callbacks.iterator();
        while (it.hasNext()) {
            QlinkSignalMgr.IOnReceiveCallback callback = (QlinkSignalMgr.IOnReceiveCallback) it.next();
            callback.onRecvExit(fromIP, fromPort, uin, type);
        }
    }

    /**
     * Checks run in order: parse, msg_sendfile, msg_file_req, sender uin, then a non-empty file
     * list. Any failure logs and returns, so listeners only ever see a request with at least one
     * file.
     */
    private void onRecvFileCmd(int fromIP, short fromPort, byte[] data, long caseid) {//接收者在这~
        MsgBody msgBody = new MsgBody();
        try {
            msgBody = msgBody.mergeFrom(data);
        } catch (InvalidProtocolBufferMicroException e) {
            e.printStackTrace();
            QlinkAppUtil.Log.e(TAG, QlinkAppUtil.Log.USR, "onRecvFileCmd parse MsgBody failed");
            return;
        }

        NbySendFiles nbySendFiles;
        if (msgBody.msg_sendfile.has()) {
            nbySendFiles = msgBody.msg_sendfile.get();
        } else {
            QlinkAppUtil.Log.e(TAG, QlinkAppUtil.Log.USR, "onRecvFileCmd msg has not Sendfile");
            return;
        }

        NearFieldFileSendReq fileSendReq = null;
        if (nbySendFiles.msg_file_req.has()) {
            fileSendReq = nbySendFiles.msg_file_req.get();
        } else {
            QlinkAppUtil.Log.e(TAG, QlinkAppUtil.Log.USR, "onRecvFileCmd msg has not MsgFileReq");
            return;
        }

        if (!nbySendFiles.uint64_from_uin.has()) {
            QlinkAppUtil.Log.e(TAG, QlinkAppUtil.Log.USR, "onRecvFileCmd msg has not fromuin");
            return;
        }
        if (0 == fileSendReq.rpt_msg_file_list.size()) {
            QlinkAppUtil.Log.e(TAG, QlinkAppUtil.Log.USR, "onRecvFileCmd fileSendReq has not any fileInfo");
            return;
        }

        //解析
        QlinkSendNbyFileInfo nbyFileInfo = new QlinkSendNbyFileInfo();
        Iterator it = fileSendReq.rpt_msg_file_list.get().iterator();
        while (it.hasNext()) {
            NearFieldFileInfo nearFieldFileInfo = (NearFieldFileInfo) it.next();
            QlinkMessage$FileInfo fileInfo = new QlinkMessage$FileInfo();
            fileInfo.fileMd5 = nearFieldFileInfo.str_file_md5.get();
            fileInfo.fileName = nearFieldFileInfo.str_file_name.get();
            fileInfo.fileSessionId = nearFieldFileInfo.uint64_session_id.get();
            fileInfo.fileSize = nearFieldFileInfo.int64_file_size.get();
            fileInfo.fileTimeout = nearFieldFileInfo.int32_timeout.get();
            // thumbMd5 is copied whether or not it was sent, while thumbUrl is copied only when
            // present and otherwise keeps the value a new FileInfo starts with.
            fileInfo.thumbMd5 = nearFieldFileInfo.str_file_thumb_md5.get();
            if (nearFieldFileInfo.str_file_thumb_url.has()) {
                fileInfo.thumbUrl = nearFieldFileInfo.str_file_thumb_url.get();
            }
            fileInfo.url = nearFieldFileInfo.str_file_url.get();
            // Each received file starts with progress 0, since the request carries no per-file
            // progress.
            fileInfo.progress = 0;

            nbyFileInfo.chunks.add(fileInfo);
        }

        // Reads back the envelope slots written by buildSendFileBody, mapping each slot to the
        // same member it came from.
        nbyFileInfo.timeout = fileSendReq.int32_ip.get();
        // The port travels as int32 and is narrowed to short, so a value above 32767 wraps, for
        // example 40000 becomes -25536.
        nbyFileInfo.port = (short) fileSendReq.int32_udp_port.get();
        nbyFileInfo.fileName = fileSendReq.str_ssid.get();
        nbyFileInfo.ip = nbySendFiles.uint32_msg_seq.get();
        nbyFileInfo.offset = nbySendFiles.uint64_msg_uid.get();
        nbyFileInfo.progress = nbySendFiles.uint32_msg_time.get();


        List callbacks;
        synchronized (lock) {
            callbacks = new ArrayList(receiveCallbacks);
        }
        it = callbacks.iterator();
        while (it.hasNext()) {
            QlinkSignalMgr.IOnReceiveCallback callback = (QlinkSignalMgr.IOnReceiveCallback) it.next();
            // Listeners get the sender's uin, null and true for the middle arguments, the rebuilt
            // file info, and the cookie as caseid.
            callback.onRecvFileCmd(fromIP, fromPort, nbySendFiles.uint64_from_uin.get(), null, true, nbyFileInfo, caseid);
        }
    }

    /**
     * Requires msg_sync with session id, from-uin and eType all present; any missing one logs and
     * returns without notifying.
     */
    private void onRecvFileStateSync(int fromIP, short fromPort, byte[] data, long caseid) {
        MsgBody msgBody = new MsgBody();
        try {
            msgBody = msgBody.mergeFrom(data);
        } catch (InvalidProtocolBufferMicroException e) {
            e.printStackTrace();
            QlinkAppUtil.Log.e(TAG, QlinkAppUtil.Log.USR, "onRecvFileCmd parse MsgBody failed");
            return;
        }

        NbyFileStateSync fileStateSync;
        if (msgBody.msg_sync.has()) {
            fileStateSync = msgBody.msg_sync.get();
        } else {
            QlinkAppUtil.Log.e(TAG, QlinkAppUtil.Log.USR, "onRecvFileCmd msg has not MsgSync");
            return;
        }
        //解析出fileid和eType，

        if (!fileStateSync.uint64_session_id.has()) {
            QlinkAppUtil.Log.e(TAG, QlinkAppUtil.Log.USR, "onRecvFileCmd msg has not sessionid");
            return;
        }

        if (!fileStateSync.uint64_from_uin.has()) {
            QlinkAppUtil.Log.e(TAG, QlinkAppUtil.Log.USR, "onRecvFileCmd msg has not fromuin");
            return;
        }

        if (!fileStateSync.eType.has()) {
            QlinkAppUtil.Log.e(TAG, QlinkAppUtil.Log.USR, "onRecvFileCmd msg has not etype");
            return;
        }

        long sessionid = fileStateSync.uint64_session_id.get();
        long fromuin = fileStateSync.uint64_from_uin.get();
        int eType = fileStateSync.eType.get();

        // known sync types 1..5 map to the same state, anything else is 0
        int state = 0;
        // eType selects the local state constant; a value outside 1 to 5 leaves state at 0, and
        // that message is still dispatched, so for example eType 7 reaches listeners with state 0.
        switch (eType) {
            case 1:
                state = QlinkConstants.FileStateSync.STATE_DOWNLOAD_SUC;
                break;
            case 2:
                state = QlinkConstants.FileStateSync.STATE_DOWNLOAD_FAIL;
                break;
            case 3:
                state = QlinkConstants.FileStateSync.STATE_CANCEL_SEND;
                break;
            case 4:
                state = QlinkConstants.FileStateSync.STATE_CANCEL_RECV;
                break;
            case 5:
                state = QlinkConstants.FileStateSync.STATE_REFUSE;
                break;
        }


        List callbacks;
        synchronized (lock) {
            callbacks = new ArrayList(receiveCallbacks);
        }

        // The error code is read without a has() check, so an absent field yields the field's
        // default value rather than dropping the message.
        int errorCode = fileStateSync.int32_error_code.get();
        Iterator it = callbacks.iterator();
        while (it.hasNext()) {
            QlinkSignalMgr.IOnReceiveCallback callback = (QlinkSignalMgr.IOnReceiveCallback) it.next();
            callback.onRecvFileStateSync(sessionid, fromuin, state, errorCode);
        }
    }


    /******Parse operations:End**************/
}
