package com.tencent.qlink.core.signalmgr;

import com.tencent.qlink.data.QlinkContactUpdateInfo;
import com.tencent.qlink.data.QlinkUsrProfileEx;

import java.util.List;

/**
 * Callback holder with no abstract methods; every handler is an empty default, so a subclass
 * overrides only the events it cares about and ignores the rest.
 */
public class QlinkSignalMgrListener {

    // 通用推送接口返回回调
    public static class MsgReceiver {

        /**
         * Empty default; from and type are passed through as ints and this class attaches no
         * meaning to them.
         */
        public void onStatus(int from, int type) {
        }

        /**
         * 本地用户头像更新
         *
         * @param from
         * @param type
         * @param profileImage
         */
        public void onUserProfileChanged(int from, int type, QlinkUsrProfileEx profileImage) {
        }

        /**
         * 本地用户头像返回
         *
         * @param from
         * @param type
         * @param profileImage
         */
        public void onUserProfile(int from, int type, QlinkUsrProfileEx profileImage) {
        }


        /**
         * 收到服务器推送过来的消息，可能是在线状态消息，或者是离线时缓存消息
         *
         * @param aioId
         * @param msg
         * @param offLineMsg
         * @param sendTime
         * @param extendData
         */
        public void onMessageReceived(String aioId, String msg, boolean offLineMsg, long sendTime, byte[] extendData) {
        }

        /**
         * 联系人列表更新
         *
         * @param info
         * @param lastSeq
         */
        public void onContactUpdate(QlinkContactUpdateInfo info, long lastSeq) {
        }

        /**
         * 额外版本判断发出的效果
         *
         * @param webSocketUrl
         * @param judgeResult one of QlinkConstants.JudgeResult's values
         * @param ssidName
         */
        public void onJudgeResult(String webSocketUrl, int judgeResult, String ssidName) {
        }

    }

    /**
     * 各种业务发送后应答处理
     */
    public static class Reply {

        /**
         * 从联系人列表选择随手拍、记账关闭应答
         *
         * @param aioId
         * @param result
         */
        public void onResult(int aioId, int result) {
        }

        /**
         * 本地用户头像返回
         *
         * @param from
         * @param type
         * @param profileImage
         */
        public void onProfile(int from, int type, QlinkUsrProfileEx profileImage) {
        }


        /**
         * 本地用户头像变更返回
         *
         * @param from
         * @param type
         * @param profileImage
         */
        public void onProfileChanged(int from, int type, QlinkUsrProfileEx profileImage) {
        }

        /**
         * @param success
         * @param targetUrl
         * @param fileInfoList
         * @param sessionId
         * @param status
         */
        public void onFileListReply(boolean success, String targetUrl, List fileInfoList, int sessionId, int status, byte[] extInfo, int pushType) {

        }

        /**
         * Reply to a connect request. Overriding is optional, so an unhandled reply is silently
         * dropped.
         */
        public void onConnectReply(boolean success, String webUrl, int flowType, String uuid, int sessionID, int status, String ssid, int port) {

        }


        /**
         * Only success or failure is reported here, with nothing identifying which send it
         * answers.
         */
        public void onSent(boolean success) {

        }

    }

}
