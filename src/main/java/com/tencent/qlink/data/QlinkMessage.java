/*
 * Mutable record of one message or transfer. It holds identity (sessionId, uniSeq), timing,
 * direction, peer details and address, the Wi-Fi SSID, status, transfer positions, speeds and
 * retry data, plus a nested FileInfo. Each field has a getter and setter that read or write it
 * directly. QlinkDataCenter keys its message table by sessionId and finds unfinished messages by
 * comparing it. Changing sessionId after the message is stored leaves the table entry under the
 * old key.
 */
package com.tencent.qlink.data;

public class QlinkMessage implements Cloneable {
    //唯一标志不同消息的id
    public long sessionId;

    /**
     * Nothing in the data center keys on uniSeq; only sessionId is used for lookup.
     */
    public long uniSeq;

    public int msgKind;

    public long createTime;

    public long msgTime;

    //发送还是接收
    public boolean send;

    public int msgType;

    public String selfUin;

    public int peerType;

    public String peerId;

    public String peerNick;

    public int peerIp;

    /**
     * Held as a signed short, so a port above 32767 reads back negative. For example, 50000 is
     * stored as -15536, and masking with 0xFFFF recovers it.
     */
    public short peerPort;

    //wifi的SSID
    public String wifiSsid;

    public int status;

    public int transFlag;

    public int retryCount;

    public long lastCTime;

    public long transStartTime = 0l;

    public long transStartPos = 0l;

    public long transEndPos = 0l;

    public int ackState = 0;

    public int inSpeed = 0;

    public int outSpeed = 0;

    public int connApTimeout;

    /**
     * Starts as an empty FileInfo, so getFileInfo is non-null by default. setFileInfo can store
     * null, which toString handles.
     */
    public QlinkMessage$FileInfo fileInfo = new QlinkMessage$FileInfo();

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public long getUniSeq() {
        return uniSeq;
    }

    public void setUniSeq(long uniSeq) {
        this.uniSeq = uniSeq;
    }

    public int getMsgKind() {
        return msgKind;
    }

    public void setMsgKind(int msgKind) {
        this.msgKind = msgKind;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public boolean isSend() {
        return send;
    }

    public void setSend(boolean send) {
        this.send = send;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    /**
     * Returns selfUin, the field written by setSelfUin.
     */
    public String getCurrentUin() {
        return selfUin;
    }

    public void setSelfUin(String selfUin) {
        this.selfUin = selfUin;
    }

    public int getPeerType() {
        return peerType;
    }

    public void setPeerType(int peerType) {
        this.peerType = peerType;
    }

    public String getPeerId() {
        return peerId;
    }

    public void setPeerId(String peerId) {
        this.peerId = peerId;
    }

    public String getPeerNick() {
        return peerNick;
    }

    public void setPeerNick(String peerNick) {
        this.peerNick = peerNick;
    }

    public QlinkMessage$FileInfo getFileInfo() {
        return fileInfo;
    }

    public void setFileInfo(QlinkMessage$FileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }

    public int getPeerIp() {
        return peerIp;
    }

    public void setPeerIp(int peerIp) {
        this.peerIp = peerIp;
    }

    public short getPeerPort() {
        return peerPort;
    }

    public void setPeerPort(short peerPort) {
        this.peerPort = peerPort;
    }

    public String getWifiSsid() {
        return wifiSsid;
    }

    public void setWifiSsid(String wifiSsid) {
        this.wifiSsid = wifiSsid;
    }

    /**
     * Object.clone makes a shallow copy, so the clone shares this message's FileInfo object;
     * separating them needs fileInfo.copyInfo. Being protected, it is callable only from the
     * package and subclasses.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTransFlag() {
        return transFlag;
    }

    public void setTransFlag(int transFlag) {
        this.transFlag = transFlag;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public long getLastCTime() {
        return lastCTime;
    }

    public void setLastCTime(long lastCTime) {
        this.lastCTime = lastCTime;
    }

    public long getTransStartTime() {
        return transStartTime;
    }

    public void setTransStartTime(long transStartTime) {
        this.transStartTime = transStartTime;
    }

    public long getTransStartPos() {
        return transStartPos;
    }

    public void setTransStartPos(long transStartPos) {
        this.transStartPos = transStartPos;
    }

    public long getTransEndPos() {
        return transEndPos;
    }

    public void setTransEndPos(long transEndPos) {
        this.transEndPos = transEndPos;
    }

    public int getAckState() {
        return ackState;
    }

    public void setAckState(int ackState) {
        this.ackState = ackState;
    }

    public int getInSpeed() {
        return inSpeed;
    }

    public void setInSpeed(int inSpeed) {
        this.inSpeed = inSpeed;
    }

    public int getOutSpeed() {
        return outSpeed;
    }

    public void setOutSpeed(int outSpeed) {
        this.outSpeed = outSpeed;
    }

    public int getConnApTimeout() {
        return connApTimeout;
    }

    public void setConnApTimeout(int connApTimeout) {
        this.connApTimeout = connApTimeout;
    }

    @Override
    public String toString() {
        // Omits msgKind, createTime, peerId, transFlag, retryCount and ackState. The FileInfo text
        // follows the last bracket with no separator.
        return "nSessionId[" + sessionId + "] uniseq [" + uniSeq + "] msgTime [" + msgTime + "]"
                + " bSend [" + send + "] msgType [" + msgType + "] status [" + status + "] selfUin [" + selfUin
                + "] peerType [" + peerType + "] peerNick [" + peerNick + "] peerIp [" + peerIp + "] peerPort ["
                + peerPort + "] wifiSSID [" + wifiSsid + "] lastCTime [" + lastCTime + "] transStartTime [" + transStartTime + "]"
                + " transStartPos [" + transStartPos + "] transEndPos [" + transEndPos + "]"
                + " inSpeed [" + inSpeed + "] outSpeed [" + outSpeed + "] connApTimeout [" + connApTimeout + "]"
                + (null != fileInfo ? fileInfo.toString() : "fileInfo[null]");
    }

}
