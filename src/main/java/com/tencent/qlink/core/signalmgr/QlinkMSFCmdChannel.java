/*
 * Sends near-field requests (user list, connection judge, ability report, exit) as protobuf
 * messages through a servlet, and turns the servlet's responses back into callbacks. Each request
 * is built by a pack method. It fills a head with a fresh command sequence and the protocol
 * version, and adds location and network data from packNearfieldInfo. sendToServlet then prefixes
 * a 4-byte length and hands the message to QlinkMSFServlet. A caller's Reply is parked in
 * pendingReplies under a locally counted id kept in the message extras, and handleResponse routes
 * by command to a handler that removes it, strips the length prefix, parses the body and reports
 * the result. File-send and file-state messages take another path: their serialized bodies go to
 * QlinkProxyForQQ as events, with no reply tracking.
 */
package com.tencent.qlink.core.signalmgr;

import com.tencent.qlink.data.QlinkMessage$FileInfo;
import com.tencent.mobileqq.pb.ByteStringMicro;
import com.tencent.mobileqq.pb.InvalidProtocolBufferMicroException;
import com.tencent.mobileqq.utils.httputils.PkgTools;
import com.tencent.qlink.app.QlinkAppInterface;
import com.tencent.qlink.data.QlinkConstants;
import com.tencent.qlink.data.QlinkLbsInfo;
import com.tencent.qlink.data.QlinkLbsInfo$cell;
import com.tencent.qlink.data.QlinkLbsInfo$wifi;
import com.tencent.qlink.data.QlinkMessage;
import com.tencent.qlink.data.QlinkNbInfo;
import com.tencent.qlink.data.QlinkSendNbyFileInfo;
import com.tencent.qlink.data.QlinkUsrProfile;
import com.tencent.qlink.data.QlinkUsrProfileEx;
import com.tencent.qlink.service.QlinkProxyForQQ;
import com.tencent.qlink.service.QlinkProxyForQQ$Method;
import com.tencent.qlink.util.QlinkAppUtil;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.ToServiceMsg;
import com.tencent.qphone.base.util.QLog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mqq.app.NewIntent;

import tencent.im.s2c.msgtype0x211.submsgtype0x8.C2CType0x211_SubC2CType0x8;

/**
 * The pending-reply map and its counter belong to each instance, so a response must be handed to
 * the same instance whose createToServiceMsg stored the Reply.
 */
public class QlinkMSFCmdChannel {
    private static final String TAG = "QlinkMSFCmdChannel";

    /**
     * handleResponse compares the request's command against these strings to pick a handler; the
     * user list, AIO judge and exit commands have one, the report command does not.
     */
    private static final String MSF_REQ_NEARFIELD_USERLIST = "NearFieldTranFileSvr.ReqGetList";
    private static final String MSF_REQ_NEARFIELD_AIOJUDGE = "NearFieldTranFileSvr.ReqAIOJudge";
    private static final String MSF_REQ_NEARFIELD_AIOREPORT = "NearFieldTranFileSvr.ReqReportNearFiledAbi";
    private static final String MSF_REQ_NEARFIELD_EXIT = "NearFieldTranFileSvr.ReqExit";

    /**
     * Written into the version field of every request head built in this class.
     */
    private static int NEAR_FIELD_PROTOCOL_VERSION = 1;

    /**
     * Extras key for the local pending-reply id, using the Reply class name as the key string;
     * TIME_KEY holds the send time in milliseconds.
     */
    private static final String SEQ_KEY = QlinkSignalMgrListener.Reply.class.getName();
    private static final String TIME_KEY = "sendtimekey";


    private final QlinkAppInterface appInterface;
    /**
     * Raw map from a boxed long id to the Reply awaiting that response. Every read and write
     * synchronizes on the map itself, and nextReplySeq is only advanced inside that lock, so ids
     * are unique within one instance.
     */
    private Map pendingReplies = new HashMap();
    private long nextReplySeq;
    /**
     * Used only by handleResponse to print the round-trip time in seconds with two decimals.
     */
    private DecimalFormat durationFormat = new DecimalFormat("0.00");

    public QlinkMSFCmdChannel(QlinkAppInterface appInterface) {
        this.appInterface = appInterface;
    }

    /**
     * Returns the sequence written into the request head. It is also saved as REQSEQ so the
     * handler can report it when the response head carries no seq.
     */
    public int getUserList(QlinkNbInfo qlinkNbInfo, int sessionid, byte[] cookie, QlinkSignalMgrListener.Reply cb) {
        QlinkAppUtil.Log.d(TAG, QlinkAppUtil.Log.USR, "getUserList: sessionId[" + sessionid + "], cookie[" + cookie + "]");

        // The Reply is registered before the request is sent, so even an immediate response finds
        // it.
        ToServiceMsg msg = createToServiceMsg(MSF_REQ_NEARFIELD_USERLIST, cb);
        C2CType0x211_SubC2CType0x8.ReqGetList req = packGetListReq(qlinkNbInfo, sessionid, cookie);
        int seq = req.msg_head.get().int32_seq.get();
        msg.extraData.putInt("REQSEQ", seq);
        msg.putWupBuffer(req.toByteArray());
        sendToServlet(msg, true);
        return seq;
    }

    /**
     * TOUIN is saved in the extras because the response handler reports the peer from there, not
     * from the response body; returns the head sequence like getUserList.
     */
    public int aioJudgeRequest(QlinkNbInfo qlinkNbInfo, long toUin, QlinkSignalMgrListener.Reply cb) {
        QlinkAppUtil.Log.d(TAG, QlinkAppUtil.Log.USR, "aioJudgeRequest: toUin[" + toUin + "]");

        ToServiceMsg msg = createToServiceMsg(MSF_REQ_NEARFIELD_AIOJUDGE, cb);
        msg.extraData.putLong("TOUIN", toUin);
        C2CType0x211_SubC2CType0x8.ReqAIOJudge req = packAioJudgeReq(qlinkNbInfo, toUin);
        int seq = req.msg_head.get().int32_seq.get();
        msg.extraData.putInt("REQSEQ", seq);
        msg.putWupBuffer(req.toByteArray());
        sendToServlet(msg, true);
        return seq;
    }

    /**
     * Passes no Reply, so createToServiceMsg marks the message as needing no callback, and
     * handleResponse has no branch for this command. Always returns 0.
     */
    public int aioNearbyAbilityReport(QlinkNbInfo qlinkNbInfo, long fromUin, byte[] cookie) {
        QlinkAppUtil.Log.d(TAG, QlinkAppUtil.Log.USR, "aioNearbyAbilityReport: fromUin[" + fromUin + "], cookie[" + cookie + "]");

        ToServiceMsg msg = createToServiceMsg(MSF_REQ_NEARFIELD_AIOREPORT, null);
        msg.extraData.putLong("FROMUIN", fromUin);
        msg.putWupBuffer(packAioNearbyAbilityReportReq(qlinkNbInfo, fromUin, cookie).toByteArray());
        sendToServlet(msg, true);
        return 0;
    }

    /**
     * The int session id is stored as a long under SessionId. The exit handler removes cb from
     * pendingReplies and logs the outcome. Always returns 0.
     */
    public int exitNearby(int sessionid, QlinkNbInfo qlinkNbInfo, QlinkSignalMgrListener.Reply cb) {
        QlinkAppUtil.Log.d(TAG, QlinkAppUtil.Log.USR, "exitNearby: sessionId[" + sessionid + "]");

        ToServiceMsg msg = createToServiceMsg(MSF_REQ_NEARFIELD_EXIT, cb);
        msg.extraData.putLong("SessionId", sessionid);
        msg.putWupBuffer(packExitReq(sessionid, qlinkNbInfo).toByteArray());
        sendToServlet(msg, true);
        return 0;
    }

    /**
     * Serializes the file-send body and dispatches it as an event; nothing goes through
     * sendToServlet, so there is no length prefix and no pending Reply. Always returns 0.
     */
    public int sendFileMsgs(QlinkSendNbyFileInfo qlinkSendNbyFileInfo, byte[] sig, int cookie) {
        QlinkAppUtil.Log.d(TAG, QlinkAppUtil.Log.USR, "sendFileMsgs: cookie[" + cookie + "]");
        C2CType0x211_SubC2CType0x8.MsgBody msgBody = packSendFileMsgBody(qlinkSendNbyFileInfo);
        byte[] msgBodyEncrypt = msgBody.toByteArray();
        // Event argument order is fileSize, body bytes, sig, cookie.
        QlinkProxyForQQ.getInstance().dispatchEvent(QlinkProxyForQQ$Method.Ql2QQSendFileMsg, new Object[]{qlinkSendNbyFileInfo.fileSize, msgBodyEncrypt, sig, cookie});
        return 0;
    }

    /**
     * Same event path as sendFileMsgs, with toUin as the first event argument and a state-sync
     * body built from session_id, state and errorcode. Always returns 0.
     */
    public int sendFileStateSync(long session_id, long toUin, int state, byte[] sig, int errorcode, int cookie) {
        QlinkAppUtil.Log.d(TAG, QlinkAppUtil.Log.USR, "sendFileMsgs: cookie[" + cookie + "]");

        C2CType0x211_SubC2CType0x8.MsgBody msgBody = packFileStateSyncBody(session_id, state, errorcode);
        byte[] msgBodyEncrypt = msgBody.toByteArray();
        QlinkProxyForQQ.getInstance().dispatchEvent(QlinkProxyForQQ$Method.Ql2QQSendFileStateSync, new Object[]{toUin, msgBodyEncrypt, sig, cookie});
        return 0;
    }

    /**
     * The request's command, not the response's, selects the handler, so req must be the same
     * object that was sent.
     */
    public void handleResponse(ToServiceMsg req, FromServiceMsg resp) {
        if (req == null) {
            QlinkAppUtil.Log.d(TAG, QlinkAppUtil.Log.USR, "handleResponse : req is null");
            return;
        }

        // Only a successful transport result logs the round trip, measured from the TIME_KEY value
        // that sendToServlet put on this request.
        if (resp.isSuccess()) {
            long requestStartTimeMillis = req.extraData.getLong(TIME_KEY);
            // Example: sent at 1000 ms and handled at 2234 ms gives 1234 ms, 1.234 s, logged as
            // 1.23 sec.
            long durationMillis = System.currentTimeMillis() - requestStartTimeMillis;
            float durationSecond = ((float) durationMillis) / 1000f;
            QlinkAppUtil.Log.d(TAG, QlinkAppUtil.Log.USR, "[RES]cmd=" + resp.getServiceCmd() +
                    " app seq:" + resp.getAppSeq() + " during " +
                    durationFormat.format(durationSecond) + "sec.");
        }

        QlinkAppUtil.Log.d(TAG, QlinkAppUtil.Log.USR, "handleResponse: cmd[" + req.getServiceCmd() + "]");

        if (req.getServiceCmd().equals(MSF_REQ_NEARFIELD_USERLIST)) {
            handleGetUserListResponse(req, resp);
        } else if (req.getServiceCmd().equals(MSF_REQ_NEARFIELD_AIOJUDGE)) {
            handleAioJudgeResponse(req, resp);
        } else if (req.getServiceCmd().equals(MSF_REQ_NEARFIELD_EXIT)) {
            handleExitResponse(req, resp);
        } else {
            QlinkAppUtil.Log.d(TAG, QlinkAppUtil.Log.USR, "handleResponse: cmd[" + req.getServiceCmd() + "] is not implemented");
        }
    }

    /**
     * Returns null only for a null info; otherwise all five sub-messages are always attached, each
     * left without values where its source data is null, with a warning logged. info.netInfo is
     * dereferenced without a check, so it must be non-null.
     */
    private C2CType0x211_SubC2CType0x8.NearfieldInfo packNearfieldInfo(QlinkNbInfo info) {
        if (info == null) {
            QlinkAppUtil.Log.w(TAG, QlinkAppUtil.Log.USR, "packNearfieldInfo param=null");
            return null;
        }
        // lbsinfo
        C2CType0x211_SubC2CType0x8.LBSInfo lbsinfo = new C2CType0x211_SubC2CType0x8.LBSInfo();
        // The GPS message is attached even when it has no values, so the LBS info always has a
        // msg_gps entry.
        C2CType0x211_SubC2CType0x8.GPS gpsinfo = new C2CType0x211_SubC2CType0x8.GPS();
        if ((info.lbsInfo != null) && (info.lbsInfo.gps != null)) {
            gpsinfo.eType.set(info.lbsInfo.gps.iGpsType);
            gpsinfo.int32_lat.set(info.lbsInfo.gps.iGpsLat);
            gpsinfo.int32_lon.set(info.lbsInfo.gps.iGpsLon);
            gpsinfo.int32_alt.set(info.lbsInfo.gps.iGpsAlt);
        } else {
            QlinkAppUtil.Log.w(TAG, QlinkAppUtil.Log.USR, "packNearfieldInfo no gps info");
        }
        lbsinfo.msg_gps.set(gpsinfo);
        if ((info.lbsInfo != null) && (info.lbsInfo.wifis != null)) {
            // One repeated Wifi entry per scanned access point, in list order; an empty list adds
            // none and logs nothing.
            for (QlinkLbsInfo$wifi wifi : (List<QlinkLbsInfo$wifi>) info.lbsInfo.wifis) {
                C2CType0x211_SubC2CType0x8.Wifi msg_wifi = new C2CType0x211_SubC2CType0x8.Wifi();
                msg_wifi.int32_rssi.set(wifi.rssi);
                msg_wifi.uint64_mac.set(wifi.mac);
                lbsinfo.rpt_msg_wifis.add(msg_wifi);
            }
        } else {
            QlinkAppUtil.Log.w(TAG, QlinkAppUtil.Log.USR, "packNearfieldInfo no wifis");
        }

        if ((info.lbsInfo != null) && (info.lbsInfo.cells != null)) {
            // One repeated Cell entry per cell, copying id, area code, country and network codes
            // and signal strength.
            for (QlinkLbsInfo$cell cell : (List<QlinkLbsInfo$cell>) info.lbsInfo.cells) {
                C2CType0x211_SubC2CType0x8.Cell msg_cell = new C2CType0x211_SubC2CType0x8.Cell();
                msg_cell.int32_cellid.set(cell.cellId);
                msg_cell.int32_lac.set(cell.lac);
                msg_cell.int32_mcc.set(cell.mcc);
                msg_cell.int32_mnc.set(cell.mnc);
                msg_cell.int32_rssi.set(cell.rssi);
                lbsinfo.rpt_msg_cells.add(msg_cell);
            }
        } else {
            QlinkAppUtil.Log.w(TAG, QlinkAppUtil.Log.USR, "packNearfieldInfo no cells");
        }
        // connectype info
        C2CType0x211_SubC2CType0x8.ConnType conntype = new C2CType0x211_SubC2CType0x8.ConnType();
        conntype.type.set(info.netInfo.type);
        if (info.netInfo.description != null) {
            conntype.str_desription.set(info.netInfo.description);
        }

        // ipaddrinfo
        C2CType0x211_SubC2CType0x8.IPAddrInfo ipaddrinfo = new C2CType0x211_SubC2CType0x8.IPAddrInfo();

        // IP fields need both wifiInfo and its ipInfo; mask and gateway come from the same ipInfo.
        if ((info.netInfo.wifiInfo != null) && (info.netInfo.wifiInfo.ipInfo != null)) {
            ipaddrinfo.int32_ip.set(info.netInfo.wifiInfo.ipInfo.ip);
            ipaddrinfo.int32_mask.set(info.netInfo.wifiInfo.ipInfo.mask);
            ipaddrinfo.int32_gateway.set(info.netInfo.wifiInfo.ipInfo.gatewayIp);
        } else {
            QlinkAppUtil.Log.w(TAG, QlinkAppUtil.Log.USR, "packNearfieldInfo no ipaddrinfo");
        }
        // wifidetailinfo
        C2CType0x211_SubC2CType0x8.WifiDetailInfo wifidetailinfo = new C2CType0x211_SubC2CType0x8.WifiDetailInfo();
        // bool_self_establish is set whenever wifiInfo exists; mac and ssid are each set only when
        // non-null.
        if (info.netInfo.wifiInfo != null) {
            wifidetailinfo.bool_self_establish.set(info.netInfo.wifiInfo.selfCreateWifiAp);
            if (info.netInfo.wifiInfo.wifiMac != null) {
                wifidetailinfo.str_mac.set(info.netInfo.wifiInfo.wifiMac);
            } else {
                QlinkAppUtil.Log.w(TAG, QlinkAppUtil.Log.USR, "packNearfieldInfo no wifiMac");
            }
            if (info.netInfo.wifiInfo.ssid != null) {
                wifidetailinfo.str_ssid.set(info.netInfo.wifiInfo.ssid);
            } else {
                QlinkAppUtil.Log.w(TAG, QlinkAppUtil.Log.USR, "packNearfieldInfo no ssid");
            }
        } else {
            QlinkAppUtil.Log.w(TAG, QlinkAppUtil.Log.USR, "packNearfieldInfo no wifiinfo");
        }
        // wifiabi
        C2CType0x211_SubC2CType0x8.WifiAbility wisfiabi = new C2CType0x211_SubC2CType0x8.WifiAbility();
        // The ability flags come from info itself, not netInfo, so they are sent even without wifi
        // data.
        wisfiabi.bool_auto_connect_abi.set(info.autoLinkWifiAp);
        wisfiabi.bool_establish_abi.set(info.autoCreateWifiAp);

        C2CType0x211_SubC2CType0x8.NearfieldInfo qli = new C2CType0x211_SubC2CType0x8.NearfieldInfo();
        qli.msg_lbs_info.set(lbsinfo);
        qli.msg_conn_type.set(conntype);
        qli.msg_ip_info.set(ipaddrinfo);
        qli.msg_wifi_detail.set(wifidetailinfo);
        qli.msg_wifi_abi.set(wisfiabi);
        qli.setHasFlag(true);
        return qli;
    }


    /**
     * The head sequence comes from QlinkSignalMgr.getNewCmdSeq and is read back by getUserList to
     * return it. Nearfield info is left out when qlinkNbInfo is null, and the cookie is copied in
     * only when non-null.
     */
    private C2CType0x211_SubC2CType0x8.ReqGetList packGetListReq(
            QlinkNbInfo qlinkNbInfo, int sessionid, byte[] cookie /*in*/) {

        C2CType0x211_SubC2CType0x8.ReqGetList sReqGetList = new C2CType0x211_SubC2CType0x8.ReqGetList();
        C2CType0x211_SubC2CType0x8.BusiReqHead bReqHead = new C2CType0x211_SubC2CType0x8.BusiReqHead();
        int seq = QlinkSignalMgr.getNewCmdSeq();
        bReqHead.int32_seq.set(seq);
        bReqHead.int32_version.set(NEAR_FIELD_PROTOCOL_VERSION);
        if (packNearfieldInfo(qlinkNbInfo) != null) {
            sReqGetList.msg_nearfield_info.set(packNearfieldInfo(qlinkNbInfo));
        }
        sReqGetList.uint32_session_id.set(sessionid);
        if (cookie != null) {
            sReqGetList.bytes_cookie.set(ByteStringMicro.copyFrom(cookie));
        }

        sReqGetList.msg_head.set(bReqHead);
        sReqGetList.setHasFlag(true);
        return sReqGetList;
    }

    /**
     * Public, unlike the other pack methods. Builds the judge request from the target uin,
     * nearfield info when available, and a fresh head sequence.
     */
    public C2CType0x211_SubC2CType0x8.ReqAIOJudge packAioJudgeReq(
            QlinkNbInfo qlinkNbInfo/*in*/, long touin /*in*/) {
        C2CType0x211_SubC2CType0x8.ReqAIOJudge sReqAIOJudge = new C2CType0x211_SubC2CType0x8.ReqAIOJudge();
        C2CType0x211_SubC2CType0x8.BusiReqHead bReqHead = new C2CType0x211_SubC2CType0x8.BusiReqHead();
        bReqHead.int32_seq.set(QlinkSignalMgr.getNewCmdSeq());
        bReqHead.int32_version.set(NEAR_FIELD_PROTOCOL_VERSION);
        sReqAIOJudge.uint64_to_uin.set(touin);
        C2CType0x211_SubC2CType0x8.NearfieldInfo qli = packNearfieldInfo(qlinkNbInfo);
        if (qli != null) {
            sReqAIOJudge.msg_nearfield_info.set(qli);
        }
        sReqAIOJudge.msg_head.set(bReqHead);
        sReqAIOJudge.setHasFlag(true);

        return sReqAIOJudge;
    }

    /**
     * The cookie is included only when non-null. A head sequence is drawn here, but
     * aioNearbyAbilityReport returns 0 rather than this sequence.
     */
    private C2CType0x211_SubC2CType0x8.ReqReportNearFieldAbi packAioNearbyAbilityReportReq(
            QlinkNbInfo qlinkNbInfo/*in*/, long fromuin /*in*/, byte[] cookie/*in*/) {
        C2CType0x211_SubC2CType0x8.ReqReportNearFieldAbi sReq = new C2CType0x211_SubC2CType0x8.ReqReportNearFieldAbi();
        C2CType0x211_SubC2CType0x8.BusiReqHead bReqHead = new C2CType0x211_SubC2CType0x8.BusiReqHead();
        bReqHead.int32_seq.set(QlinkSignalMgr.getNewCmdSeq());
        bReqHead.int32_version.set(NEAR_FIELD_PROTOCOL_VERSION);
        sReq.uint64_from_uin.set(fromuin);
        C2CType0x211_SubC2CType0x8.NearfieldInfo qli = packNearfieldInfo(qlinkNbInfo);
        if (qli != null) {
            sReq.msg_nearfield_info.set(qli);
        }
        if (cookie != null) {
            // The first log prints the array reference, the second its byte values.
            QlinkAppUtil.Log.d(TAG, QlinkAppUtil.Log.USR, "packAIONearbyAbilityReportReq cookie[" + cookie + "]");
            QlinkAppUtil.Log.d(TAG, QlinkAppUtil.Log.USR, "packAIONearbyAbilityReportReq cookie" + java.util.Arrays.toString(cookie));
            sReq.bytes_cookie.set(ByteStringMicro.copyFrom(cookie));
        }

        sReq.msg_head.set(bReqHead);
        sReq.setHasFlag(true);
        return sReq;
    }

    /**
     * Carries the session id and nearfield info when available; its head sequence is not returned
     * to the caller.
     */
    private C2CType0x211_SubC2CType0x8.ReqExit packExitReq(int sessionid, QlinkNbInfo qlinkNbInfo) {
        C2CType0x211_SubC2CType0x8.ReqExit sReq = new C2CType0x211_SubC2CType0x8.ReqExit();
        C2CType0x211_SubC2CType0x8.BusiReqHead bReqHead = new C2CType0x211_SubC2CType0x8.BusiReqHead();
        bReqHead.int32_seq.set(QlinkSignalMgr.getNewCmdSeq());
        bReqHead.int32_version.set(NEAR_FIELD_PROTOCOL_VERSION);
        sReq.uint32_session_id.set(sessionid);
        C2CType0x211_SubC2CType0x8.NearfieldInfo qli = packNearfieldInfo(qlinkNbInfo);
        if (qli != null) {
            sReq.msg_nearfield_info.set(qli);
        }
        sReq.msg_head.set(bReqHead);
        sReq.setHasFlag(true);
        return sReq;
    }

    /**
     * chunks must be non-null, since the loop iterates it directly; each chunk becomes one
     * NearFieldFileInfo entry, in list order. Thumb md5 and url are copied only when non-null; the
     * other file fields are set unconditionally.
     */
    private C2CType0x211_SubC2CType0x8.MsgBody packSendFileMsgBody(QlinkSendNbyFileInfo qlinkSendNbyFileInfo) {
        C2CType0x211_SubC2CType0x8.MsgBody msgBody = new C2CType0x211_SubC2CType0x8.MsgBody();
        msgBody.msg_type.set(4);
        C2CType0x211_SubC2CType0x8.NearFieldFileSendReq msgSend = new C2CType0x211_SubC2CType0x8.NearFieldFileSendReq();
        msgSend.int32_ip.set(qlinkSendNbyFileInfo.timeout);
        msgSend.int32_udp_port.set(qlinkSendNbyFileInfo.port);
        msgSend.uint64_to_uin.set(qlinkSendNbyFileInfo.fileSize);
        if (qlinkSendNbyFileInfo.fileName != null) {
            msgSend.str_ssid.set(qlinkSendNbyFileInfo.fileName);
        }
        msgSend.int32_conn_wifiap_timeout.set(qlinkSendNbyFileInfo.flags);

        List<QlinkMessage$FileInfo> fList = qlinkSendNbyFileInfo.chunks;
        for (QlinkMessage$FileInfo f : fList) {
            C2CType0x211_SubC2CType0x8.NearFieldFileInfo nff = new C2CType0x211_SubC2CType0x8.NearFieldFileInfo();
            nff.int32_timeout.set(f.fileTimeout);
            nff.uint64_file_size.set(f.fileSize);
            nff.str_file_md5.set(f.fileMd5);
            nff.str_file_name.set(f.fileName);
            nff.uint64_session_id.set(f.fileSessionId);
            if (f.thumbMd5 != null) {
                nff.str_file_thumb_md5.set(f.thumbMd5);
            }

            if (f.thumbUrl != null) {
                nff.str_file_thumb_url.set(f.thumbUrl);
            }
            nff.str_file_url.set(f.url);
            nff.uint64_session_id.set(f.fileSessionId);
            msgSend.rpt_msg_file_list.add(nff);
        }
        msgBody.msg_ccnf_filesend_req.set(msgSend);
        msgBody.setHasFlag(true);
        return msgBody;
    }

    /**
     * The sender uin is parsed from the current uin string with Long.valueOf, which throws
     * NumberFormatException if that string is not a decimal number.
     */
    private C2CType0x211_SubC2CType0x8.MsgBody packFileStateSyncBody(long sessionid, int state, int errorcode) {
        C2CType0x211_SubC2CType0x8.MsgBody msgBody = new C2CType0x211_SubC2CType0x8.MsgBody();
        msgBody.msg_type.set(5);
        C2CType0x211_SubC2CType0x8.NearFieldFileStateSync st = new C2CType0x211_SubC2CType0x8.NearFieldFileStateSync();
        st.uint64_session_id.set(sessionid);
        st.eType.set(state);
        st.uint64_from_uin.set(Long.valueOf(appInterface.getCurrentUin()));
        st.int32_error_code.set(errorcode);
        msgBody.msg_ccnf_filestate_sync.set(st);
        msgBody.setHasFlag(true);
        return msgBody;
    }

    /**
     * Removes the Reply first; a response whose id is missing or already consumed is dropped with
     * an error log and no callback. Every other path, transport failure included, ends in exactly
     * one onFileListReply call.
     */
    private void handleGetUserListResponse(ToServiceMsg req, FromServiceMsg resp) {
        QlinkSignalMgrListener.Reply callback = null;
        // The id is present only when a Reply was given at send time; getLong's long autoboxes to
        // a Long equal to the key createToServiceMsg stored.
        if (req.extraData.containsKey(SEQ_KEY)) {
            long pendingSeqId = req.extraData.getLong(SEQ_KEY);
            synchronized (pendingReplies) {
                callback = (QlinkSignalMgrListener.Reply) pendingReplies.remove(pendingSeqId);
            }
        }
        if (callback == null) {
            QlinkAppUtil.Log.e(TAG, QlinkAppUtil.Log.USR, "handleGetUsrlistResponse. not find callback");
            return;
        }

        // Starts from the sequence recorded at send time; a seq in the response head overrides it.
        int reqSeq = 0;
        if (req.extraData.containsKey("REQSEQ")) {
            reqSeq = req.extraData.getInt("REQSEQ");
        }
        String errmsg = null;
        int sessionid = 0;
        int update_interval = 0;
        byte[] cookie = null;
        boolean bSuccess;
        List<QlinkUsrProfileEx> listUser = null;

        // Result codes 1002 and 1013 are logged as timeouts and any code other than 1000 as a
        // failure; both give bSuccess false with null list, zero session and null cookie.
        if (resp.getResultCode() == 1002 || resp.getResultCode() == 1013) {
            QlinkAppUtil.Log.d(TAG, QlinkAppUtil.Log.USR, "handleGetUsrlistResponse: resp is timeout[" + resp.getResultCode() + "]");
            bSuccess = false;
        } else if (resp.getResultCode() != 1000) {
            QlinkAppUtil.Log.d(TAG, QlinkAppUtil.Log.USR, "handleGetUsrlistResponse: resp is failed[" + resp.getResultCode() + "]");
            bSuccess = false;
        } else {
            // Labeled block: break parse leaves with bSuccess already false, and Java's
            // definite-assignment rule requires every path to set bSuccess before the callback
            // uses it.
            parse:
            {
                // Strips the 4-byte length prefix before parsing; buffers shorter than 4 bytes are
                // left as they are.
                unwrapWupBuffer(resp);
                byte[] respbody = resp.getWupBuffer();

                C2CType0x211_SubC2CType0x8.RespGetList sRespGetList = new C2CType0x211_SubC2CType0x8.RespGetList();
                try {
                    sRespGetList.mergeFrom(respbody);
                } catch (InvalidProtocolBufferMicroException e) {
                    e.printStackTrace();
                    bSuccess = false;
                    break parse;
                }

                if (sRespGetList.msg_head.has()) {
                    C2CType0x211_SubC2CType0x8.BusiRespHead bRespHead = sRespGetList.msg_head.get();
                    if (bRespHead.int32_seq.has()) {
                        reqSeq = bRespHead.int32_seq.get();
                    }
                    if (bRespHead.int32_reply_code.has()) {
                        int retCode = bRespHead.int32_reply_code.get();
                        // A nonzero reply code ends parsing as a failure before str_result is
                        // read, so errmsg stays null in that case.
                        if (retCode != 0) {
                            QlinkAppUtil.Log.w(TAG, QlinkAppUtil.Log.USR, "handleGetUsrlistResponse: resp retCode[" + retCode + "]");
                            bSuccess = false;
                            break parse;
                        }
                    }
                    if (bRespHead.str_result.has()) {
                        errmsg = bRespHead.str_result.get();
                        QlinkAppUtil.Log.d(TAG, QlinkAppUtil.Log.USR, "handleGetUsrlistResponse: resp result[" + errmsg + "]");
                    }
                }

                // user list parse
                if (sRespGetList.rpt_msg_user_list.size() > 0) {
                    // Reached only with at least one user; with none, listUser stays null rather
                    // than an empty list.
                    listUser = new ArrayList<QlinkUsrProfileEx>(sRespGetList.rpt_msg_user_list.size());
                    List<C2CType0x211_SubC2CType0x8.UserProfile> list_userProfile = sRespGetList.rpt_msg_user_list.get();

                    for (C2CType0x211_SubC2CType0x8.UserProfile userProfile : list_userProfile) {
                        listUser.add(parseUserProfile(userProfile));
                    }
                }
                // sessionid, update_interval and cookie keep 0, 0 and null when the response omits
                // them.
                if (sRespGetList.uint32_session_id.has()) {
                    sessionid = sRespGetList.uint32_session_id.get();
                }

                if (sRespGetList.int32_update_interval.has()) {
                    update_interval = sRespGetList.int32_update_interval.get();
                }

                if (sRespGetList.bytes_cookie.has()) {
                    cookie = sRespGetList.bytes_cookie.get().toByteArray();
                }
                // Set only after every field has been read.
                bSuccess = true;
            }
        }
        QlinkAppUtil.Log.d(TAG, QlinkAppUtil.Log.USR, "handleGetUsrlistResponse: sessionid[" + sessionid + "], bSuccess[" + bSuccess + "]");
        callback.onFileListReply(bSuccess, errmsg, listUser, sessionid, update_interval, cookie, reqSeq);
    }

    /** A user of the server's list: profile, and judge type, ssid and idle timeout. */
    static QlinkUsrProfileEx parseUserProfile(C2CType0x211_SubC2CType0x8.UserProfile userProfile) {
        // Builds the basic profile from nick, sex, age, face id and the talk signature bytes; two
        // other constructor arguments are passed as null.
        String alias = userProfile.str_nick.get();
        int age = userProfile.int32_age.get();
        int gender = userProfile.int32_sex.get();

        int iconId = userProfile.int32_face_id.get();

        byte[] pkg_seq_sig = userProfile.bytes_tmp_talk_sig.get().toByteArray();

        QlinkUsrProfile qlinkUsrProfile = new QlinkUsrProfile(alias, gender, age, null, iconId, pkg_seq_sig, null);

        C2CType0x211_SubC2CType0x8.JudgeResult judge_res = userProfile.msg_result.get();
        int eType = judge_res.type.get();
        String ssid = judge_res.str_ssid.get();

        // Defaults to 90 when the judge result carries no idle timeout.
        int timeout = 90;
        if (judge_res.int32_idle_timeout.has()) {
            timeout = judge_res.int32_idle_timeout.get();
        }
        // The numeric uin becomes its decimal string, e.g. 10001 gives "10001".
        QlinkUsrProfileEx u = new QlinkUsrProfileEx(
                String.valueOf(userProfile.uint64_uin.get()), eType, ssid, timeout, qlinkUsrProfile);
        return u;
    }

    /**
     * Like the user-list handler, drops the response when no Reply is found. touin comes from the
     * request extras, so it is reported even when the response fails.
     */
    private void handleAioJudgeResponse(ToServiceMsg req, FromServiceMsg resp) {
        QlinkSignalMgrListener.Reply callback = null;
        if (req.extraData.containsKey(SEQ_KEY)) {
            long pendingSeqId = req.extraData.getLong(SEQ_KEY);
            synchronized (pendingReplies) {
                callback = (QlinkSignalMgrListener.Reply) pendingReplies.remove(pendingSeqId);
            }
        }
        if (callback == null) {
            QLog.e(TAG, 1, "handleAioJudgeResponse. not find callback");
            return;
        }

        int reqSeq = 0;
        String touin = null;
        if (req.extraData.containsKey("TOUIN")) {
            touin = String.valueOf(req.extraData.getLong("TOUIN"));
        }
        int timeout = 0;
        if (req.extraData.containsKey("REQSEQ")) {
            reqSeq = req.extraData.getInt("REQSEQ");
        }
        String ssid = null;
        String tips = null;
        int idle_timeout = 0;
        // Starts as UNSUPPOR_NB and keeps that value for non-timeout failures, parse errors and
        // unknown types; only the timeout codes set JUDGE_TIME_OUT.
        int judge_res = QlinkConstants.JudgeResult.UNSUPPOR_NB;
        boolean bSuccess;

        if (resp.getResultCode() == 1002 || resp.getResultCode() == 1013) {
            QlinkAppUtil.Log.d(TAG, QlinkAppUtil.Log.USR, "handleAioJudgeResponse: resp is timeout[" + resp.getResultCode() + "]");
            bSuccess = false;
            judge_res = QlinkConstants.JudgeResult.JUDGE_TIME_OUT;

        } else if (resp.getResultCode() != 1000) {
            QlinkAppUtil.Log.d(TAG, QlinkAppUtil.Log.USR, "handleAioJudgeResponse: resp is failed[" + resp.getResultCode() + "]");
            bSuccess = false;
        } else {
            parse:
            {
                unwrapWupBuffer(resp);
                byte[] respbody = resp.getWupBuffer();

                C2CType0x211_SubC2CType0x8.RespAIOJudge sRespAIOJudge = new C2CType0x211_SubC2CType0x8.RespAIOJudge();
                try {
                    sRespAIOJudge.mergeFrom(respbody);
                } catch (InvalidProtocolBufferMicroException e) {
                    e.printStackTrace();
                    bSuccess = false;
                    break parse;
                }

                if (sRespAIOJudge.msg_head.has()) {
                    C2CType0x211_SubC2CType0x8.BusiRespHead bRespHead = sRespAIOJudge.msg_head.get();

                    if (bRespHead.int32_seq.has()) {
                        reqSeq = bRespHead.int32_seq.get();
                    }

                    if (bRespHead.int32_reply_code.has()) {
                        int retCode = bRespHead.int32_reply_code.get();
                        // A nonzero reply code is only logged here; parsing continues and bSuccess
                        // still ends true.
                        if (retCode != 0) {
                            // get retCode & errmsg
                            String errmsg = bRespHead.str_result.get();
                            QlinkAppUtil.Log.w(TAG, QlinkAppUtil.Log.USR, "handleAioJudgeResponse: retcode[" + retCode + "], errMsg[" + errmsg + "]");
                        }
                    }
                }

                C2CType0x211_SubC2CType0x8.JudgeResult judgeResult = sRespAIOJudge.msg_result.get();

                int res = judgeResult.type.get();
                // Maps the wire type to a constant, e.g. 2 gives CONNECT_WIFIAP, 5
                // UNSUPORT_VERSION and 6 UNSUPORT_PEER_OFFLINE; any value outside 0 to 6 keeps
                // UNSUPPOR_NB and logs a warning.
                switch (res) {
                    case 0:
                        judge_res = QlinkConstants.JudgeResult.SAME_NET;
                        break;
                    case 1:
                        judge_res = QlinkConstants.JudgeResult.CREATE_WIFIAP;
                        break;
                    case 2:
                        judge_res = QlinkConstants.JudgeResult.CONNECT_WIFIAP;
                        break;
                    case 3:
                        judge_res = QlinkConstants.JudgeResult.UNSUPORT_NET;
                        break;
                    case 4:
                        judge_res = QlinkConstants.JudgeResult.UNDECIDED;
                        break;
                    case 6:
                        judge_res = QlinkConstants.JudgeResult.UNSUPORT_PEER_OFFLINE;
                        break;
                    case 5:
                        judge_res = QlinkConstants.JudgeResult.UNSUPORT_VERSION;
                        break;
                    default:
                        QlinkAppUtil.Log.w(TAG, QlinkAppUtil.Log.USR, "handleAioJudgeResponse: judge result[" + judgeResult.type.get() + "is not implemented");
                        break;
                }
                // These judge fields are read without has() checks, unlike the head fields above.
                ssid = judgeResult.str_ssid.get();
                tips = judgeResult.str_tips.get();
                idle_timeout = judgeResult.int32_idle_timeout.get();

                // timeout is the response-level value, separate from the judge's idle_timeout;
                // both go to onConnectReply.
                timeout = sRespAIOJudge.uint32_timeout.get();

                bSuccess = true;
            }
        }

        QlinkAppUtil.Log.d(TAG, QlinkAppUtil.Log.USR, "handleAioJudgeResponse: bSuccess[" + bSuccess + "], toUin[" + touin + "], result[" + judge_res + "], ssid[" + ssid + "]");
        callback.onConnectReply(bSuccess, touin, judge_res, ssid, idle_timeout, timeout, tips, reqSeq);
    }

    /**
     * Removes the pending Reply, then only logs the outcome. A nonzero reply code is logged but
     * still counts as success; only timeout, failure codes or a parse error give false.
     */
    private void handleExitResponse(ToServiceMsg req, FromServiceMsg resp) {
        QlinkSignalMgrListener.Reply callback = null;
        if (req.extraData.containsKey(SEQ_KEY)) {
            long pendingSeqId = req.extraData.getLong(SEQ_KEY);
            synchronized (pendingReplies) {
                callback = (QlinkSignalMgrListener.Reply) pendingReplies.remove(pendingSeqId);
            }
        }
        boolean bSuccess;

        if (resp.getResultCode() == 1002 || resp.getResultCode() == 1013) {
            QlinkAppUtil.Log.d(TAG, QlinkAppUtil.Log.USR, "handleExitResponse: resp is timeout[" + resp.getResultCode() + "]");
            bSuccess = false;
        } else if (resp.getResultCode() != 1000) {
            QlinkAppUtil.Log.d(TAG, QlinkAppUtil.Log.USR, "handleExitResponse: resp is failed[" + resp.getResultCode() + "]");
            bSuccess = false;
        } else {
            parse:
            {
                unwrapWupBuffer(resp);
                byte[] respbody = resp.getWupBuffer();

                C2CType0x211_SubC2CType0x8.RespExit sResp = new C2CType0x211_SubC2CType0x8.RespExit();
                try {
                    sResp.mergeFrom(respbody);
                } catch (InvalidProtocolBufferMicroException e) {
                    e.printStackTrace();
                    bSuccess = false;
                    break parse;
                }

                if (sResp.msg_head.has()) {
                    C2CType0x211_SubC2CType0x8.BusiRespHead bRespHead = sResp.msg_head.get();

                    if (bRespHead.int32_reply_code.has()) {
                        int retcode = bRespHead.int32_reply_code.get();
                        if (retcode != 0) {
                            String errmsg = bRespHead.str_result.get();
                            QlinkAppUtil.Log.e(TAG, QlinkAppUtil.Log.USR, "handleExitResponse. retcode[" + retcode + "], errmsg:" + errmsg);
                        }
                    }
                }
                bSuccess = true;
            }
        }
        QlinkAppUtil.Log.d(TAG, QlinkAppUtil.Log.USR, "handleExitResponse: bSuccess[" + bSuccess + "]");
    }

    /**
     * Every request goes to the fixed service name shown, under the current uin.
     */
    private ToServiceMsg newToServiceMsg(String cmd) {
        return new ToServiceMsg("mobileqq.service", appInterface.getCurrentUin(), cmd);
    }

    /**
     * With a Reply, hands out the next local id under the map lock. For example, with nextReplySeq
     * at 7, cb is stored under 7, 7 goes into the extras and the counter moves to 8. Without one,
     * the message is marked as needing no callback. These ids are separate from the head sequences
     * from QlinkSignalMgr.
     */
    private ToServiceMsg createToServiceMsg(String cmd, QlinkSignalMgrListener.Reply cb) {
        ToServiceMsg msg = newToServiceMsg(cmd);
        if (cb != null) {
            long obseq;
            synchronized (pendingReplies) {
                obseq = nextReplySeq;
                pendingReplies.put(nextReplySeq, cb);
                msg.extraData.putLong(SEQ_KEY, nextReplySeq++);
            }
            QLog.i(TAG, 1, "createToServiceMsg, add.obseq=" + obseq + ".cmd=" + cmd);
        } else {
            msg.setNeedCallback(false);
            QLog.e(TAG, 1, "createToServiceMsg. QlinkSignalMgrListener.Reply=null.cmd=" + cmd);
        }
        return msg;
    }

    // Prefixes the body with its total length (4-byte header included)
    private void wrapWupBuffer(ToServiceMsg rsp) {
        // Example: a 10-byte body becomes a 14-byte array whose first 4 bytes hold 14, written by
        // PkgTools.DWord2Byte; a null buffer is left unchanged.
        if (rsp.getWupBuffer() != null) {
            long bodySize = rsp.getWupBuffer().length;
            byte[] allData = new byte[(int) (4 + bodySize)];
            PkgTools.DWord2Byte(allData, 0, 4 + bodySize);
            PkgTools.copyData(allData, 4, rsp.getWupBuffer(), (int) (bodySize));
            rsp.putWupBuffer(allData);
        }
    }

    // Strips the 4-byte length header
    private void unwrapWupBuffer(FromServiceMsg rsp) {
        // Example: 14 bytes in leaves the 10 bytes after the header; null buffers and ones shorter
        // than 4 bytes stay unchanged, and the header value itself is not checked.
        if (rsp.getWupBuffer() != null) {
            int bodySize = rsp.getWupBuffer().length - 4;

            if (bodySize >= 0) {
                byte[] newBody = new byte[bodySize];
                PkgTools.copyData(newBody, 0, rsp.getWupBuffer(), 4, bodySize);
                rsp.putWupBuffer(newBody);
            }
        }
    }

    /**
     * All request methods pass true, so every servlet-bound body gets the length prefix before it
     * is placed in the intent.
     */
    private void sendToServlet(ToServiceMsg req, boolean bNeedWrap) {
        if (bNeedWrap) {
            wrapWupBuffer(req);
        }
        // The message travels in the intent under the key ToServiceMsg, the class's simple name.
        NewIntent intent = new NewIntent(appInterface.getApplication(), QlinkMSFServlet.class);
        intent.putExtra(ToServiceMsg.class.getSimpleName(), req);
        appInterface.startServlet(intent);

        // The send time is stored on the request after startServlet; handleResponse reads it back
        // from this same object to log the round trip.
        long currSendTime = System.currentTimeMillis();
        req.extraData.putLong(TIME_KEY, currSendTime);
    }
}
