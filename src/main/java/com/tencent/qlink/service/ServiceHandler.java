/*
 * Handles commands delivered through ServiceCmdDispatcher. Each public method is bound by its
 * @ServiceCmd string, unpacks named values from the Bundle inside a SendMsg and passes them to the
 * engine of QlinkAppInterface.APP. Every method ignores a null message or one without a bundle.
 * Missing keys are not checked: Bundle getters give null for strings, arrays and serializables, 0
 * for numbers and false for booleans, and those values are forwarded as they are. A serializable
 * of the wrong class throws ClassCastException, which the dispatcher catches and prints.
 */
package com.tencent.qlink.service;

import android.os.Bundle;

import com.tencent.qlink.app.QlinkAppInterface;
import com.tencent.qlink.util.QlinkAppUtil$Log;

import cooperation.qlink.QLAndQQStructDef;
import cooperation.qlink.SendMsg;

public class ServiceHandler {

    private static final String TAG = "QlinkServiceHandler";

    /**
     * Reads the uin and a QQ2QlSendFileInfo under "param.sendfilefileinfo" and hands both to
     * onQQSendFileMsg; the sender must use these exact keys.
     */
    @ServiceCmd(cmd = "cmd.sendfilemsg")
    public void sendFileMsg(SendMsg sendMsg) {
        QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "handlerSendFileMsg");
        if ((sendMsg != null) && (sendMsg.bundle != null)) {
            Bundle b = sendMsg.bundle;
            String uin = b.getString("param.uin");
            QLAndQQStructDef.QQ2QlSendFileInfo fileInfo = (QLAndQQStructDef.QQ2QlSendFileInfo)b.getSerializable("param.sendfilefileinfo");

            QlinkAppInterface.APP.getEngine().onQQSendFileMsg(uin, fileInfo);
        }
    }

    /**
     * No bundle value is read, yet a message with a null bundle is still dropped before
     * onQQExitLocalFileBrowser is called.
     */
    @ServiceCmd(cmd = "cmd.exitfilebrowser")
    public void exitFileBrowser(SendMsg sendMsg) {
        QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "handleExitQlinkLocalFileBrowser");
        if ((sendMsg != null) && (sendMsg.bundle != null)) {
            QlinkAppInterface.APP.getEngine().onQQExitLocalFileBrowser();
        }
    }

    /**
     * Plural counterpart of sendFileMsg: the key is "param.sendfilefileinfos" and the value must
     * be a QQ2QlSendFileInfos, passed with the uin to onQQSendFileMsgs.
     */
    @ServiceCmd(cmd = "cmd.sendfilemsgs")
    public void sendFileMsgs(SendMsg sendMsg) {
        QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "handleSendFileMsgs");
        if ((sendMsg != null) && (sendMsg.bundle != null)) {
            Bundle b = sendMsg.bundle;
            String uin = b.getString("param.uin");
            QLAndQQStructDef.QQ2QlSendFileInfos fileInfos = (QLAndQQStructDef.QQ2QlSendFileInfos)b.getSerializable("param.sendfilefileinfos");
            QlinkAppInterface.APP.getEngine().onQQSendFileMsgs(uin, fileInfos);
        }
    }

    /**
     * Reads the receive details under "param.recvfilefilenbyinfo", a key distinct from the send
     * keys, and passes them with the uin to onQQRecvFileMsg.
     */
    @ServiceCmd(cmd = "cmd.recvfilemsg")
    public void recvFileMsg(SendMsg sendMsg) {
        QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "handleRecviceFileMsg");
        if ((sendMsg != null) && (sendMsg.bundle != null)) {
            Bundle b = sendMsg.bundle;
            String uin = b.getString("param.uin");
            QLAndQQStructDef.QQ2QlRecvFileInfo recvFileInfo = (QLAndQQStructDef.QQ2QlRecvFileInfo)b.getSerializable("param.recvfilefilenbyinfo");
            QlinkAppInterface.APP.getEngine().onQQRecvFileMsg(uin, recvFileInfo);
        }
    }

    /**
     * onPushMsg
     * @param sendMsg
     */
    @ServiceCmd(cmd = "cmd.onpushmsg")
    public void onPushMsg(SendMsg sendMsg) {
        QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "handleOnPushMsg");
        if ((sendMsg != null) && (sendMsg.bundle != null)) {
            // These seven values use upper-case keys, unlike the "param." keys of other commands.
            // MSGSEQ is read as int while the other numbers are long, so a sequence stored with
            // putLong would read as 0. Absent arrays reach onQQPushMsg as null.
            Bundle b = sendMsg.bundle;
            long iFromUin = b.getLong("FROMUIN");
            int iMsgSeq = b.getInt("MSGSEQ");
            long iMsgUid = b.getLong("MSGUID");
            long iMsgTime = b.getLong("MSGTIME");
            long iRecvMsgTime = b.getLong("RECVMSGTIME");
            byte[] bufC2cTmpMsgHead = b.getByteArray("C2CTMPMSGHEAD");
            byte[] bufMsgBody = b.getByteArray("MSGBODY");
            QlinkAppInterface.APP.getEngine().onQQPushMsg(iFromUin, iMsgSeq, iMsgUid, iMsgTime, iRecvMsgTime, bufC2cTmpMsgHead, bufMsgBody);
        }
    }

    /**
     * onPushNotifyList
     * @param sendMsg
     */
    @ServiceCmd(cmd = "cmd.onpushnotifylistmsg")
    public void onPushNotifyListMsg(SendMsg sendMsg) {
        QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "handleOnPushNotifyListMsg");
        if ((sendMsg != null) && (sendMsg.bundle != null)) {
            // Passes the raw bytes under "NotifyList" on unparsed; a missing key forwards null.
            Bundle b = sendMsg.bundle;
            byte[] bufNotifyList = b.getByteArray("NotifyList");
            QlinkAppInterface.APP.getEngine().onQQPushNotifyList(bufNotifyList);
        }
    }

    /**
     * sendContactHead
     * @param sendMsg
     */
    @ServiceCmd(cmd = "cmd.sendcontacthead")
    public void sendContactHead(SendMsg sendMsg) {
        QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "handleSendContactHeadMsg");
        if ((sendMsg != null) && (sendMsg.bundle != null)) {
            // Either string may be null when its key is absent, and sendContactHead receives both
            // unchanged.
            Bundle b = sendMsg.bundle;
            String uin = b.getString("param.uin");
            String headPath = b.getString("param.headpath");
            QlinkAppInterface.APP.getEngine().sendContactHead(uin, headPath);
        }
    }

    /**
     * handleRecvUnrecvFileMessageMsg
     * @param sendMsg
     */
    @ServiceCmd(cmd = "cmd.recvunrecvfilemsg")
    public void recvUnrecvFileMsg(SendMsg sendMsg) {
        QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "handleRecvUnrecvFileMessageMsg");
        if ((sendMsg != null) && (sendMsg.bundle != null)) {
            Bundle b = sendMsg.bundle;
            String uin = b.getString("param.uin");
            // A missing "param.refusemsg" reads as false and is forwarded as false; boxing into
            // Boolean does not change the value.
            Boolean refuseMsg = Boolean.valueOf(b.getBoolean("param.refusemsg"));
            QlinkAppInterface.APP.getEngine().updateUnrecvFileMsg(uin, refuseMsg.booleanValue());
        }
    }

    /**
     * sendFileMsgRsp
     * @param sendMsg
     */
    @ServiceCmd(cmd = "cmd.sendfilemsgsrsp")
    public void sendFileMsgRsp(SendMsg sendMsg) {
        QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "handleSendFileMsgRsp");
        if ((sendMsg != null) && (sendMsg.bundle != null)) {
            Bundle b = sendMsg.bundle;
            // Result and Cookie use capitalised keys; a missing Result reads as false and a
            // missing Cookie as 0, and both are forwarded to onQQSendFileMsgRsp.
            boolean iResult = b.getBoolean("Result");
            int iCookie = b.getInt("Cookie");
            QlinkAppInterface.APP.getEngine().onQQSendFileMsgRsp(iResult, iCookie);
        }
    }

    /**
     * The session id is read with getLong, which does not widen other types, so an id stored as
     * int would read as 0. The record comes from "param.msgrecord".
     */
    @ServiceCmd(cmd = "cmd.sendmsgrecord")
    public void sendMsgRecord(SendMsg sendMsg) {
        QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "handleRecvUnrecvFileMessageMsg");
        if ((sendMsg != null) && (sendMsg.bundle != null)) {
            Bundle b = sendMsg.bundle;
            long sessionid = b.getLong("param.sessionid");
            QLAndQQStructDef.QQ2QlMsgRecord msgRecord = (QLAndQQStructDef.QQ2QlMsgRecord)b.getSerializable("param.msgrecord");
            QlinkAppInterface.APP.getEngine().onQQSendMsgRecord(sessionid, msgRecord);
        }
    }

    /**
     * The argument order differs from the read order: onQQCancelTrans takes uin first, then the
     * session id, then the MD5 string.
     */
    @ServiceCmd(cmd = "cmd.canceltans")
    public void cancelTrans(SendMsg sendMsg) {
        QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "handleCancelTransMsg");
        if ((sendMsg != null) && (sendMsg.bundle != null)) {
            Bundle b = sendMsg.bundle;
            long sessionId = b.getLong("param.sessionid");
            String fileMD5 = b.getString("param.filemd5");
            String uin = b.getString("param.uin");
            QlinkAppInterface.APP.getEngine().onQQCancelTrans(uin, sessionId, fileMD5);
        }
    }

    /**
     * Logs the session id and flag before forwarding, so each decision passed to onQQIsNewMsg can
     * be traced; needData is null when its key is absent.
     */
    @ServiceCmd(cmd = "cmd.isnewmsg")
    public void isNewMsg(SendMsg sendMsg) {
        QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "handleIsNewMsg");
        if ((sendMsg != null) && (sendMsg.bundle != null)) {
            Bundle b = sendMsg.bundle;

            long sessonid = b.getLong("param.sessionid");
            boolean isNewMsg = b.getBoolean("param.isnewmsg");
            QLAndQQStructDef.QQ2QlNeedDataOfMsg needData = (QLAndQQStructDef.QQ2QlNeedDataOfMsg)b.getSerializable("param.newmsgneeddata");
            QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "handleIsNewMsg, sessionid[" + sessonid + "], isNew[" + isNewMsg + "]");
            QlinkAppInterface.APP.getEngine().onQQIsNewMsg(sessonid, isNewMsg, needData);
        }
    }

    /**
     * Only the session id is read; if absent it reads as 0, and onQQDiscardSendMsg is still called
     * with 0.
     */
    @ServiceCmd(cmd = "cmd.discardsendmsg")
    public void discardSendMsg(SendMsg sendMsg) {
        QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "handleDiscardSendMsgOnWaitToolong");
        if ((sendMsg != null) && (sendMsg.bundle != null)) {
            Bundle b = sendMsg.bundle;

            long sessonid = b.getLong("param.sessionid");
            QlinkAppUtil$Log.i(TAG, QlinkAppUtil$Log.USR, "handleDiscardSendMsgOnWaitToolong, sessionid[" + sessonid + "]");
            QlinkAppInterface.APP.getEngine().onQQDiscardSendMsg(sessonid);
        }
    }

}
