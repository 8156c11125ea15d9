package com.tencent.qlink.core.messagemgr;

/**
 * How a file is received: recvType 1 fetches it straight from the peer at the IP in recvSubType,
 * 2 joins the peer's softap named connInfo within status seconds; anything else is unknown.
 */
public class QlinkMessageMgr$HowToRecv {
    /**
     * Only when recvType is 1 does recvSubType hold an IP, and only for type 2 are connInfo and
     * status used.
     */
    public int recvType;
    public int recvSubType;
    public String connInfo;
    public int status;
}
