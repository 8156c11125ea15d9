/*
 * Moves file-transfer messages between this device and a contact over Wi-Fi, for both sending and
 * receiving, and reports each step to the host through QlinkProxyForQQ events. A send builds a
 * QlinkMessage from the host's file info and stores it in the data center. It then picks a route
 * from the contact's judge result: direct on the same network, through a soft AP this device
 * creates, or through the peer's AP it has joined. A receive picks its route in decideHowToRecv
 * and either starts the native download at once or joins the peer's AP first. Messages left
 * waiting are resumed or failed by the handleMsgsOn* methods after an AP is created, closed or
 * joined, and each removal from the message store is followed by notifyIdleIfEmpty, which releases
 * the message keep lock once the store is empty.
 */
package com.tencent.qlink.core.messagemgr;

import com.tencent.mobileqq.filemanager.util.FileManagerUtil;
import com.tencent.qlink.app.QlinkAppInterface;
import com.tencent.qlink.core.network.QlinkNetwork;
import com.tencent.qlink.core.network.QlinkNetworkUtil;
import com.tencent.qlink.data.QlinkConstants;
import com.tencent.qlink.data.QlinkContact;
import com.tencent.qlink.data.QlinkMessage;
import com.tencent.qlink.data.QlinkMessage$FileInfo;
import com.tencent.qlink.data.QlinkNetworkInfo;
import com.tencent.qlink.data.QlinkSendNbyFileInfo;
import com.tencent.qlink.data.QlinkUsrProfile;
import com.tencent.qlink.service.QlinkProxyForQQ;
import com.tencent.qlink.service.QlinkProxyForQQ$Method;
import com.tencent.qlink.util.QlinkAppUtil$Log;
import com.tencent.qlink.util.QlinkUtil;

import cooperation.qlink.QLAndQQStructDef;
import cooperation.qlink.QlinkReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.NbyFileSendRecord;
import unnamed.NbyMsgState;
import unnamed.MessageMgrObserver;

/**
 * Messages themselves live in the data center reached through app; this class keeps only
 * per-session bookkeeping of its own: pending duplicate checks, recently accepted session ids and
 * the report de-duplication set.
 */
public class QlinkMessageMgr {
    private static final String TAG = "QlinkMessageMgr";
    public QlinkAppInterface app = null;
    /**
     * Created in the constructor around this manager and installed on the signal manager, so
     * signalling callbacks reach the manager through it; onIsNewMsgResult hands accepted records
     * back to it.
     */
    private MessageMgrObserver observer = null;
    // 接收文件返回result时 存储收到的消息
    public Map<Long,NbyFileSendRecord> pendingRecvInfos = new HashMap<Long,NbyFileSendRecord>();
    /**
     * Session ids accepted by onIsNewMsgResult, newest first at index 0 and capped at
     * MAX_RECEIVED_MSG entries.
     */
    public List<Long> recentMsgIds = new ArrayList<Long>();
    /**
     * Cap for recentMsgIds; once an insert makes the list longer than this, the entry at this
     * index, the oldest, is dropped.
     */
    private static final int MAX_RECEIVED_MSG = 30;

    /**
     * Raw set of Long session ids whose receive-start report has been sent and whose end report
     * has not; every access is inside synchronized(reportingSessionIds).
     */
    private HashSet reportingSessionIds = new HashSet();

    /**
     * Registering the observer here means signalling events can reach this manager as soon as it
     * is constructed, before start() is called.
     */
    public QlinkMessageMgr(QlinkAppInterface app) {
        this.app = app;
        this.observer = new MessageMgrObserver(this);
        app.getSignalMgr().setObserver(observer);
    }

    /**
     * start and stop only log; they open and release no transfer state.
     */
    public void start() {
        QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "QlinkMessageMgr start");
    }

    public void stop() {
        QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "QlinkMessageMgr stop");
    }

    /** 向QQ反馈发送文件消息的结果 */
    private void feedbackSendMsgResult(long sessionId, boolean success, int errcode, QlinkMessage msg) {
        QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "[" + sessionId + "] feedbackSendMsgResult.success:" + success + " errcode:" + errcode);
        // The result struct is built fresh for each call, so fields not set below keep the values
        // the struct is constructed with.
        QLAndQQStructDef.QQ2QlSendFileResultInfo info = new QLAndQQStructDef.QQ2QlSendFileResultInfo();
        info.success = success;
        // On success the file fields of msg are copied so the host learns the URL, MD5, thumbnail
        // data, session id and timeout that were prepared for the peer; errCode is only written on
        // failure and is left untouched on success.
        if (success) {
            if (msg != null) {
                info.fileinfo.fileName = msg.fileInfo.fileName;
                info.fileinfo.fileSize = msg.fileInfo.fileSize;
                info.fileinfo.url = msg.fileInfo.url;
                info.fileinfo.fileMd5 = msg.fileInfo.fileMd5;
                info.fileinfo.thumbMd5 = msg.fileInfo.thumbMd5;
                info.fileinfo.thumbUrl = msg.fileInfo.thumbUrl;
                info.fileinfo.fileSessionId = msg.fileInfo.fileSessionId;
                info.fileinfo.fileTimeout = msg.fileInfo.fileTimeout;
            } else {
                // A success with a null msg is still dispatched, with fileinfo left as
                // constructed.
                QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR, "[" + sessionId + "] feedbackSendMsgResult msg = null.success:" + success);
            }
        } else {
            info.errCode = errcode;
        }
        // The event arguments are the session id followed by the filled result struct.
        QlinkProxyForQQ.getInstance().dispatchEvent(QlinkProxyForQQ$Method.Ql2QQSetSendFileResult,
                new Object[] {sessionId,
                        info});
    }

    /**
     * Returns 0 on success, -1 when src or dst is null and -2 when no MD5 can be computed for the
     * file; on -2 nothing is added to dst.chunks. contact must be a decimal number, because
     * Long.valueOf throws NumberFormatException otherwise.
     */
    private int fillPartSendNbyFileInfo(String contact, QLAndQQStructDef.QQ2QlSendFileInfo src, QlinkSendNbyFileInfo dst) {
        int retcode = 0;
        if (src == null || dst == null) {
            QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR, "fillPartSendNbyFileInfo. param=null");
            retcode = -1;
        } else {
            // dst.fileSize takes the contact uin, dst.ip the msgseq, dst.offset the msguid and
            // dst.progress the msgtime; sendFileMsg copies ip and offset back into msg.msgKind and
            // msg.createTime, and handleMsgsOnConnectWifiApCompleted rebuilds the same layout from
            // a stored message.
            dst.fileSize = Long.valueOf(contact); // 联系人
            dst.ip = src.msgseq;
            dst.offset = src.msguid;
            dst.progress = src.msgtime;

            QlinkMessage$FileInfo fi = new QlinkMessage$FileInfo();

            fi.fileName = QlinkUtil.getFileName(src.filePath);
            fi.filePath = src.filePath;
            fi.fileSize = src.fileSize;
            // The MD5 of the whole file is computed here, before any signal is sent; if it cannot
            // be obtained, the send stops with -2 and no URL or thumbnail is made.
            byte[] md5 = FileManagerUtil.getMd5(src.filePath, null);
            if (md5 == null) {
                QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR, "[" + src.sessionid + "] " + "fillPartSendNbyFileInfo. can not get md5");
                retcode = -2;
            } else {
                fi.fileMd5 = QlinkUtil.byte2String(md5);
                // The URL info is keyed by the host's session id, and the same UrlInfo is reused
                // for the thumbnail URL, so file and thumbnail share that key.
                QlinkFileTransCenter$UrlInfo ui = new QlinkFileTransCenter$UrlInfo();
                ui.msgId = src.sessionid;
                fi.url = app.getFileTransCenter().generateUrl(ui);
                QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "[" + src.sessionid + "] " + "fillPartSendNbyFileInfo. url:" + fi.url);
                // create thumbnail
                fi.thumbPath = QlinkUtil.createThumbnail(app.getApplication().getApplicationContext(), src.filePath);
                // A thumbnail is optional: thumbMd5 and thumbUrl stay unset when no thumbnail is
                // created, and thumbUrl is still set when the thumbnail exists but its MD5 fails.
                if (fi.thumbPath != null) {
                    md5 = FileManagerUtil.getMd5(fi.thumbPath, null);
                    if (md5 != null) {
                        fi.thumbMd5 = QlinkUtil.byte2String(md5);
                    }
                    fi.thumbUrl = app.getFileTransCenter().generateThumbUrl(ui);
                    QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "[" + src.sessionid + "] " + "fillPartSendNbyFileInfo. thumbUrl:" + fi.thumbUrl);
                }
                fi.fileSessionId = src.sessionid;
                // Exactly one FileInfo is appended per call; sendFileMsg reads it back with
                // chunks.get(0).
                dst.chunks.add(fi);

                retcode = 0;
            }
        }

        return retcode;
    }

    /**
     * Results of getPreCreateWifiApState; in sendFileMsgByCreateWifiAp the values 0 to 4 lead to a
     * send or a parked message, while -1 to -3 map to fixed error codes, and -4 has no case of its
     * own and lands in the default branch.
     */
    private static final int PRE_CREATEWIFIAP_WIFIAP_IS_NOT_QLINK_CREATE = -4;
    private static final int PRE_CREATEWIFIAP_HAD_OR_CONNING_WIFI = -3;
    private static final int PRE_CREATEWIFIAP_HAD_OR_CONNING_OTHER_CONTACT_WIFIAP = -2;
    private static final int PRE_CREATEWIFIAP_HAS_ERR = -1;
    private static final int PRE_CREATEWIFIAP_NEED_CREATE_WIFIAP = 0;
    private static final int PRE_CREATEWIFIAP_CREATING_WIFIAP = 1;
    private static final int PRE_CREATEWIFIAP_CREATED_WIFIAP = 2;
    private static final int PRE_CREATEWIFIAP_CONNING_PEER_WIFIAP = 3;
    private static final int PRE_CREATEWIFIAP_HAD_CONN_PEER_WIFIAP = 4;

    /**
     * 发送文件前检测本机softap的创建和连接状态
     * @param contact 目标联系人
     * @return PRE_CREATEWIFIAP_* 状态
     */
    private int getPreCreateWifiApState(String contact) {
        // This starting value is what remains when the device is connecting or connected to an
        // SSID that does not equal contact; for example, joined to SSID "12345" while sending to
        // "67890" leaves -2, which sendFileMsgByCreateWifiAp turns into -205.
        int ret = PRE_CREATEWIFIAP_HAD_OR_CONNING_OTHER_CONTACT_WIFIAP;
        QlinkNetworkInfo info = app.getNetwork().getNetworkInfo();
        if (null == info.wifiInfo) {
            QlinkAppUtil$Log.w(TAG, QlinkAppUtil$Log.USR,  "preCreateWifiApForSendFileMsg.  wifiInfo = null. return HAS_ERR");
            ret = PRE_CREATEWIFIAP_HAS_ERR;
        } else {
            QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR,  "preCreateWifiApForSendFileMsg. uin:" + contact + " netInfo {" + info.toString() + "}");
            // With wifiInfo.enable set, the outcome depends on the joined or joining SSID; a
            // status other than CONNETING or CONNECTED means nothing is joined and an AP is
            // needed.
            if (info.wifiInfo.enable) {
                /**有连上其他或本身的softap时*/
                if (QlinkConstants.WifiStatus.CONNETING == info.wifiInfo.status) {
                    if (info.wifiInfo.ssid != null) {
                        if (info.wifiInfo.ssid.equalsIgnoreCase(contact)) {
                            ret = PRE_CREATEWIFIAP_CONNING_PEER_WIFIAP;
                        }
                    }else {
                        // 有在加入其他普通wifi
                        ret = PRE_CREATEWIFIAP_HAD_OR_CONNING_WIFI;
                    }
                } else if (QlinkConstants.WifiStatus.CONNECTED == info.wifiInfo.status) {
                    if (info.wifiInfo.ssid != null) {
                        if (info.wifiInfo.ssid.equalsIgnoreCase(contact)) {
                            ret = PRE_CREATEWIFIAP_HAD_CONN_PEER_WIFIAP;
                        }
                    }else {
                        // 有在加入其他普通wifi
                        ret = PRE_CREATEWIFIAP_HAD_OR_CONNING_WIFI;
                    }
                } else {
                    ret = PRE_CREATEWIFIAP_NEED_CREATE_WIFIAP;
                }
            } else {
                // With enable clear, a self-created AP is checked; only an AP that is both
                // self-created and marked qlinkWifiAp can be reused for the send.
                if (info.wifiInfo.selfCreateWifiAp) {
                    if (info.wifiInfo.qlinkWifiAp) {
                        /** 正在创建或已创建本手机的softap*/
                        if (5 == info.wifiInfo.status) {
                            ret = PRE_CREATEWIFIAP_CREATING_WIFIAP;
                        } else {
                            ret = PRE_CREATEWIFIAP_CREATED_WIFIAP;
                        }
                    } else {
                        // 有不是Qlink创建的softap
                        ret = PRE_CREATEWIFIAP_WIFIAP_IS_NOT_QLINK_CREATE;
                    }
                } else {
                    ret = PRE_CREATEWIFIAP_NEED_CREATE_WIFIAP;
                }
            }
        }
        return ret;
    }

    /**
     * 需要本机创建wifiap时发送文件消息
     * @return 0-成功，其他错误
     */
    private int sendFileMsgByCreateWifiAp(QlinkContact contact, QlinkMessage msg,
            QlinkSendNbyFileInfo sendInfo) {
        // Returns 0 when the notice was sent or the message was parked, and a negative code when
        // the send cannot go on; sendFileMsg turns any non-zero code into handleFileTransFailed.
        int errcode = 0;
        String contactUin = contact.getUin();
        QlinkUsrProfile usrProfile = contact.getUsrProfile();
        long sessionId = msg.getSessionId();
        int preCreateWifiApRet = getPreCreateWifiApState(contactUin);
        // Blocking states map to -202, -205 and -206; PRE_CREATEWIFIAP_WIFIAP_IS_NOT_QLINK_CREATE
        // (-4) has no case and so ends in the default branch with -204.
        switch (preCreateWifiApRet) {
            case PRE_CREATEWIFIAP_HAD_OR_CONNING_WIFI:
                errcode = -202;
                break;
            case PRE_CREATEWIFIAP_HAD_OR_CONNING_OTHER_CONTACT_WIFIAP:
                errcode = -205;
                break;
            case PRE_CREATEWIFIAP_HAS_ERR:
                errcode = -206;
                break;
            case PRE_CREATEWIFIAP_NEED_CREATE_WIFIAP: {
                // The notice is sent first, carrying this device's SSID in fileName, and only then
                // is the AP created; the message waits in CREATING_WIFIAP until
                // handleMsgsOnCreateWifiApCompleted moves it to CREAT_WIFIAP_SUCESS or fails it
                // with -103.
                sendInfo.fileName = app.getNetwork().getSsid();
                // flags carries the revised timeout from getRevisedConnApTimeout, while
                // createWifiAp below is given the contact's raw timeout.
                sendInfo.flags = getRevisedConnApTimeout(contact.getWifiApTimeout());
                QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR,  "[" + sessionId + "] " + "sendFileMsg. need wifiap. contact:"
                        + contactUin + " peerip:" + QlinkNetworkUtil.intToStringIP(contact.getPeerIp()) + " peerport:" + contact.getPeerPort()
                        + "myssid:" + sendInfo.fileName
                        + " mMsgSeq:" + msg.msgKind + " mMsgUid:" + msg.createTime + " msgTime:" + msg.msgTime);
                // The same sendInfo object is passed as both the third and the fifth argument, as
                // in every sendNbyFile call in this file.
                app.getSignalMgr().sendNbyFile(contact.getPeerIp(), contact.getPeerPort(), sendInfo,
                        usrProfile!=null?usrProfile.getFaceData():null, sendInfo);
                int apTimeout = contact.getWifiApTimeout();
                QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR,  "[" + sessionId + "] " + "sendFileMsg. goto create wifiap. apTimeout:"
                        + apTimeout + " contact:" + contactUin);
                // The Wi-Fi AP keep lock is taken only when creation actually starts; a failed
                // start returns -103 without changing the message status.
                if (app.getNetwork().createWifiAp(apTimeout)) {
                    setMsgStatusUpdated(msg, QlinkConstants.MessageStatus.MSG_STATUS_CREATING_WIFIAP, 0);
                    app.getEngine().getLiveKeeper().acquireKeepLockOfWifiAp();
                    errcode = 0;
                } else {
                    QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR,  "[" + sessionId + "] " + "sendFileMsg. goto create wifiap but failed. contact:"
                            + String.valueOf(Long.valueOf(contactUin)));
                    errcode = -103;
                }
            }
            break;
            // The AP is already up, so after the notice the message goes straight to WAITING_RECV.
            case PRE_CREATEWIFIAP_CREATED_WIFIAP:
                sendInfo.fileName = app.getNetwork().getSsid();
                sendInfo.flags = getRevisedConnApTimeout(contact.getWifiApTimeout());
                QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR,  "[" + sessionId + "] " + "sendFileMsg. need create wifiap. and wifiap is created. contact:"
                        + contactUin + " peerip:" + QlinkNetworkUtil.intToStringIP(contact.getPeerIp()) + " peerport:" + contact.getPeerPort()
                        + "myssid:" + sendInfo.fileName
                        + " mMsgSeq:" + msg.msgKind + " mMsgUid:" + msg.createTime + " msgTime:" + msg.msgTime);
                app.getSignalMgr().sendNbyFile(contact.getPeerIp(), contact.getPeerPort(), sendInfo,
                        usrProfile!=null?usrProfile.getFaceData():null, sendInfo);
                setMsgStatusUpdated(msg, QlinkConstants.MessageStatus.MSG_STATUS_WAITING_RECV, 0);
                break;
            // Creation is already under way, so this message joins the others in CREATING_WIFIAP
            // and is settled by the same completion handler.
            case PRE_CREATEWIFIAP_CREATING_WIFIAP:
                sendInfo.fileName = app.getNetwork().getSsid();
                sendInfo.flags = getRevisedConnApTimeout(contact.getWifiApTimeout());
                QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR,  "[" + sessionId + "] " + "sendFileMsg. need create wifiap. and wifiap is creating. contact:"
                        + contactUin + " peerip:" + QlinkNetworkUtil.intToStringIP(contact.getPeerIp()) + " peerport:" + contact.getPeerPort()
                        + "myssid:" + sendInfo.fileName
                        + " mMsgSeq:" + msg.msgKind + " mMsgUid:" + msg.createTime + " msgTime:" + msg.msgTime);
                app.getSignalMgr().sendNbyFile(contact.getPeerIp(), contact.getPeerPort(), sendInfo,
                        usrProfile!=null?usrProfile.getFaceData():null, sendInfo);
                setMsgStatusUpdated(msg, QlinkConstants.MessageStatus.MSG_STATUS_CREATING_WIFIAP, 0);
                break;
            // Nothing is sent now; messages in SEND_CONNECTING_WIFIAP are sent by
            // handleMsgsOnConnectWifiApCompleted once the join to the peer's AP succeeds.
            case PRE_CREATEWIFIAP_CONNING_PEER_WIFIAP:
                QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR,  "[" + sessionId + "]  " + "sendFileMsg. need create wifiap. is connecting wifiap cache it. contact:"
                        + contactUin);
                setMsgStatusUpdated(msg, QlinkConstants.MessageStatus.MSG_STATUS_SEND_CONNECTING_WIFIAP, 0);
                break;
            case PRE_CREATEWIFIAP_HAD_CONN_PEER_WIFIAP:
                // Already on the peer's AP, so the notice uses the same layout as the same-network
                // send: no SSID, this device's IP in timeout, its port, and the peer IP and port
                // in chunkCount and fileType.
                sendInfo.fileName = null;
                sendInfo.timeout = app.getNetwork().getNetworkInfo().wifiInfo.ipInfo.ip;
                sendInfo.port = app.getDataCenter().getShortValue2();
                sendInfo.chunkCount = contact.getPeerIp();
                sendInfo.fileType = contact.getPeerPort();
                QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR,  "[" + sessionId + "] " + "sendFileMsg. need create wifiap. had connected peer wifiap."
                        + "contact:" + contactUin + " peerip:" + QlinkNetworkUtil.intToStringIP(contact.getPeerIp())
                        + " peerport:" + contact.getPeerPort()
                        + " myIp:" + QlinkNetworkUtil.intToStringIP(sendInfo.timeout)
                        + " myPort:" + sendInfo.port
                        + " mMsgSeq:" + msg.msgKind + " mMsgUid:" + msg.createTime + " msgTime:" + msg.msgTime);
                app.getSignalMgr().sendNbyFile(contact.getPeerIp(), contact.getPeerPort(), sendInfo,
                        usrProfile!=null?usrProfile.getFaceData():null, sendInfo);
                setMsgStatusUpdated(msg, QlinkConstants.MessageStatus.MSG_STATUS_WAITING_RECV, 0);
                break;
            default: {
                errcode = -204;
            }
            break;
        }
        return errcode;
    }

    /**
     * 需要连接对方wifiap时发送文件消息
     * @return 0-成功，其他失败
     */
    private int sendFileMsgByConnWifiAp(QlinkContact contact, QlinkMessage msg, QlinkSendNbyFileInfo sendInfo) {
        // Returns 0 when the notice was sent or the message was parked, and -200 for every other
        // outcome.
        String uin = contact.getUin();
        QlinkUsrProfile usrProfile = contact.getUsrProfile();
        long sessionId = msg.getSessionId();
        int errcode = 0;
        String connSsid = app.getNetwork().getWifiSsid();
        int supplicantState = app.getNetwork().getSupplicantState();
        QlinkNetworkInfo info = app.getNetwork().getNetworkInfo();
        QlinkAppUtil$Log.w(TAG, QlinkAppUtil$Log.USR, "[" + sessionId + "]  sendFileMsgForConnWifiAp. need conn wifiap. contact:" + uin
                + " connUser:" + connSsid + "connState:" + supplicantState
                + " netInfo:{" + (info != null ? info.toString() : "null") + "}");
        // The route needs the SSID currently joined to equal the contact uin, ignoring case; a
        // null SSID fails this check and leads to -200.
        if (uin.equalsIgnoreCase(connSsid)) {
            // While the join or scan is in progress the message is parked in
            // SEND_CONNECTING_WIFIAP, to be sent by handleMsgsOnConnectWifiApCompleted.
            if (QlinkConstants.WifiWorkStatus.STATUS_CONNECTING_WIFIAP == supplicantState || QlinkConstants.WifiWorkStatus.STATUS_SCANING_WIFIAP == supplicantState) {
                // 正在连接对方wifiap，先缓存消息
                errcode = 0;
                QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR,  "[" + sessionId + "]  sendFileMsgForConnWifiAp. need conn wifiap. is connecting wifiap cache it. contact:"
                        + uin);
                setMsgStatusUpdated(msg, QlinkConstants.MessageStatus.MSG_STATUS_SEND_CONNECTING_WIFIAP, 0);
            } else if (QlinkConstants.WifiWorkStatus.STATUS_CONNECT_WIFIAP_SUCESS == supplicantState) {
                sendInfo.fileName = null;
                sendInfo.timeout = info.wifiInfo.ipInfo.ip;
                sendInfo.port = app.getDataCenter().getShortValue2();
                // 对方IP未知时使用网关IP
                int peerIp = contact.getPeerIp();
                if (0 == peerIp && null != info.wifiInfo && null != info.wifiInfo.ipInfo) {
                    peerIp = info.wifiInfo.ipInfo.gatewayIp;
                }
                // chunkCount and the send target both use the resolved peerIp, so a contact whose
                // IP is still 0 is reached through the gateway of the peer's AP.
                sendInfo.chunkCount = peerIp;

                sendInfo.fileType = contact.getPeerPort();
                app.getSignalMgr().sendNbyFile(peerIp,
                        contact.getPeerPort(),
                        sendInfo,
                        usrProfile != null ? usrProfile.getFaceData() : null, sendInfo);

                setMsgStatusUpdated(msg, QlinkConstants.MessageStatus.MSG_STATUS_WAITING_RECV, 0);

                QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "[" + sessionId + "sendFileMsgForConnWifiAp sendMsg.->" + uin +
                                " peerIp:" + QlinkNetworkUtil.intToStringIP(peerIp) +
                                " peerPort:" + contact.getPeerPort() +
                                " myIp:" + QlinkNetworkUtil.intToStringIP(sendInfo.timeout) +
                                " myPort:" + sendInfo.port +
                                " mMsgSeq:" + msg.msgKind +
                                " mMsgUid:" + msg.createTime +
                                " msgTime:" + msg.msgTime +
                                " fileinfo{" + msg.fileInfo.toString() + "}"
                );
                errcode = 0;
            } else {
                errcode = 1;
            }
        }else {
            errcode = 1;
        }

        // Both error branches set 1 and are collapsed here into the single code -200.
        if (errcode != 0) {
            QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR, "[" + sessionId + "]  sendFileMsg. " +
                    "need conn wifiap and is not conning. is err to  contact:" + uin);
            errcode = -200;
        }
        return errcode;
    }

    /**
     * 根据文件信息 发送文件到对方
     *
     * @param uin  目标发送人
     * @param info 文件信息
     */
    public void sendFileMsg(String uin, QLAndQQStructDef.QQ2QlSendFileInfo info) {
        // A message keep lock is taken before the arguments are checked, and again once the
        // message is stored; the release happens in notifyIdleIfEmpty when the data center's
        // message map is empty.
        app.getEngine().getLiveKeeper().acquireKeepLockOfMsgs();
        if (null == uin || null == info) {
            QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR, "sendFileMsg param error");
        } else {
            long sessionId = info.sessionid;
            QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "[" + sessionId + "] sendFileMsg. ->contact:" + uin
                    + " filename:" + info.filePath
                    + " filesize:" + info.fileSize
                    + " mMsgSeq:" + info.msgseq
                    + " mMsgUid:" + info.msguid
                    + " msgTime:" + info.msgtime
            );
            // A missing contact is reported as a failed send with -102, and no message is stored;
            // the log line also parses uin with Long.valueOf, so uin must be numeric.
            QlinkContact contact = app.getDataCenter().getContact(uin);
            if (contact == null) {
                QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR, "[" + info.sessionid + "] sendFileMsg. no find contact:"
                        + String.valueOf(Long.valueOf(uin)));
                feedbackSendMsgResult(info.sessionid, false, -102, null);
            } else {
                QlinkSendNbyFileInfo sendInfo = new QlinkSendNbyFileInfo();
                // A fill failure (-1 or -2) is reported to the host as a failed send with -210,
                // and no message is stored.
                int ret = fillPartSendNbyFileInfo(uin, info, sendInfo);
                if (ret == 0) {
                    QlinkMessage msg = new QlinkMessage();
                    msg.peerId = uin;
                    msg.sessionId = info.sessionid;
                    msg.send = true;
                    msg.fileInfo = sendInfo.chunks.get(0);
                    msg.msgTime = System.currentTimeMillis();
                    msg.msgKind = sendInfo.ip;
                    msg.createTime = sendInfo.offset;
                    // The message is stored before any route is tried, so setMsgStatusUpdated,
                    // handleFileTransFailed and the handleMsgsOn* methods can find it by session
                    // id.
                    app.getDataCenter().addMessage(msg);
                    app.getEngine().getLiveKeeper().acquireKeepLockOfMsgs();

                    int errcode = 0;
                    QlinkUsrProfile usrProfile = contact.getUsrProfile();
                    // The contact's judge result picks the route; a result other than SAME_NET,
                    // CREATE_WIFIAP or CONNECT_WIFIAP fails the send with -213.
                    switch (contact.getJudgeResultInfo().result) {
                        case QlinkConstants.JudgeResult.SAME_NET:
                            // 同一网络 直接发送
                            sendInfo.fileName = null;
                            QlinkNetworkInfo netInfo = app.getNetwork().getNetworkInfo();
                            sendInfo.timeout = netInfo.wifiInfo.ipInfo.ip;
                            // On the same network, if this device is running its own Qlink AP, the
                            // notice also carries its SSID and the revised timeout, as the AP
                            // routes do.
                            if (netInfo.wifiInfo.selfCreateWifiAp && netInfo.wifiInfo.qlinkWifiAp) {
                                sendInfo.fileName = app.getNetwork().getSsid();
                                sendInfo.flags = getRevisedConnApTimeout(contact.getWifiApTimeout());
                            }

                            sendInfo.port = app.getDataCenter().getShortValue2();
                            sendInfo.chunkCount = contact.getPeerIp();
                            sendInfo.fileType = contact.getPeerPort();
                            QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "[" + sessionId + "] "
                                    + "sendFileMsg. is samenet and direct send msg to contact:"
                                    + uin + " peerip:" + QlinkNetworkUtil.intToStringIP(contact.getPeerIp())
                                    + " peerport:" + contact.getPeerPort()
                                    + " myIp:" + QlinkNetworkUtil.intToStringIP(sendInfo.timeout)
                                    + " myPort:" + sendInfo.port
                                    + "myssid:" + sendInfo.fileName
                                    + " mMsgSeq:" + msg.msgKind
                                    + " mMsgUid:" + msg.createTime
                                    + " msgTime:" + msg.msgTime
                                    + " netInfo:{" + netInfo.toString() + "}");
                            app.getSignalMgr().sendNbyFile(contact.getPeerIp(),
                                    contact.getPeerPort(),
                                    sendInfo,
                                    usrProfile != null ? usrProfile.getFaceData() : null, sendInfo);

                            setMsgStatusUpdated(msg, QlinkConstants.MessageStatus.MSG_STATUS_WAITING_RECV, 0);
                            errcode = 0;

                            break;
                        case QlinkConstants.JudgeResult.CREATE_WIFIAP:
                            errcode = sendFileMsgByCreateWifiAp(contact, msg, sendInfo);
                            break;
                        case QlinkConstants.JudgeResult.CONNECT_WIFIAP:
                            errcode = sendFileMsgByConnWifiAp(contact, msg, sendInfo);
                            break;
                        default:
                            errcode = -213;
                            break;
                    }

                    // A failed route is reported as a FAILED status update carrying the route's
                    // code, while a success is reported through feedbackSendMsgResult with the
                    // prepared file info.
                    if (errcode != 0) {
                        handleFileTransFailed(sessionId, QlinkConstants.MessageStatus.MSG_STATUS_FAILED, errcode, 0);
                    } else {
                        app.getNetwork().markScanTime();
                        feedbackSendMsgResult(info.sessionid, true, 0, msg);
                    }
                } else {
                    feedbackSendMsgResult(info.sessionid, false, -210, null);
                }
            }
        }
    }

    /**
     * A failed notice turns into a FAILED status update with -112 for the file's session id; a
     * success only marks the scan time.
     */
    public void onSendFileMsgResult(QlinkMessage$FileInfo fileInfo, boolean success) {
        if (fileInfo != null) {
            QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "[" + fileInfo.fileSessionId + "] onSendFileMsg result:" + success);
            if (success) {
                app.getNetwork().markScanTime();
            } else {
                handleFileTransFailed(fileInfo.fileSessionId, QlinkConstants.MessageStatus.MSG_STATUS_FAILED, -112, 0);
            }
        } else {
            QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR, "onSendFileMsg. param error:");
        }
    }

    /**
     * The contact's timeout is lowered by 10 before QlinkNetwork revises it; for example, a
     * contact timeout of 60 is passed on as 50.
     */
    private int getRevisedConnApTimeout(int sourceTimeout) {
        int result = QlinkNetwork.getRevisedConnApTimeoutOf(sourceTimeout-10);
        return result;
    }

    /**
     * Reports a failure to the host without changing the stored message's status or removing it;
     * the speeds are taken from the stored message when one exists and stay 0 otherwise.
     */
    public void handleFileTransFailed(long sessionId, int status, int errcode, int engineErrcode) {
        QlinkMessage msg = getMessageById(sessionId);
        int speed = 0;
        int inspeed = 0, outspeed = 0;
        if (msg != null) {
            speed = calcTransSpeed(msg);
            inspeed = msg.getInSpeed();
            outspeed = msg.getOutSpeed();
        }
        QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR, "[" + sessionId + "] handleFileTransFailed status:" + status + " errcode:" + errcode + " extErrCode:" + engineErrcode
                + " pjSpeed:" + speed + " inSpeed:" + inspeed + " outSpeed:" + outspeed);

        // The event carries session id, status, errcode, engine code and the three speeds, with a
        // null final argument, unlike setMsgStatusUpdated, which puts the current SSID there.
        QlinkProxyForQQ.getInstance().dispatchEvent(QlinkProxyForQQ$Method.Ql2QQSetFileTransStatusUpdated,
                new Object[] {sessionId,
                        status,
                        errcode,
                        engineErrcode,
                        Integer.valueOf(speed),
                        Integer.valueOf(inspeed),
                        Integer.valueOf(outspeed),
                        null});
    }

    /**
     * Thumbnail completions skip the message lookup, so they always report speeds of 0; the third
     * event argument is always 0.
     */
    public void handleFileTransCompleted(long sessionId, boolean successed, String path, boolean isThumb) {
        QlinkMessage msg = null;
        if (!isThumb)
            msg = getMessageById(sessionId);

        int speed = 0;
        int inspeed = 0, outspeed = 0;
        if (msg != null) {
            speed = calcTransSpeed(msg);
            inspeed = msg.getInSpeed();
            outspeed = msg.getOutSpeed();
        }

        QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "[" + sessionId + "] handleFileTransCompleted. successed:" + successed
                + " path:" + path + " thumb:" + isThumb
                + " pjSpeed:" + speed + " inSpeed" + inspeed + " outSpeed" + outspeed);
        QlinkProxyForQQ.getInstance().dispatchEvent(QlinkProxyForQQ$Method.Ql2QQSetFileTransCompleted,
                new Object[] {sessionId,
                        Boolean.valueOf(successed),
                        Integer.valueOf(0),
                        path,
                        Boolean.valueOf(isThumb),
                        Integer.valueOf(speed),
                        Integer.valueOf(inspeed),
                        Integer.valueOf(outspeed)
                });
    }

    /**
     * sendCount holds the peer IP and sendFlags the peer port, as syncFileStateTo uses them; the
     * contact's address wins, and the message's address is used only when the contact is null or
     * its IP is 0.
     */
    private NbyMsgState getIpAddrForRecv(QlinkContact contact, QlinkMessage msg) {
        NbyMsgState result = new NbyMsgState(this);
        if (contact != null) {
            result.sendCount = contact.getPeerIp();
            result.sendFlags = contact.getPeerPort();

            QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "getIpAddrForRecv. use contact");
        }

        if (result.sendCount == 0 && msg != null) {
            result.sendCount = msg.getPeerIp();
            result.sendFlags = msg.getPeerPort();
            QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "getIpAddrForRecv. use msg");
        }
        return result;
    }

    /**
     * 同步文件传输状态给对端
     * @param state 新的状态
     * @param errcode 错误码
     */
    public void syncFileStateTo(String contact, long sessionId, int state, QlinkMessage msg, int errcode) {
        // A null contact or a session id of 0 is only logged and nothing is sent; otherwise
        // contact is parsed with Long.valueOf, so it must be numeric.
        if (contact == null || 0 == sessionId) {
            QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR, "[" + sessionId + "] syncFileStateTo param=null:");
        } else {
            byte[] tempSign = null;
            QlinkContact imContact = app.getDataCenter().getContact(String.valueOf(contact));
            if (imContact != null)
                tempSign = imContact.getUsrProfile() != null ? imContact.getUsrProfile().getFaceData() : null;
            // With no stored contact and a null msg, the address stays at whatever NbyMsgState
            // starts with.
            NbyMsgState ipAddr = getIpAddrForRecv(imContact, msg);
            QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "[" + sessionId + "] syncFileStateTo "
                    + " contact:" + contact + " state:" + state
                    + " peerip:" +QlinkNetworkUtil.intToStringIP(ipAddr.sendCount)
                    + " peerport:" +ipAddr.sendFlags
                    + " errCode:" +errcode
                    + " tempSessionSign:" +(tempSign == null?"null":tempSign));
            // tempSign is the contact profile's face data, or null when the contact or its profile
            // is missing.
            app.getSignalMgr().syncFileState(ipAddr.sendCount, ipAddr.sendFlags, sessionId,
                    Long.valueOf(contact), state,  tempSign, errcode, null);
        }
    }

    /**
     * 逐个发送文件消息到对方
     *
     * @param contact 目标发送人
     * @param infos   发送文件信息结构
     * @return 有文件需要发送时返回true
     */
    public boolean sendFileMsgs(String contact, QLAndQQStructDef.QQ2QlSendFileInfos infos) {
        // Returns true as soon as the list is non-empty, whatever each sendFileMsg outcome was;
        // each file's result reaches the host on its own through sendFileMsg.
        boolean pending = false;
        if (contact == null || infos == null) {
            QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR, "sendFileMsgs param error");
        } else {
            if (infos.infos.size() > 0) {
                for(QLAndQQStructDef.QQ2QlSendFileInfo info : (List<QLAndQQStructDef.QQ2QlSendFileInfo>) infos.infos) {
                    sendFileMsg(contact, info);
                }
                pending = true;
            } else {
                QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR, "sendFileMsgs. no any file");
            }
        }

        return  pending;
    }

    /** A finished transfer's message is dropped, and QQ hears of it. */
    public void finishSession(long sessionId) {
        // The message is removed before the host is told and before the idle check, so
        // notifyIdleIfEmpty sees the store without it.
        app.getDataCenter().removeMessage(sessionId);
        notifyMsgRemoved(sessionId);
        notifyIdleIfEmpty();
    }

    public void notifyMsgRemoved(long sessionId) {
        // The event carries only the session id.
        QlinkProxyForQQ.getInstance().dispatchEvent(QlinkProxyForQQ$Method.Ql2QQQueryMsgRecord, new Object[]{sessionId});
    }

    public void onMsgRecord(long msgId, QLAndQQStructDef.QQ2QlMsgRecord json) {
    }

    public void receiveFileMsgs(String contact) {
        // Hands every unreceived message from contact to the host in list order, then clears that
        // contact's unreceived list in one step after the loop.
        List<QlinkMessage> list = app.getDataCenter().getUnreceivedMessages(contact);
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                QlinkMessage msg = list.get(i);
                String thumbPath = null;
                QLAndQQStructDef.Ql2QQRecvFileInfo info = new QLAndQQStructDef.Ql2QQRecvFileInfo();
                // A message the peer cancelled is still handed over, but flagged failed with
                // errCode -2.
                if (msg.getStatus() == QlinkConstants.MessageStatus.MSG_STATUS_PEER_CANCEL) {
                    info.errCode = -2;
                    info.failed = true;
                }

                // The thumbnail path comes from the native transfer layer, keyed by the file
                // session id.
                thumbPath = app.getFileTransCenter().getFileTransNative().getThumbPath(msg.fileInfo.fileSessionId);
                info.filename = msg.fileInfo.fileName;
                info.filesize = msg.fileInfo.fileSize;
                info.fileinfo.fileName = msg.fileInfo.fileName;
                info.fileinfo.fileSize = msg.fileInfo.fileSize;
                info.fileinfo.url = msg.fileInfo.url;
                info.fileinfo.fileMd5 = msg.fileInfo.fileMd5;
                info.fileinfo.thumbMd5 = msg.fileInfo.thumbMd5;
                info.fileinfo.thumbUrl = msg.fileInfo.thumbUrl;
                info.fileinfo.thumPath = thumbPath;
                info.fileinfo.fileSessionId = msg.fileInfo.fileSessionId;
                info.fileinfo.fileTimeout = msg.fileInfo.fileTimeout;
                info.peerIp = msg.peerIp;
                info.peerPort = msg.peerPort;
                info.ssid = msg.wifiSsid;
                // info.source is filled from msg.retryCount, which receiveFileMsg set from
                // qInfo.source.
                info.source = msg.retryCount;
                // Only the final message is flagged; with three messages, index 2 gets isLastMsg.
                if (list.size() - 1 == i) {
                    info.isLastMsg = true;
                }
                info.connApTimeout = msg.connApTimeout;
                QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "[" + msg.fileInfo.fileSessionId + "] receiveFileMsgs. filename:" + info.filename
                        + " thumbPath:" + thumbPath);
                QlinkProxyForQQ.getInstance().dispatchEvent(QlinkProxyForQQ$Method.Ql2QQRecvFileMessage,
                        new Object[]{String.valueOf(contact),
                                info});
                // Dropping the session from reportingSessionIds means a later end report for it is
                // ignored, and a later start report is accepted again.
                removeReportedSession(msg.fileInfo.fileSessionId);
            }
            app.getDataCenter().clearUnreceivedMessages(contact);
            app.getNetwork().markScanTime();
        } else {
            QlinkAppUtil$Log.w(TAG, QlinkAppUtil$Log.USR,  "receiveFileMsgs. no find any file from " + contact);
        }
        // The unreceived-messages keep lock is released only when the unreceived map of all
        // contacts is empty, and this runs even when contact had no messages.
        Map msgMap = app.getDataCenter().getUnreceivedMessageMap();
        if(null == msgMap || msgMap.size() == 0) {
            app.getEngine().getLiveKeeper().releaseKeepLockOfUnrecvMsgs();
        }
    }

    /**
     * 拒绝接收联系人的未接收文件，并把状态同步给对方
     */
    public void refuseUnrecvFileMsgs(String contact) {
        // Messages the peer already cancelled are skipped; each other one gets a refuse state
        // synced to the peer and an end report, and the whole list is cleared after the loop.
        List<QlinkMessage> list = app.getDataCenter().getUnreceivedMessages(contact);
        if (list != null && list.size() > 0) {
            for (QlinkMessage msg : list) {
                if (msg.getStatus() == QlinkConstants.MessageStatus.MSG_STATUS_PEER_CANCEL) {
                    QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR, "[" + msg.fileInfo.fileSessionId
                            + "] refuseUnrecvFileMsgs. but is be cancel send." + "contact " + contact);
                } else {
                    if (msg.fileInfo != null) {
                        syncFileStateTo(contact, msg.fileInfo.fileSessionId, QlinkConstants.FileStateSync.STATE_REFUSE, msg, 0);
                    } else {
                        QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR, "refuseUnrecvFileMsgs. not msg fileinfo. contact " + contact);
                    }

                    // report
                    int source = QlinkReport.getReportSrcOfMsg(msg.retryCount);
                    // The end report passes only if a start was recorded for this session in
                    // reportingSessionIds; otherwise reportNbFileFileRecv logs and drops it.
                    reportNbFileFileRecv(false,
                            new QLAndQQStructDef.ReportNbFileFileRecvInfo(true, -9, source,
                                msg.fileInfo.fileSize,
                                        msg.fileInfo.fileName,
                                0L,
                                0L, 0L, null, 0, String.valueOf(msg.sessionId), msg.peerId, null));
                }
            }
            app.getDataCenter().clearUnreceivedMessages(contact);
        } else {
            QlinkAppUtil$Log.w(TAG, QlinkAppUtil$Log.USR,  "refuseUnrecvFileMsgs. no find any file from " + contact);
        }
        Map msgMap = app.getDataCenter().getUnreceivedMessageMap();
        if(null == msgMap || msgMap.size() == 0) {
            app.getEngine().getLiveKeeper().releaseKeepLockOfUnrecvMsgs();
        }
    }


    /**
     * Results of getPreConnWifiApState; only 0, 1 and 2 let a receive go on, and the negative
     * values map to fixed codes in receiveFileMsgForConnWifiAp.
     */
    private static final int PRE_CONNWIFIAP_ERR_HAD_LINK_OTHER_WIFI = -2;
    private static final int PRE_CONNWIFIAP_ERR_LINKING_OTHER_WIFI = -3;
    private static final int PRE_CONNWIFIAP_ERR_HAD_CREATE_WIFIAP = -4;
    private static final int PRE_CONNWIFIAP_ERR_HAD_LINK_OTHER_CONTACT_WIFIAP = -5;
    private static final int PRE_CONNWIFIAP_ERR_LINKING_OTHER_CONTACT_WIFIAP = -6;
    private static final int PRE_CONNWIFIAP_ERR_QLINK_HAD_CREATE_WIFIAP = -7;
    // 0-需要连接对方wifiap
    private static final int PRE_CONNWIFIAP_NEED_CONN_PEER_WIFIAP = 0;
    // 1-正在连接对方wifiap
    private static final int PRE_CONNWIFIAP_CONNING_PEER_WIFIAP = 1;
    // 2-已连上对方wifiap
    private static final int PRE_CONNWIFIAP_HAD_CONN_PEER_WIFIAP = 2;
    // -1-有未知错误
    private static final int PRE_CONNWIFIAP_HAS_ERR = -1;

    /**
     * 接收文件前检测连接对方wifiap的状态
     * @return PRE_CONNWIFIAP_* 状态，-1 异常
     */
    private int getPreConnWifiApState(String contact) {
        // HAS_ERR remains when wifiInfo is null, or when Wi-Fi is enabled with a status other than
        // CONNETING, CONNECTED or DISCONNECTED.
        int ret = PRE_CONNWIFIAP_HAS_ERR;
        QlinkNetworkInfo info = app.getNetwork().getNetworkInfo();
        if (null == info.wifiInfo) {
            QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR,  "preConnWifiApForRecvFileMsg.  wifiInfo = null. return HAS_ERR");
        } else {
            QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR,  "preConnWifiApForRecvFileMsg. uin:" + contact + " netInfo {" + info.toString() + "}");
            if (info.wifiInfo.enable) {
                if (QlinkConstants.WifiStatus.CONNETING == info.wifiInfo.status) {
                    if (info.wifiInfo.ssid != null) {
                        if (info.wifiInfo.ssid.equalsIgnoreCase(contact)) {
                            ret = PRE_CONNWIFIAP_CONNING_PEER_WIFIAP;
                        } else {
                            ret = PRE_CONNWIFIAP_ERR_LINKING_OTHER_CONTACT_WIFIAP;
                        }
                    } else {
                        // 有在加入其他普通wifi
                        ret = PRE_CONNWIFIAP_ERR_LINKING_OTHER_WIFI;
                    }
                } else if (QlinkConstants.WifiStatus.CONNECTED == info.wifiInfo.status) {
                    if (info.wifiInfo.ssid != null) {
                        if (info.wifiInfo.ssid.equalsIgnoreCase(contact)) {
                            ret = PRE_CONNWIFIAP_HAD_CONN_PEER_WIFIAP;
                        } else {
                            ret = PRE_CONNWIFIAP_ERR_HAD_LINK_OTHER_CONTACT_WIFIAP;
                        }
                    }else {
                        ret = PRE_CONNWIFIAP_ERR_HAD_LINK_OTHER_WIFI;
                    }
                } else if (info.wifiInfo.status == QlinkConstants.WifiStatus.DISCONNECTED) {
                    ret = PRE_CONNWIFIAP_NEED_CONN_PEER_WIFIAP;
                }
            } else {
                // Any AP this device has created blocks joining the peer's AP, whether Qlink made
                // it (-7) or not (-4).
                if (info.wifiInfo.selfCreateWifiAp) {
                    if (info.wifiInfo.qlinkWifiAp) {
                        ret = PRE_CONNWIFIAP_ERR_QLINK_HAD_CREATE_WIFIAP;
                    } else {
                        // 有不是Qlink创建的softap
                        ret = PRE_CONNWIFIAP_ERR_HAD_CREATE_WIFIAP;
                    }
                } else {
                    ret = PRE_CONNWIFIAP_NEED_CONN_PEER_WIFIAP;
                }
            }
        }
        return ret;
    }

    /**
     * 需要连接对方wifiap时接收文件
     * @return 0-成功，其他错误
     */
    private int receiveFileMsgForConnWifiAp(String contact, QlinkMessage msg,
                                            String ssid, int timeout) {
        // Returns 0 when the receive started, was parked or is waiting on a join, and a negative
        // code otherwise; receiveFileMsg reports and syncs any non-zero code.
        int errcode = 0;
        long sessionId = msg.getSessionId();
        int preConnState = getPreConnWifiApState(contact);
        // The log line parses contact with Long.valueOf, so contact must be numeric here.
        QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "[" + sessionId + "] receiveFileMsgForConnWifiAp. preConnWifiAp:" + preConnState + " contact:" +
                String.valueOf(Long.valueOf(contact)) +
                " timeout:" + timeout);
        switch (preConnState) {
            case PRE_CONNWIFIAP_NEED_CONN_PEER_WIFIAP:
               QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR,  "[" + sessionId + "] receiveFileMsgForConnWifiAp. start connect wifiap:" + ssid
                        + " timeOut:" + timeout);
                // A started join takes the Wi-Fi AP keep lock and parks the message in
                // CONNECTING_WIFIAP, which handleMsgsOnConnectWifiApCompleted later settles; a
                // refused join returns -105.
                if (app.getNetwork().connectWifi(contact, ssid, timeout)) {
                    app.getEngine().getLiveKeeper().acquireKeepLockOfWifiAp();
                    setMsgStatusUpdated(msg, QlinkConstants.MessageStatus.MSG_STATUS_CONNECTING_WIFIAP, 0);
                } else {
                    QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR,  "[" + sessionId + "] receiveFileMsgForConnWifiAp. connect failed. wifiap:" + ssid);
                    errcode = -105;
                }
                break;
            case PRE_CONNWIFIAP_CONNING_PEER_WIFIAP:
                QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "[" + sessionId + "] receiveFileMsgForConnWifiAp. but is connecting wifiap:" + ssid);
                setMsgStatusUpdated(msg, QlinkConstants.MessageStatus.MSG_STATUS_CONNECTING_WIFIAP, 0);
                break;
            // Already on the peer's AP, the gateway is taken as the peer's address; without a
            // gateway IP the receive fails with -301.
            case PRE_CONNWIFIAP_HAD_CONN_PEER_WIFIAP: {
                QlinkNetworkInfo info = app.getNetwork().getNetworkInfo();
                if (info == null || info.wifiInfo == null || info.wifiInfo.ipInfo == null
                        || info.wifiInfo.ipInfo.gatewayIp == 0) {
                    errcode = -301;
                    QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR, "[" + sessionId + "] receiveFileMsgForConnWifiAp. had linked peer wifiap:" + ssid + ", but can not get gwip");
                } else {
                    QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "[" + sessionId + "] receiveFileMsgForConnWifiAp. had connected peer wifiap:" + ssid
                            + " gwip:" + QlinkNetworkUtil.intToStringIP(info.wifiInfo.ipInfo.gatewayIp));
                    onRecvGatewayReady(info.wifiInfo.ipInfo.gatewayIp, msg);
                }
                break;
            }
            case PRE_CONNWIFIAP_ERR_HAD_CREATE_WIFIAP:
                errcode = -302;
                break;
            case PRE_CONNWIFIAP_ERR_HAD_LINK_OTHER_CONTACT_WIFIAP:
                errcode = -307;
                break;
            // This state comes from a connected SSID of null, so network info is read again; only
            // if that fresh SSID equals ssid and a gateway is known does the receive go ahead with
            // code 0.
            case PRE_CONNWIFIAP_ERR_HAD_LINK_OTHER_WIFI: {
                errcode = -304;
                // 已连上的wifi正是对方wifiap时可以直接接收
                QlinkNetworkInfo info = app.getNetwork().getNetworkInfo();
                if (info != null && info.wifiInfo != null && ssid.equalsIgnoreCase(info.wifiInfo.ssid)
                        && info.wifiInfo.ipInfo != null && info.wifiInfo.ipInfo.gatewayIp != 0) {
                    errcode = 0;
                    QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "[" + sessionId
                            + "] receiveFileMsgForConnWifiAp. connected other wifi but connected peer wifiap:" + ssid
                            + " gwip:" + QlinkNetworkUtil.intToStringIP(info.wifiInfo.ipInfo.gatewayIp) + " is ok");
                    onRecvGatewayReady(info.wifiInfo.ipInfo.gatewayIp, msg);
                    app.getNetwork().setWifiCredentials(QlinkNetwork.ACTIVE_WIFI_FOR_CONNECTED_WIFIAP, contact, ssid);
                }
                break;
            }
            case PRE_CONNWIFIAP_ERR_LINKING_OTHER_CONTACT_WIFIAP:
                errcode = -306;
                break;
            // Same idea as above for a join in progress: a matching SSID that is already connected
            // with a gateway receives now, a matching one still joining is parked in
            // CONNECTING_WIFIAP, and no match keeps -303.
            case PRE_CONNWIFIAP_ERR_LINKING_OTHER_WIFI: {
                errcode = -303;
                // 正在连接的wifi正是对方wifiap时继续等待或直接接收
                QlinkNetworkInfo info = app.getNetwork().getNetworkInfo();
                if (info != null && info.wifiInfo != null && ssid.equalsIgnoreCase(info.wifiInfo.ssid)) {
                    if (info.wifiInfo.ipInfo != null && info.wifiInfo.ipInfo.gatewayIp != 0
                            && QlinkConstants.WifiStatus.CONNECTED == info.wifiInfo.status) {
                        errcode = 0;
                        QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "[" + sessionId
                                + "] receiveFileMsgForConnWifiAp. connecting other wifi but connected peer wifiap:"
                                + ssid + " gwip:" + QlinkNetworkUtil.intToStringIP(info.wifiInfo.ipInfo.gatewayIp) + " is ok");
                        onRecvGatewayReady(info.wifiInfo.ipInfo.gatewayIp, msg);
                        app.getNetwork().setWifiCredentials(QlinkNetwork.ACTIVE_WIFI_FOR_CONNECTED_WIFIAP, contact, ssid);
                    } else {
                        errcode = 0;
                        QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "[" + sessionId
                                + "] receiveFileMsgForConnWifiAp. connecting other wifi but connecting peer wifiap:"
                                + ssid);
                        setMsgStatusUpdated(msg, QlinkConstants.MessageStatus.MSG_STATUS_CONNECTING_WIFIAP, 0);
                        app.getNetwork().setWifiCredentials(QlinkNetwork.ACTIVE_WIFI_FOR_CONNECTED_WIFIAP, contact, ssid);
                    }
                }
                break;
            }
            case PRE_CONNWIFIAP_ERR_QLINK_HAD_CREATE_WIFIAP:
                errcode = -305;
                break;
            // Unknown errors and any unlisted state both give -308.
            case PRE_CONNWIFIAP_HAS_ERR:
            default:
                errcode = -308;
                break;
        }
        return errcode;
    }

    /**
     * Null arguments are only logged; a session id of 0 or a missing URL or MD5 fails with -310,
     * which is reported to the host and synced to the peer before any message is stored.
     */
    public void receiveFileMsg(String contact, QLAndQQStructDef.QQ2QlRecvFileInfo qInfo) {
        if (contact == null || qInfo == null || qInfo.fileinfo == null) {
            QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR, "receiveFileMsg param error");
        } else if (0L == qInfo.sessionid || qInfo.fileinfo.url == null || qInfo.fileinfo.fileMd5 == null) {
            QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR, "[" + qInfo.sessionid + "] receiveFileMsg.fileinfo error:" + contact);
            handleFileTransFailed(qInfo.sessionid, QlinkConstants.MessageStatus.MSG_STATUS_FAILED, -310, 0);
            syncFileStateTo(contact, qInfo.sessionid, QlinkConstants.FileStateSync.STATE_DOWNLOAD_FAIL, null, -310);
        } else {
            QlinkMessage msg = new QlinkMessage();
            msg.setSessionId(qInfo.sessionid);
            msg.setSend(false);

            msg.setPeerIp(qInfo.peerIp);
            msg.setPeerPort(qInfo.peerPort);
            msg.setWifiSsid(qInfo.ssid);
            msg.setPeerId(contact);
            // qInfo.source is kept in msg.retryCount; receiveFileMsgs copies it back out as
            // info.source.
            msg.setRetryCount(qInfo.source);
            msg.setConnApTimeout(qInfo.connApTimeout);

            QlinkMessage$FileInfo fileInfo = new QlinkMessage$FileInfo();
            fileInfo.setFileName(qInfo.fileinfo.fileName);
            fileInfo.setFileSize(qInfo.fileinfo.fileSize);
            fileInfo.setUrl(qInfo.fileinfo.url);
            fileInfo.setFileMd5(qInfo.fileinfo.fileMd5);
            fileInfo.setThumbMd5(qInfo.fileinfo.thumbMd5);
            fileInfo.setThumbUrl(qInfo.fileinfo.thumbUrl);
            fileInfo.setFileSessionId(qInfo.fileinfo.fileSessionId);
            fileInfo.setFileTimeout(qInfo.fileinfo.fileTimeout);
            msg.setFileInfo(fileInfo);
            // The message is stored and marked RECVING before the route is chosen, so the
            // handleMsgsOn* methods can find it by session id if the receive has to wait for a
            // join.
            app.getDataCenter().addMessage(msg);
            app.getEngine().getLiveKeeper().acquireKeepLockOfMsgs();

            setMsgStatusUpdated(msg, QlinkConstants.MessageStatus.MSG_STATUS_RECVING, 0);
            int errcode = 0;
            QlinkNetworkInfo info = app.getNetwork().getNetworkInfo();
            QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "[" + qInfo.sessionid + "] " + "receiveFileMsg..."
                    + "fileInfo:{" + msg.fileInfo.toString() + "}"
                    + " netInfo:{" + (info != null?info.toString() : "null") + "}");
            // recvType 1 means a direct download from the IP in recvSubType, 2 means joining the
            // AP named in connInfo with the timeout in status, and any other value fails with
            // -309.
            QlinkMessageMgr$HowToRecv howtoRecv = decideHowToRecv(contact, msg);
            if (1 == howtoRecv.recvType) {
                // onRecvGatewayReady reports and syncs its own failures, so errcode stays 0 on
                // this branch.
                onRecvGatewayReady(howtoRecv.recvSubType, msg);
            } else if (2 == howtoRecv.recvType) {
                errcode = receiveFileMsgForConnWifiAp(contact, msg, howtoRecv.connInfo, howtoRecv.status);
            } else {
                QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR, "[" + qInfo.sessionid + "] receiveFileMsg. but do not konw how to link peer:" + howtoRecv.recvType);
                errcode = -309;
            }

            if (errcode != 0) {
                handleFileTransFailed(qInfo.sessionid, QlinkConstants.MessageStatus.MSG_STATUS_FAILED, errcode, 0);
                syncFileStateTo(contact, qInfo.sessionid, QlinkConstants.FileStateSync.STATE_DOWNLOAD_FAIL, msg, errcode);
            } else {
                app.getNetwork().markScanTime();
            }
        }
    }

    /**
     * 判定如何接收：同一网络直接接收，或连接对方wifiap
     */
    private QlinkMessageMgr$HowToRecv decideHowToRecv(String contact, QlinkMessage msg) {
        // The contact's judge result is tried first; the message's own SSID and IP are used only
        // when that left recvType at 0. Example: a SAME_NET contact with IP 0 decides nothing, so
        // a message with SSID "x", a non-zero peerIp and the device on Wi-Fi gives recvType 1 with
        // the message's IP.
        QlinkMessageMgr$HowToRecv result = new QlinkMessageMgr$HowToRecv();

        // 首先根据Judge判定
        QlinkContact c = app.getDataCenter().getContact(contact);
        if (c != null) {
            int result_judge = c.getJudgeResultInfo().result;
            // Both AP judge results mean joining an AP here, but only when the contact has a
            // non-empty judge SSID; an empty one falls through to the message-based choice.
            if (QlinkConstants.JudgeResult.CREATE_WIFIAP == result_judge || QlinkConstants.JudgeResult.CONNECT_WIFIAP == result_judge) {
                String judgeSsid = c.getJudgeSsid();
                if (judgeSsid != null && judgeSsid.length() > 0) {
                    result.recvType = 2;
                    result.connInfo = judgeSsid;
                }
            }  else if (result_judge == QlinkConstants.JudgeResult.SAME_NET) {
                if (c.getPeerIp() != 0) {
                    result.recvType = 1;
                    result.recvSubType = c.getPeerIp();
                }
            }
        }

        // 其次根据消息自带属性判定
        if (msg != null) {
            if (result.recvType == 0) {
                if (msg.wifiSsid != null && msg.wifiSsid.length() > 0) {
                    // A message with an SSID but no IP can only be received by joining that AP.
                    if (msg.peerIp == 0) {
                        result.recvType = 2;
                        result.connInfo = msg.wifiSsid;
                    } else {
                        // With both an SSID and an IP, the IP is used directly only while the
                        // device's network type is Wi-Fi; otherwise the AP is joined.
                        if (QlinkConstants.NetworkType.WIFI == app.getNetwork().getNetworkType()) {
                            result.recvType = 1;
                            result.recvSubType = msg.peerIp;
                        } else {
                            result.recvType = 2;
                            result.connInfo = msg.wifiSsid;
                        }
                    }
                } else if (msg.peerIp != 0) {
                    result.recvType = 1;
                    result.recvSubType = msg.peerIp;
                } else {
                    result.recvType = -1;
                }
            }

            // status takes the message's AP-join timeout whenever msg is non-null, even when the
            // contact's judge result made the choice.
            result.status = msg.connApTimeout;
        } else {
            // With no message, recvType becomes -1 even if the contact's judge result had chosen a
            // route.
            result.recvType = -1;
        }
        return result;
    }

    public QlinkMessageMgr$HowToRecv getHowToRecv(String contact) {
        QlinkMessageMgr$HowToRecv result = null;

        List<QlinkMessage> list = app.getDataCenter().getUnreceivedMessages(contact);
        // Only the first unreceived message from contact decides the route; with none, recvType is
        // -1.
        if (list != null && list.size() > 0) result = decideHowToRecv(contact, list.get(0));
        else {
            result = new QlinkMessageMgr$HowToRecv();
            result.recvType = -1;
        }

        return result;
    }

    /**
     * Downloads the file from peerIp; a peerIp of 0 falls back to the message's stored IP, and if
     * that is also 0 the receive fails with -301.
     */
    private void onRecvGatewayReady(int peerIp, QlinkMessage msg) {
        if (null == msg) {
            QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR, "receiveFile. msg or contact=null:");
        } else {
            int errcode = 0;
            if (0 == peerIp) {
                peerIp = msg.getPeerIp();
            }
            if (0 != peerIp) {
                String tempSavePath = QlinkUtil.getFileTempSavePath(msg.fileInfo.fileName);
                // The URL is resolved against the chosen IP and, with that IP, written back into
                // the message, so later status and sync calls see the address actually used.
                String surl = app.getFileTransCenter().resolveRecvUrl(msg.fileInfo.url, peerIp);
                msg.fileInfo.url = surl;
                msg.setPeerIp(peerIp);
                QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "[" + msg.sessionId + "] receiveFile. start recvfile...url:"
                        + surl + " surl:" + msg.fileInfo.url + " tmp savePath:" + tempSavePath
                        + " md5:" + msg.fileInfo.fileMd5 + " peerIp:" + QlinkNetworkUtil.intToStringIP(peerIp));
                msg.fileInfo.url = surl;
                // The native layer gets the resolved URL, a temporary save path derived from the
                // file name, and the expected MD5; a refused start fails with -300.
                if (!app.getFileTransCenter().getFileTransNative().recvFile(msg.fileInfo.url, tempSavePath,
                        msg.fileInfo.fileMd5, msg.sessionId)) {
                    QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR, "[" + msg.sessionId + "] receiveFile.jni recvfile failed. surl:" + surl);
                    errcode = -300;
                }
            } else {
                errcode = -301;
                QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR, "[" + msg.sessionId + "] receiveFile failed peerIp = 0");
            }

            // Every failure here is both reported to the host and synced to the peer as a download
            // failure.
            if (errcode != 0) {
                handleFileTransFailed(msg.sessionId, QlinkConstants.MessageStatus.MSG_STATUS_FAILED, errcode, 0);
                syncFileStateTo(msg.getPeerId(), msg.sessionId, QlinkConstants.FileStateSync.STATE_DOWNLOAD_FAIL, msg, errcode);
            }
        }
    }

    /**
     * QQ判断消息是否为新消息后的回调
     */
    public void onIsNewMsgResult(long sessionId, boolean isNewMsg, QLAndQQStructDef.QQ2QlNeedDataOfMsg pushData){
        // The pending record is removed and the message-check lock released, if the map is now
        // empty, before the null check, so even an unknown session id can trigger the release.
        NbyFileSendRecord record = pendingRecvInfos.remove(sessionId);
        if (pendingRecvInfos.size() == 0) {
            app.getEngine().getLiveKeeper().releaseKeepLockOfMsgCheck();
        }
        if (null == record) {
            QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR, "[" + sessionId + "] onIsNewMsgResult.mMapReceiveMsgInfo do not have the key");
        } else {
            if (!isNewMsg) {
                QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "[" + sessionId + "] onIsNewMsgResult. msg is duplicate");
            } else {
                // Example: the 31st accepted id makes the list 31 long, and removing index 30
                // drops the oldest, bringing it back to 30.
                recentMsgIds.add(0, sessionId);
                if (recentMsgIds.size() > MAX_RECEIVED_MSG) {
                    recentMsgIds.remove(MAX_RECEIVED_MSG);
                }
                String newNick = null;
                // The nickname from pushData is used only when its uin matches the record's peer
                // uin, ignoring case; otherwise null is passed.
                if(null != pushData && String.valueOf(record.peerUin).equalsIgnoreCase(pushData.strUin)) {
                    newNick = pushData.strNick;
                }
                // The stored record's fields are handed back to the observer, which the
                // constructor registered on the signal manager.
                observer.internalReceiveFileMsgs(record.peerIp, record.peerPort, record.peerUin, record.needAck, record.sendFileInfo, newNick, record.sessionId);
            }
        }
    }

    public void cancelFileTrans(String contact, long sessionId, String contactForImg) {
        QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "[" + sessionId + "] cancelFileTrans...contact:" + contact);
        // The unreceived messages are searched first, so a message the user has not yet accepted
        // is found even when it is not in the active store.
        QlinkMessage msg = app.getDataCenter().findUnreceivedMessage(sessionId);
        // A message in transfer is looked up too, so that its peer hears of the cancel.
        if (msg == null) {
            msg = getMessageById(sessionId);
        }
        if (msg != null) {
            // The synced state follows the message's direction: CANCEL_SEND for an outgoing one,
            // CANCEL_RECV for an incoming one.
            syncFileStateTo(contact, sessionId, msg.send ? QlinkConstants.FileStateSync.STATE_CANCEL_SEND : QlinkConstants.FileStateSync.STATE_CANCEL_RECV, msg, 0);
        } else {
            QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR, "[" + sessionId + "] cancelFileTrans not find msg.contact:" + contact);
        }
        // The transfer is cancelled and the message removed even when no message was found, so the
        // local cleanup always runs.
        app.getFileTransCenter().cancelTrans(sessionId, contactForImg);
        app.getDataCenter().removeMessage(sessionId);
        notifyIdleIfEmpty();
    }

    /**
     * 处理softap关闭后待传输消息状态
     */
    public void handleMsgsOnWifiApClosed() {
        // Only messages in CREAT_WIFIAP_SUCESS are affected: they are failed with -104 and
        // dropped, while messages in other states stay.
        Map<Long, QlinkMessage> msgMap = app.getDataCenter().getMessageMap();
        if (null != msgMap && msgMap.size() > 0) {
            Iterator<Map.Entry<Long, QlinkMessage>> it = msgMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Long, QlinkMessage> entry = it.next();
                long sessionId = entry.getKey();
                QlinkMessage value = entry.getValue();
                if (QlinkConstants.MessageStatus.MSG_STATUS_CREAT_WIFIAP_SUCESS == value.status) {
                    QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR,  "[" + sessionId + "handleMsgsOnWifiApClosed false");
                    setMsgStatusUpdated(value, QlinkConstants.MessageStatus.MSG_STATUS_FAILED, -104);
                    QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "[" + sessionId + "] remove message.WifiApClosed");
                    // Removing through the iterator, rather than through the map, keeps the loop
                    // valid while entries are dropped.
                    it.remove();
                }
            }
        }
        notifyIdleIfEmpty();
    }

    /**
     * 创建softap完成后 更新待传输消息状态
     */
    public void handleMsgsOnCreateWifiApCompleted(boolean startResult) {
        // Only messages in CREATING_WIFIAP are affected; a successful start moves send messages to
        // CREAT_WIFIAP_SUCESS and only logs receive messages, which keep their status.
        Map<Long, QlinkMessage> msgMap = app.getDataCenter().getMessageMap();
        if (null != msgMap && msgMap.size() > 0) {
            Iterator<Map.Entry<Long, QlinkMessage>> it = msgMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Long, QlinkMessage> entry = it.next();
                long sessionId = entry.getKey();
                QlinkMessage value = entry.getValue();
                if (QlinkConstants.MessageStatus.MSG_STATUS_CREATING_WIFIAP == value.status) {
                    if (startResult) {
                        if (value.send) {
                            setMsgStatusUpdated(value, QlinkConstants.MessageStatus.MSG_STATUS_CREAT_WIFIAP_SUCESS, 0);
                        } else {
                            QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR, "[" + sessionId + "handleMsgsOnCreateWifiApCompleted is recv");
                        }
                    } else {
                        QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR,  "[" + sessionId + "handleMsgsOnCreateWifiApCompleted false");
                        // A failed start fails each waiting message with -103, which makes
                        // setMsgStatusUpdated attach the current SSID to the event, and then drops
                        // it.
                        setMsgStatusUpdated(value, QlinkConstants.MessageStatus.MSG_STATUS_FAILED, -103);
                        QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "[" + sessionId + "] remove message.WifiAp create failed");
                        it.remove();
                    }
                }
            }
        }
        notifyIdleIfEmpty();
    }

    /**
     * 连接对方wifiap完成后 继续接收或发送等待中的消息
     *
     * @param startResult 连接是否成功
     * @param contact 对方联系人
     */
    public void handleMsgsOnConnectWifiApCompleted(boolean startResult, String contact, String ssid) {
        // The gateway of the joined network is read once before the loop, and a gateway of 0
        // leaves gwip at 0.
        QlinkContact imContact = app.getDataCenter().getContact(contact);
        Map<Long, QlinkMessage> msgMap = app.getDataCenter().getMessageMap();
        QlinkNetworkInfo info = app.getNetwork().getNetworkInfo();
        int gwip = 0;
        if (info != null && info.wifiInfo != null && info.wifiInfo.ipInfo != null) {
            if (0 != info.wifiInfo.ipInfo.gatewayIp)
                gwip = info.wifiInfo.ipInfo.gatewayIp;
        }

        if (null != msgMap && msgMap.size() > 0) {
            Iterator<Map.Entry<Long, QlinkMessage>> it = msgMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Long, QlinkMessage> entry = it.next();
                long sessionId = entry.getKey();
                QlinkMessage value = entry.getValue();
                if (QlinkConstants.MessageStatus.MSG_STATUS_CONNECTING_WIFIAP == value.status) {
                    if (startResult) {
                        if (value.send) {
                            QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR, "[" + sessionId + "handleMsgsOnConnectWifiApCompleted send status error!");
                        } else {
                            // The address tried for a receive is the gateway, then the contact's
                            // IP, then the message's own IP; once gwip is filled from the contact
                            // it keeps that value for later messages in the loop.
                            if (0 == gwip && null != imContact) {
                                gwip = imContact.getPeerIp();
                            }
                            // 根据gateway 地址为主 备其次是送给对方IP地址
                            int peerip = 0;
                            if (0 != gwip) {
                                peerip = gwip;
                            } else {
                                peerip = value.getPeerIp();
                            }
                            // The thumbnail fetch starts before the file download and uses the
                            // same resolved address.
                            if (value.fileInfo.thumbUrl != null && value.fileInfo.thumbUrl.length() > 0) {
                                if (peerip != 0) {
                                    syncThumbnail(app.getFileTransCenter().resolveRecvUrl(value.fileInfo.thumbUrl, peerip),
                                            value.fileInfo.thumbMd5, value.fileInfo.fileName, value.fileInfo.fileSessionId, peerip);
                                } else {
                                    QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR,  "[" + sessionId
                                            + "handleMsgsOnConnectWifiApCompleted get thumbail failed.can not get peerIp. contact:"
                                            + contact);
                                }
                            }

                            if (0 != peerip) {
                                onRecvGatewayReady(peerip, value);
                            } else {
                                QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR,  "[" + sessionId +
                                        "handleMsgsOnConnectWifiApCompleted receiveFile failed. can not get peerIp. contact:"
                                        + contact);
                                // With no address at all, the message is failed with -301, synced
                                // to the peer and dropped.
                                setMsgStatusUpdated(value, QlinkConstants.MessageStatus.MSG_STATUS_FAILED, -301);
                                syncFileStateTo(value.peerId, sessionId, QlinkConstants.FileStateSync.STATE_DOWNLOAD_FAIL, value, -301);
                                QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "[" + sessionId + "] remove message.ConnectWifiAp 1");
                                it.remove();
                            }
                        }
                    } else {
                        // A failed join fails each waiting receive with -105, syncs it to the peer
                        // and drops it.
                        QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR,  "[" + sessionId + "handleMsgsOnConnectWifiApCompleted false.recv connecting wifiap");
                        setMsgStatusUpdated(value, QlinkConstants.MessageStatus.MSG_STATUS_FAILED, -105);
                        syncFileStateTo(value.peerId, sessionId, QlinkConstants.FileStateSync.STATE_DOWNLOAD_FAIL, value, -105);
                        QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "[" + sessionId + "] remove message.WifiAp connect failed");
                        it.remove();
                    }
                } else if (QlinkConstants.MessageStatus.MSG_STATUS_SEND_CONNECTING_WIFIAP == value.status) {
                    // Messages parked in SEND_CONNECTING_WIFIAP by sendFileMsgByConnWifiAp or
                    // sendFileMsgByCreateWifiAp are sent here once the join succeeds.
                    if (startResult) {
                        if (value.send) {
                            if (imContact != null) {
                                QlinkUsrProfile usrProfile = imContact.getUsrProfile();
                                QlinkSendNbyFileInfo sendInfo = new QlinkSendNbyFileInfo();
                                // The notice is rebuilt in the same layout fillPartSendNbyFileInfo
                                // used: the peer id parsed as a long in fileSize, msgKind in ip,
                                // createTime in offset, and the stored FileInfo as the only chunk.
                                sendInfo.fileSize = Long.valueOf(value.peerId);
                                sendInfo.ip = value.msgKind;
                                sendInfo.offset = value.createTime;

                                sendInfo.fileName = null;
                                sendInfo.timeout = info.wifiInfo.ipInfo.ip;
                                sendInfo.port = app.getDataCenter().getShortValue2();

                                sendInfo.chunks.add(value.fileInfo);
                                sendInfo.chunkCount = imContact.getPeerIp();
                                sendInfo.fileType = imContact.getPeerPort();
                                app.getSignalMgr().sendNbyFile(imContact.getPeerIp(),
                                        imContact.getPeerPort(),
                                        sendInfo,
                                        usrProfile != null ? usrProfile.getFaceData() : null, sendInfo);

                                setMsgStatusUpdated(value, QlinkConstants.MessageStatus.MSG_STATUS_WAITING_RECV, 0);

                                QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "[" + sessionId + "handleMsgsOnConnectWifiApCompleted sendMsg.->" + value.peerId
                                        + " peerIp:" + QlinkNetworkUtil.intToStringIP(imContact.getPeerIp())
                                        + " peerPort:" + imContact.getPeerPort()
                                        + " myIp:" + QlinkNetworkUtil.intToStringIP(sendInfo.timeout)
                                        + " myPort:" + sendInfo.port
                                        + " mMsgSeq:" + value.msgKind
                                        + " mMsgUid:" + value.createTime
                                        + " msgTime:" + value.msgTime
                                        + " fileinfo{" + value.fileInfo.toString() + "}"
                                        + " netInfo:{" + info.toString() + "}");
                            } else {
                                // Without the contact, the parked send fails with -102 and is
                                // dropped.
                                QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR,  "[" + sessionId
                                        + "handleMsgsOnConnectWifiApCompleted sendMsg. but not find contact:"
                                        + contact);
                                setMsgStatusUpdated(value, QlinkConstants.MessageStatus.MSG_STATUS_FAILED, -102);
                                QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "[" + sessionId + "] remove message.WifiAp connect failed");
                                it.remove();
                            }
                        } else {
                            QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR, "[" + sessionId + "handleMsgsOnConnectWifiApCompleted recv status error!");
                        }
                    } else {
                        // A failed join fails a parked send with -105 and drops it; unlike a
                        // receive, nothing is synced to the peer.
                        QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR,  "[" + sessionId + "handleMsgsOnConnectWifiApCompleted false. send connecting wifiap");
                        setMsgStatusUpdated(value, QlinkConstants.MessageStatus.MSG_STATUS_FAILED, -105);
                        QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "[" + sessionId + "] remove message.WifiAp connect failed");
                        it.remove();
                    }
                }
            }
        }
        notifyIdleIfEmpty();
    }

    /**
     * Every stored message is failed with errcode and removed, whatever its state, and then the
     * file-transfer center is cleared.
     */
    private void failAllMsgs(int errcode) {
        Map<Long, QlinkMessage> msgMap = app.getDataCenter().getMessageMap();
        if (null != msgMap && msgMap.size() > 0) {
            Iterator<Map.Entry<Long, QlinkMessage>> it = msgMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Long, QlinkMessage> entry = it.next();
                long sessionId = entry.getKey();
                QlinkMessage value = entry.getValue();
                setMsgStatusUpdated(value, QlinkConstants.MessageStatus.MSG_STATUS_FAILED, errcode);
                QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "[" + sessionId + "] remove message.foreAllMsgsFailed");
                it.remove();
            }
        }
        app.getFileTransCenter().clearAll();
        notifyIdleIfEmpty();
    }

    /**
     * All messages fail with -110 when no Wi-Fi SSID is joined, or when the device was on the
     * peer's AP and the change is WIFI2NONE or WIFI2MOBILE; netType matters only for the second
     * test.
     */
    public void onNetStateChanged(int netType) {
        // 连接的wifi断开时 所有消息失败
        if (app.getNetwork().getWifiSsid() == null) {
            failAllMsgs(-110);
        } else if (QlinkConstants.WifiWorkStatus.STATUS_CONNECT_WIFIAP_SUCESS == app.getNetwork().getSupplicantState() && (QlinkConstants.NetWorkChangeType.WIFI2NONE == netType || QlinkConstants.NetWorkChangeType.WIFI2MOBILE == netType)) {
            failAllMsgs(-110);
        }
    }

    /**
     * 更新消息状态并通知QQ
     */
    public void setMsgStatusUpdated(QlinkMessage msg, int status, int engineErrCode) {
        // The message's status is written before the event is sent, so the log shows the old and
        // new status and the host sees the status already stored.
        if (null == msg) {
            QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR, "setMsgStatusUpdated msg=null");
        } else {
            int speed = 0;
            int inspeed = 0, outspeed = 0;
            if (msg != null) {
                speed = calcTransSpeed(msg);
                inspeed = msg.getInSpeed();
                outspeed = msg.getOutSpeed();
            }
            String currentWifi = null;
            // The current SSID is sent only with engine code -103, which
            // handleMsgsOnCreateWifiApCompleted uses for a failed AP start; with any other code
            // the last event argument is null.
            if (-103 == engineErrCode) {
                currentWifi = app.getNetwork().getSsid();
            }
            QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "[" + msg.sessionId + "] setMsgStatusUpdated: " +
                    msg.status + "->" + status + " pjSpeed:" + speed + " inSpeed:" + inspeed + " outSpeed:" + outspeed + " ssid:" + currentWifi);
            msg.setStatus(status);
            // Same event as handleFileTransFailed, but engineErrCode goes in the third slot, 0 in
            // the fourth and the SSID in the last.
            QlinkProxyForQQ.getInstance().dispatchEvent(QlinkProxyForQQ$Method.Ql2QQSetFileTransStatusUpdated,
                    new Object[] {msg.sessionId,
                            status,
                            engineErrCode,
                            0,
                            Integer.valueOf(speed),
                            Integer.valueOf(inspeed),
                            Integer.valueOf(outspeed),
                            currentWifi});
        }
    }


    /**
     * Nothing happens when peerIp is 0 or the URL is null or empty; the local thumbnail path is
     * derived from path, which callers pass as the file name.
     */
    public void syncThumbnail(String surl, String md5, String path, long msgId, int peerIp) {
        if (0 != peerIp) {
            if (surl != null && surl.length() > 0) {
                String thumpath = QlinkUtil.getThumbnailPath(app.getApplication().getApplicationContext(), path);
                app.getFileTransCenter().getFileTransNative().syncThumbnail(surl, thumpath, md5, msgId);
            }
        }
    }

    /**
     * Releases the message keep lock when the data center's message map is null or empty; every
     * path in this class that drops messages from that store calls it afterwards.
     */
    private void notifyIdleIfEmpty() {
        Map msgMap = app.getDataCenter().getMessageMap();
        if(null == msgMap || msgMap.size() == 0) {
            app.getEngine().getLiveKeeper().releaseKeepLockOfMsgs();
        }
    }

    /**
     * The idle check also runs on a plain lookup, so a lookup against an empty store releases the
     * message keep lock.
     */
    public QlinkMessage getMessageById(long id) {
        QlinkMessage msg = app.getDataCenter().getMessage(id);
        notifyIdleIfEmpty();
        return msg;
    }

    /**
     * Returns units per second for receive messages only; sends, messages with no start time and
     * zero elapsed time or size give 0. Example: start 0, end 2,000,000 after 4,000 ms gives 1000
     * * 2,000,000 / 4,000 = 500,000.
     */
    private int calcTransSpeed(QlinkMessage m) {
        int result = 0;
        if (m != null && !m.send) {
            if (0L != m.getTransStartTime()) {
                long interSize = m.getTransEndPos() - m.getTransStartPos();
                long time = System.currentTimeMillis() - m.getTransStartTime();
                if (interSize > 0L && time > 0L) {
                    result = (int) (1000L * interSize / time);
                }
            }
        }
        return result;
    }


    public void discardSendMsgOnWaitTooLong(long sessionId) {
        // Only a stored send message is dropped; a receive message is only logged, and an unknown
        // session id does nothing.
        QlinkMessage msg = app.getDataCenter().getMessage(sessionId);
        if (null != msg) {
            if (msg.send) {
                QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "[" + sessionId + "] discardSendMsgOnWaitToolong.");
                // The stale send is dropped, then the idle check runs.
                app.getDataCenter().removeMessage(sessionId);
                notifyIdleIfEmpty();
            } else {
                QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR, "[" + sessionId + "] discardSendMsgOnWaitToolong. but is recv.why??");
            }
        }
    }

    /**
     * Maps the contact's judge result to a send-preparation state; an unknown contact needs
     * judging and an unlisted result is reported as an unknown-result error.
     */
    public int getContactConnState(String contact) {
        int ret = QlinkConstants.SendPrepare.NEED_CREATEAP;
        QlinkContact c = app.getDataCenter().getContact(contact);
        if (c != null) {
            int result = c.getJudgeResultInfo().result;

            if (QlinkConstants.JudgeResult.SAME_NET == result) {
                ret = QlinkConstants.SendPrepare.ISREADY;
            } else if (QlinkConstants.JudgeResult.CONNECT_WIFIAP == result) {
                ret = QlinkConstants.SendPrepare.SEND_AND_CONNECT_ERROR;
                // CONNECT_WIFIAP counts as an error unless the device is joining or scanning for
                // an AP whose SSID equals the contact uin, ignoring case.
                if (contact.equalsIgnoreCase(app.getNetwork().getWifiSsid())) {
                    // 判断是否正在连接对面softAP
                    int state = app.getNetwork().getSupplicantState();
                    if (QlinkConstants.WifiWorkStatus.STATUS_CONNECTING_WIFIAP == state || QlinkConstants.WifiWorkStatus.STATUS_SCANING_WIFIAP == state) {
                        ret = QlinkConstants.SendPrepare.SEND_AND_CONNECTING_PEER_WIFIAP;
                    }
                }
            } else if (QlinkConstants.JudgeResult.CREATE_WIFIAP == result) {
                ret = QlinkConstants.SendPrepare.NEED_CREATEAP;
            } else if (QlinkConstants.JudgeResult.NO_ANY_JUDGE_INFO == result || QlinkConstants.JudgeResult.UNDECIDED == result) {
                ret = QlinkConstants.SendPrepare.NEED_JUDGE;
            } else if (QlinkConstants.JudgeResult.UNSUPPOR_NB == result) {
                ret = QlinkConstants.SendPrepare.UNSUPPOR_NB_ERROR;
            } else {
                ret = QlinkConstants.SendPrepare.UNKONW_JUDGE_RESULT_ERROR;
            }
        } else {
            ret = QlinkConstants.SendPrepare.NEED_JUDGE;
        }
        return ret;
    }

    /**
     * 同一文件接收的开始和结束各只上报一次
     */
    public void reportNbFileFileRecv(boolean start, QLAndQQStructDef.ReportNbFileFileRecvInfo info) {
        // info.sessionid is a string parsed with Long.valueOf, so it must be numeric.
        if (info == null || info.sessionid == null) {
            QlinkAppUtil$Log.e(TAG, QlinkAppUtil$Log.USR,  "[QL_REPORT] reportNbFileFileRecv. data=null");
        } else {
            long sessionId = Long.valueOf(info.sessionid);
            QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "[QL_REPORT] [" + sessionId + "] reportNbFileFileRecv. start:"
                            + start);
            // A start is sent only if this session has no recorded start, and an end only if one
            // is recorded and removed here; the report itself is sent outside the lock.
            synchronized (reportingSessionIds) {
                if (start) {
                    if (reportingSessionIds.contains(sessionId)) {
                        QlinkAppUtil$Log.w(TAG, QlinkAppUtil$Log.USR,  "[QL_REPORT] [" + sessionId + "] reportNbFileFileRecv start. but had report start!");
                        return;
                    } else {
                        reportingSessionIds.add(sessionId);
                    }
                } else {
                    if (!reportingSessionIds.remove(sessionId)) {
                        QlinkAppUtil$Log.w(TAG, QlinkAppUtil$Log.USR,  "[QL_REPORT] [" + sessionId + "] reportNbFileFileRecv end. but had report end!");
                        return;
                    }
                }
            }
            QlinkUtil.reportNbFileFileRecv(info);
        }
    }

    /**
     * Forgets the recorded start for sessionid, so a later end report for it is dropped and a
     * later start report is accepted again.
     */
    private void removeReportedSession(long sessionid) {
        synchronized (reportingSessionIds) {
            QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR,  "[QL_REPORT] [" + sessionid + "] reportNbFileFileRecvToTossQQHandle -> QQ!");
            reportingSessionIds.remove(sessionid);
        }
    }
}
