/*
 * Handles signalling callbacks about file messages for a QlinkMessageMgr, and updates the manager,
 * the data center and the contacts. Outgoing results arrive through onSendFinished and
 * onSendFailed, which settle each chunk's session and adjust the peer contact's nearby and AIO
 * route data. An incoming file command is split into one pending record per file. Each record is
 * checked against the manager's recentMsgIds and pendingRecvInfos, then sent to QQ as an
 * Ql2QQIsNewMsg query. internalReceiveFileMsgs turns a file batch into unreceived messages and
 * notifies listeners. onRecvFileStateSync applies the peer's success, failure, cancel and refuse
 * notices to a session by its id.
 */
package unnamed;

import com.tencent.qlink.data.QlinkMessage$FileInfo;
import com.tencent.mobileqq.service.message.MessageCache;
import com.tencent.qlink.core.messagemgr.QlinkMessageMgr;
import com.tencent.qlink.core.network.QlinkNetworkUtil;
import com.tencent.qlink.core.signalmgr.QlinkSignalMgr;
import com.tencent.qlink.data.QlinkConstants;
import com.tencent.qlink.data.QlinkContact;
import com.tencent.qlink.data.QlinkMessage;
import com.tencent.qlink.data.QlinkNetworkInfo;
import com.tencent.qlink.data.QlinkSendNbyFileInfo;
import com.tencent.qlink.engine.QlinkEngine$Event;
import com.tencent.qlink.service.QlinkProxyForQQ;
import com.tencent.qlink.service.QlinkProxyForQQ$Method;
import com.tencent.qlink.util.QlinkAppUtil;

import cooperation.qlink.QLAndQQStructDef;
import cooperation.qlink.QlinkReport;

import java.util.Iterator;

public class MessageMgrObserver extends QlinkSignalMgr.DefaultOnReceiveCallback {
    /**
     * Owning manager; its app, recentMsgIds and pendingRecvInfos are read and changed from these
     * callbacks, so this observer shares that state.
     */
    final QlinkMessageMgr messageMgr;

    public MessageMgrObserver(QlinkMessageMgr owner) {
        this.messageMgr = owner;
    }

    @Override
    public void onSendFinished(boolean bSucess, Object cookie) {
        QlinkAppUtil.Log.i("QlinkMessageMgr", QlinkAppUtil.Log.USR, "onSendFileMsgResp. bSuccess：" + bSucess);
        // Any cookie that is not a QlinkSendNbyFileInfo, null included, is logged and dropped, so
        // no session result is reported for it.
        if (cookie == null || !(cookie instanceof QlinkSendNbyFileInfo)) {
            QlinkAppUtil.Log.e("QlinkMessageMgr", QlinkAppUtil.Log.USR, "onSendFileMsgResp. bSuccess：" + bSucess + " cookie = null");
            return;
        }
        QlinkSendNbyFileInfo sfileInfo = (QlinkSendNbyFileInfo) cookie;
        for (QlinkMessage$FileInfo fileInfo : sfileInfo.chunks) {
            // Each chunk's result is reported first and, on failure, its session is then finished;
            // a failed batch of three files gives three results and three finishSession calls.
            this.messageMgr.onSendFileMsgResult(fileInfo, bSucess);
            if (!bSucess) {
                this.messageMgr.finishSession(fileInfo.fileSessionId);
            }
        }
    }

    /**
     * Handles both outcomes of a nearby send: success records the peer's nearby address, failure
     * ages the route data and may fail the chunks.
     */
    @Override
    public void onSendFailed(boolean bSucess, Object cookie) {
        QlinkAppUtil.Log.e("QlinkMessageMgr", QlinkAppUtil.Log.USR, "onNbySendFileMsgResp. bSuccess：" + bSucess);
        if (cookie != null && (cookie instanceof QlinkSendNbyFileInfo)) {
            QlinkSendNbyFileInfo sfileInfo = (QlinkSendNbyFileInfo) cookie;
            // The peer uin is the record's fileSize field as a string; an unknown contact ends the
            // call with no change.
            String uin = String.valueOf(sfileInfo.fileSize);
            QlinkContact contact = this.messageMgr.app.getDataCenter().getContact(uin);
            if (contact != null) {
                if (bSucess) {
                    // A zero chunkCount skips both branches, so only a non-zero chunkCount changes
                    // contact state.
                    if (sfileInfo.chunkCount != 0) {
                        short peerPort = sfileInfo.fileType;
                        // A zero fileType falls back to the contact's stored nearby port; for
                        // example fileType 0 with a stored port of 9000 calls
                        // addNearbyInfo(chunkCount, 9000).
                        if (peerPort == 0) {
                            peerPort = contact.getNearbyPeerPort();
                        }
                        contact.addNearbyInfo(sfileInfo.chunkCount, peerPort);
                    }
                } else if (sfileInfo.chunkCount != 0) {
                    // On failure the nearby and same-network AIO info are aged, and the uin is
                    // queued again in the desired contact list with the flags false, true, true.
                    contact.ageNearbyInfo();
                    contact.ageAioMsgInfoIfSameNet();
                    this.messageMgr.app.getDataCenter().addToDesiredContactList(uin, false, true, true);
                    // Chunks are failed here only while logged out, each with MSG_STATUS_FAILED
                    // and error code -112; when logged in this method leaves the sessions
                    // untouched.
                    if (!this.messageMgr.app.isLogin()) {
                        for (QlinkMessage$FileInfo fileInfo : sfileInfo.chunks) {
                            QlinkAppUtil.Log.e("QlinkMessageMgr", QlinkAppUtil.Log.USR, "[" + fileInfo.fileSessionId + "] onNbySendFileMsgResp. false");
                            this.messageMgr.handleFileTransFailed(fileInfo.fileSessionId, QlinkConstants.MessageStatus.MSG_STATUS_FAILED, -112, 0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Splits one incoming file command into per-file records and asks QQ whether each session id
     * is new; a fromUin of 0 or a null sfileInfo rejects the whole command.
     */
    @Override
    public void onRecvFileCmd(int fromIp, short fromPort, long fromUin, byte[] fileMd5, boolean isNby, QlinkSendNbyFileInfo sfileInfo, long reportPtr) {
        if (0 == fromUin) {
            QlinkAppUtil.Log.e("QlinkMessageMgr", QlinkAppUtil.Log.USR, "onReceiveFileMsgs. param error. fromUin is 0. fromIp:" + QlinkNetworkUtil.intToStringIP(fromIp) + " fromPort:" + ((int) fromPort));
            return;
        }
        if (sfileInfo == null) {
            QlinkAppUtil.Log.e("QlinkMessageMgr", QlinkAppUtil.Log.USR, "onReceiveFileMsgs. param error. sfileInfo is null.  fromUin:" + fromUin + "fromIp:" + QlinkNetworkUtil.intToStringIP(fromIp) + " fromPort:" + ((int) fromPort));
            return;
        }
        QlinkAppUtil.Log.i("QlinkMessageMgr", QlinkAppUtil.Log.USR, " onReceiveFileMsgs <- fromUin:" + fromUin + " fromIp:" + QlinkNetworkUtil.intToStringIP(fromIp) + " fromPort:" + ((int) fromPort) + "peerIp:" + QlinkNetworkUtil.intToStringIP(sfileInfo.timeout) + " peerport:" + ((int) sfileInfo.port) + " peerSsid:" + sfileInfo.fileName + " mMsgSeq:" + sfileInfo.ip + " mMsgUid:" + sfileInfo.offset + " msgTime:" + sfileInfo.progress + " fromNby:" + isNby);
        for (int i = 0; i < sfileInfo.chunks.size(); i++) {
            QlinkMessage$FileInfo fileInfo = sfileInfo.chunks.get(i);
            // one record per file, carrying the shared peer data
            QlinkSendNbyFileInfo _sfileInfo = new QlinkSendNbyFileInfo();
            // Only the shared fields fileSize, timeout, port, fileName, ip, offset, progress and
            // flags are assigned, and just this one chunk is added to the record.
            _sfileInfo.fileSize = sfileInfo.fileSize;
            _sfileInfo.timeout = sfileInfo.timeout;
            _sfileInfo.port = sfileInfo.port;
            _sfileInfo.fileName = sfileInfo.fileName;
            _sfileInfo.ip = sfileInfo.ip;
            _sfileInfo.offset = sfileInfo.offset;
            _sfileInfo.progress = sfileInfo.progress;
            _sfileInfo.flags = sfileInfo.flags;
            _sfileInfo.chunks.add(fileInfo);
            NbyFileSendRecord newRecord = new NbyFileSendRecord(this.messageMgr, fromIp, fromPort, fromUin, isNby, _sfileInfo, reportPtr);
            // A session id already in recentMsgIds counts as seen; this return also skips any
            // later chunks of the same command.
            if (this.messageMgr.recentMsgIds.contains(fileInfo.fileSessionId)) {
                QlinkAppUtil.Log.w("QlinkMessageMgr", QlinkAppUtil.Log.CLR, "[" + fileInfo.fileSessionId + "] onReceiveFileMsgs. msg is duplicate; peerip:" + QlinkNetworkUtil.intToStringIP(sfileInfo.timeout) + " peerport:" + ((int) sfileInfo.port) + " peerSsid:" + sfileInfo.fileName + " mMsgSeq:" + sfileInfo.ip + " mMsgUid:" + sfileInfo.offset + " msgTime:" + sfileInfo.progress + " fromNby:" + isNby + "fileInfo:" + fileInfo.toString());
                return;
            }
            // An id already in pendingRecvInfos was stored by an earlier command and is still
            // being queried, so the repeat is dropped too.
            if (this.messageMgr.pendingRecvInfos.containsKey(fileInfo.fileSessionId)) {
                QlinkAppUtil.Log.d("QlinkMessageMgr", QlinkAppUtil.Log.CLR, "[" + fileInfo.fileSessionId + "] onReceiveFileMsgs. msg is querying. so it is duplicate; fileInfo[" + fileInfo.toString());
                return;
            }
            // The record is stored before the query goes out, so a repeat command that arrives
            // while the query is open hits the check above.
            this.messageMgr.pendingRecvInfos.put(fileInfo.fileSessionId, newRecord);
            QlinkAppUtil.Log.i("QlinkMessageMgr", QlinkAppUtil.Log.USR, "[" + fileInfo.fileSessionId + "] onReceiveFileMsgs.query if it's new msg, peerip:" + QlinkNetworkUtil.intToStringIP(sfileInfo.timeout) + " peerport:" + ((int) sfileInfo.port) + " peerSsid:" + sfileInfo.fileName + " mMsgSeq:" + sfileInfo.ip + " mMsgUid:" + sfileInfo.offset + " msgTime:" + sfileInfo.progress + " fromNby:" + isNby + " fileinfo:{" + fileInfo.toString() + "}");
            // The query carries the session id as a Long and the sender uin as a string.
            QlinkProxyForQQ.getInstance().dispatchEvent(QlinkProxyForQQ$Method.Ql2QQIsNewMsg, new Object[]{Long.valueOf(fileInfo.fileSessionId), String.valueOf(fromUin)});
            // A keep lock for message checking is taken once for each file queried.
            this.messageMgr.app.getEngine().getLiveKeeper().acquireKeepLockOfMsgCheck();
        }
    }

    /**
     * Builds unreceived messages from one file batch: it refreshes the sender contact, ages stale
     * route info, then adds one QlinkMessage per chunk with its notifications and report.
     */
    public void internalReceiveFileMsgs(int fromIp, short fromPort, long fromUin, boolean isNby, QlinkSendNbyFileInfo sfileInfo, String peerNick, long msgKey) {
        if (0 == fromUin) {
            QlinkAppUtil.Log.e("QlinkMessageMgr", QlinkAppUtil.Log.USR, "internalReceiveFileMsgs. param error");
            return;
        }
        QlinkAppUtil.Log.i("QlinkMessageMgr", QlinkAppUtil.Log.USR, "internalReceiveFileMsgs <- fromUin[" + fromUin + "] fromIp[" + QlinkNetworkUtil.intToStringIP(fromIp) + "] fromPort[" + ((int) fromPort) + "] nick:" + peerNick + " peerip:" + QlinkNetworkUtil.intToStringIP(sfileInfo.timeout) + " peerport:" + ((int) sfileInfo.port) + " peerSsid:" + sfileInfo.fileName + " mMsgSeq:" + sfileInfo.ip + " mMsgUid:" + sfileInfo.offset + " msgTime:" + sfileInfo.progress + " fromNby:" + isNby);
        String uin = String.valueOf(fromUin);
        // The contact is found or refreshed from the nick, the fileName field and the source
        // address before the chunk check, so an empty batch still updates it.
        QlinkContact peerContact = this.messageMgr.app.getContactMgr().discoverContactOnMsgCome(uin, peerNick, sfileInfo.fileName, fromIp, fromPort);
        if (isNby) {
            // Nearby path: the nearby info is aged only when the AIO and nearby peer IPs are both
            // non-zero and differ; a zero on either side skips this.
            if (peerContact.getAioMsgPeerIp() != 0 && peerContact.getNearbyPeerIp() != 0 && peerContact.getAioMsgPeerIp() != peerContact.getNearbyPeerIp()) {
                QlinkAppUtil.Log.w("QlinkMessageMgr", QlinkAppUtil.Log.USR, "internalReceiveFileMsgs. recv msg from nby. but aiomsg peerip != nby peerip");
                peerContact.ageNearbyInfo();
            }
        } else {
            long systemTime = MessageCache.getMessageCorrectTime();
            // Server path: if the corrected clock minus progress exceeds 120, the AIO info is
            // aged. For example, clock 1000 and progress 870 give 130, so it is aged; a progress
            // of 0 skips the check.
            if (sfileInfo.progress != 0 && systemTime - sfileInfo.progress > 120) {
                QlinkAppUtil.Log.w("QlinkMessageMgr", QlinkAppUtil.Log.USR, "internalReceiveFileMsgs. recv msg from svr. but is msg before 2 minutes");
                peerContact.ageAioMsgInfo();
            }
        }
        if (sfileInfo.chunks == null || sfileInfo.chunks.size() <= 0) {
            QlinkAppUtil.Log.i("QlinkMessageMgr", QlinkAppUtil.Log.USR, "internalReceiveFileMsgs. no any fileinfo. contact:" + fromUin);
            return;
        }
        Iterator it = sfileInfo.chunks.iterator();
        while (it.hasNext()) {
            QlinkMessage$FileInfo fileInfo = (QlinkMessage$FileInfo) it.next();
            QlinkMessage msg = new QlinkMessage();
            msg.send = false;
            msg.peerId = String.valueOf(fromUin);
            msg.sessionId = fileInfo.fileSessionId;
            // Batch fields map onto the message as ip to msgKind, offset to createTime, progress
            // to msgTime, fileName to wifiSsid and flags to connApTimeout.
            msg.msgKind = sfileInfo.ip;
            msg.createTime = sfileInfo.offset;
            msg.msgTime = sfileInfo.progress;
            msg.fileInfo = fileInfo.copyInfo();
            msg.peerIp = fromIp;
            msg.peerPort = fromPort;
            msg.wifiSsid = sfileInfo.fileName;
            msg.connApTimeout = sfileInfo.flags;
            // Nearby messages get retry count 8 and server ones 4; the report source below is
            // derived from this count, so changing it changes the reported source.
            if (isNby) {
                msg.setRetryCount(8);
            } else {
                msg.setRetryCount(4);
            }
            QlinkAppUtil.Log.i("QlinkMessageMgr", QlinkAppUtil.Log.USR, "[" + fileInfo.fileSessionId + "] internalReceiveFileMsgs. add a UnRecvice Message. contact:" + fromUin + "nick:" + peerNick + "] fromIp[" + QlinkNetworkUtil.intToStringIP(fromIp) + "] fromPort[" + ((int) fromPort) + "] nick:" + peerNick + " peerip:" + QlinkNetworkUtil.intToStringIP(sfileInfo.timeout) + " peerport:" + ((int) sfileInfo.port) + " peerSsid:" + sfileInfo.fileName + " mMsgSeq:" + sfileInfo.ip + " mMsgUid:" + sfileInfo.offset + " msgTime:" + sfileInfo.progress + " fromNby:" + isNby + " connApTimeout:" + sfileInfo.flags + " fileInfo:" + fileInfo.toString());
            this.messageMgr.app.getDataCenter().addUnreceivedMessage(String.valueOf(fromUin), msg);
            // Thumbnail sync needs a non-zero sender IP and a non-empty thumbUrl; the URL is
            // resolved against fromIp, while the contact's stored peer IP is passed separately.
            if (fromIp != 0 && msg.fileInfo.thumbUrl != null && msg.fileInfo.thumbUrl.length() > 0) {
                String httpUrl = this.messageMgr.app.getFileTransCenter().resolveRecvUrl(msg.fileInfo.thumbUrl, fromIp);
                this.messageMgr.syncThumbnail(httpUrl, msg.fileInfo.thumbMd5, msg.fileInfo.fileName, msg.fileInfo.fileSessionId, peerContact.getPeerIp());
            }
            // Listener notice, unreceived-message keep lock and network scan time are all
            // triggered once per chunk, not once per batch.
            this.messageMgr.app.getEngine().notifyListeners(QlinkEngine$Event.UNRECV_FILE_MSG_COME, new Object[]{String.valueOf(fromUin)});
            this.messageMgr.app.getEngine().getLiveKeeper().acquireKeepLockOfUnrecvMsgs();
            this.messageMgr.app.getNetwork().markScanTime();
            int src = QlinkReport.getReportSrcOfMsg(msg.retryCount);
            // Reports a receive notice with success true, code 1, the chunk's size and name, the
            // session id as a string and the peer id.
            QLAndQQStructDef.ReportNbFileFileRecvInfo reportInfo = new QLAndQQStructDef.ReportNbFileFileRecvInfo(true, 1, src, fileInfo.fileSize, fileInfo.fileName, 0, 0, 0, null, 0, String.valueOf(fileInfo.fileSessionId), msg.peerId, null);
            this.messageMgr.reportNbFileFileRecv(true, reportInfo);
        }
    }

    /**
     * Applies the peer's file-state notice to a session; every handled state ignores session id 0,
     * and an unknown state is only logged.
     */
    @Override
    public void onRecvFileStateSync(long sessionId, long fromUin, int fileState, int errReason) {
        QlinkAppUtil.Log.i("QlinkMessageMgr", QlinkAppUtil.Log.USR, "[" + sessionId + "] onRecvFileStateSync. fromUin:" + fromUin + " state:" + fileState + " errCode:" + errReason);
        switch (fileState) {
            case QlinkConstants.FileStateSync.STATE_DOWNLOAD_SUC:
                if (0 != sessionId) {
                    QlinkAppUtil.Log.i("QlinkMessageMgr", QlinkAppUtil.Log.USR, "[" + sessionId + "] peer notify download success");
                    // The session is finished before QQ is told MSG_STATUS_SUCESS, with the extra
                    // fields zeroed and null.
                    this.messageMgr.finishSession(sessionId);
                    QlinkProxyForQQ.getInstance().dispatchEvent(QlinkProxyForQQ$Method.Ql2QQSetFileTransStatusUpdated, new Object[]{Long.valueOf(sessionId), Integer.valueOf(QlinkConstants.MessageStatus.MSG_STATUS_SUCESS), 0, 0, 0, 0, 0, null});
                    return;
                }
                return;
            case QlinkConstants.FileStateSync.STATE_DOWNLOAD_FAIL:
                if (0 != sessionId) {
                    // The peer's errReason is passed on unchanged as the failure code.
                    this.messageMgr.handleFileTransFailed(sessionId, QlinkConstants.MessageStatus.MSG_STATUS_FAILED, errReason, 0);
                    return;
                }
                return;
            case QlinkConstants.FileStateSync.STATE_CANCEL_SEND:
            case QlinkConstants.FileStateSync.STATE_CANCEL_RECV:
                if (0 != sessionId) {
                    // A message found in the data center has its transfer cancelled by session id
                    // and md5, then falls through to the failure call below.
                    QlinkMessage msg2 = this.messageMgr.app.getDataCenter().getMessage(sessionId);
                    if (msg2 != null) {
                        QlinkAppUtil.Log.i("QlinkMessageMgr", QlinkAppUtil.Log.USR, "[" + sessionId + "] peer cancel trans. we cancel yet!!");
                        this.messageMgr.app.getFileTransCenter().cancelTrans(sessionId, msg2.fileInfo.fileMd5);
                    } else {
                        if (QlinkConstants.FileStateSync.STATE_CANCEL_SEND == fileState) {
                            msg2 = this.messageMgr.app.getDataCenter().findUnreceivedMessage(sessionId);
                            if (msg2 != null) {
                                // A message already at MSG_STATUS_PEER_CANCEL is not reported
                                // again, so repeated cancel notices report once; code -8 matches
                                // the cancel-send code used below.
                                if (QlinkConstants.MessageStatus.MSG_STATUS_PEER_CANCEL != msg2.getStatus()) {
                                    int src = QlinkReport.getReportSrcOfMsg(msg2.retryCount);
                                    QLAndQQStructDef.ReportNbFileFileRecvInfo reportInfo = new QLAndQQStructDef.ReportNbFileFileRecvInfo(false, -8, src, msg2.fileInfo.fileSize, msg2.fileInfo.fileName, 0, 0, 0, null, 0, String.valueOf(msg2.sessionId), msg2.peerId, null);
                                    this.messageMgr.reportNbFileFileRecv(false, reportInfo);
                                }
                                QlinkAppUtil.Log.i("QlinkMessageMgr", QlinkAppUtil.Log.USR, "[" + sessionId + "] peer cancel send. is unrecv msg ");
                                msg2.setStatus(QlinkConstants.MessageStatus.MSG_STATUS_PEER_CANCEL);
                                // a not yet received message is only marked as cancelled
                                return;
                            }
                        }
                        // Reached for a cancel-recv notice with no message, or a cancel-send
                        // notice found in neither store; the session is still failed below.
                        QlinkAppUtil.Log.e("QlinkMessageMgr", QlinkAppUtil.Log.USR, "[" + sessionId + "] peer cancel trans. not find msg. ");
                    }
                    // Error code is -8 for a cancel-send notice and -7 for a cancel-recv one.
                    this.messageMgr.handleFileTransFailed(sessionId, QlinkConstants.MessageStatus.MSG_STATUS_PEER_CANCEL, QlinkConstants.FileStateSync.STATE_CANCEL_SEND == fileState ? -8 : -7, 0);
                    return;
                }
                return;
            case QlinkConstants.FileStateSync.STATE_REFUSE:
                if (0 != sessionId) {
                    QlinkMessage msg3 = this.messageMgr.app.getDataCenter().getMessage(sessionId);
                    // Unlike cancel, refusal of an unknown session is logged and dropped without a
                    // failure call.
                    if (msg3 == null) {
                        QlinkAppUtil.Log.e("QlinkMessageMgr", QlinkAppUtil.Log.USR, "[" + sessionId + "] peer refuse trans. not find msg. ");
                        return;
                    }
                    this.messageMgr.handleFileTransFailed(sessionId, QlinkConstants.MessageStatus.MSG_STATUS_PEER_REFUSE, -9, 0);
                    // After a refusal, a self-created AP with no clients is stopped once no
                    // unreceived messages remain; a single remaining unreceived message keeps the
                    // AP up.
                    if (this.messageMgr.app.getDataCenter().getUnreceivedMessageMap().size() == 0) {
                        QlinkNetworkInfo info = this.messageMgr.app.getNetwork().getNetworkInfo();
                        if (info.wifiInfo != null && info.wifiInfo.selfCreateWifiAp && !info.wifiInfo.haveApClient) {
                            QlinkAppUtil.Log.i("QlinkMessageMgr", QlinkAppUtil.Log.USR, "refuse. wifiap is idle, close it. fromUin:" + fromUin);
                            this.messageMgr.app.getNetwork().stopWifiAp();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            default:
                QlinkAppUtil.Log.e("QlinkMessageMgr", QlinkAppUtil.Log.USR, "onRecvFileStateSync. state is wrong:" + fileState);
                return;
        }
    }
}
