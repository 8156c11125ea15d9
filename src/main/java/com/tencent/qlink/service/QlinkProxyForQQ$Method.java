/*
 * Lists the integer command codes 1 to 13, each named with the Ql2QQ prefix and an action. The
 * values are distinct but not in declaration order, so code must refer to them by constant name
 * rather than position. A new code needs a value not already taken here.
 */
package com.tencent.qlink.service;

public class QlinkProxyForQQ$Method{
    /**
     * 告诉QQ普通消息通知到达
     */
    public static final int Ql2QQRecvFileMessage = 2;

    /**
     * 更新联系人头像
     */
    public static final int Ql2QQGetContactHeadOf = 1;

    /**
     * 更新传输进度
     */
    public static final int Ql2QQSetFileTransProgressUpdated = 4;

    /**
     * 更新传输状态
     */
    public static final int Ql2QQSetFileTransStatusUpdated = 3;

    /**
     * 传输完成
     */
    public static final int Ql2QQSetFileTransCompleted = 5;

    /**
     * 发送文件
     */
    public static final int Ql2QQSendFileMsg= 6;

    /**
     * 查询聊天记录
     */
    public static final int Ql2QQQueryMsgRecord = 7;

    /**
     * 查询传输文件结果/或者停止回调
     */
    public static final int Ql2QQSetSendFileResult = 8;

    /**
     * 查询是否有新消息
     */
    public static final int Ql2QQIsNewMsg = 9;

    /**
     * 文件传输状态同步
     */
    public static final int Ql2QQSendFileStateSync = 10;

    public static final int Ql2QQReportNbInfo = 11;

    public static final int Ql2QQSetTempSessionSign = 12;

    public static final int Ql2QQSetContactRalateException= 13;
}
