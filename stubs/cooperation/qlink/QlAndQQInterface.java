// Host stand-in: the calls between the host (QQ) and the plug-in (Ql).
package cooperation.qlink;

public interface QlAndQQInterface {
    /** What the host asks of the plug-in. */
    interface QQ2Ql {
        boolean onQQSendFileMsgs(String selfUin, QLAndQQStructDef.QQ2QlSendFileInfos infos);

        boolean onQQRecvFileMsg(String selfUin, QLAndQQStructDef.QQ2QlRecvFileInfo info);

        boolean onQQExitLocalFileBrowser();

        boolean updateUnrecvFileMsg(String uin, boolean refuse);

        boolean onQQSendMsgRecord(long qcallIndex, QLAndQQStructDef.QQ2QlMsgRecord record);

        boolean onQQCancelTrans(String from, long type, String jsonContent);

        boolean onQQIsNewMsg(long qcallIndex, boolean isNew, QLAndQQStructDef.QQ2QlNeedDataOfMsg needData);

        boolean onQQDiscardSendMsg(long qcallIndex);

        boolean onQQPushMsg(long qcallIndex, int type, long llData, long llPackageId, long llVer, byte[] cDataVer, byte[] dTask);

        boolean onQQPushNotifyList(byte[] data);

        boolean onQQSendFileMsgRsp(boolean isSuccess, int unrecvFlags);
    }

    /** What the plug-in tells the host. */
    interface Ql2QQ {
    }
}
