package com.tencent.qlink.data;

/**
 * A person the plug-in can send to, and how to reach them. The address comes from three sources,
 * each kept apart and aged on its own: the server's user list, a LAN hello (nearby info) and the
 * address of the last message from them (aio message info). The server's judgement of how the two
 * devices connect is kept in the judge-result info.
 */
public class QlinkContact {

    /** The server's judgement for this contact. */
    public static class JudgeResultInfo {
        /**
         * Starts aged, so a contact has no usable judgement until setJudgeResult clears this flag.
         */
        public boolean isAged = true;
        public boolean judging = false;
        public int result = 0;
        public String ssid;
        public int apTimeout = 0;
    }

    private final String uin;
    private QlinkUsrProfile usrProfile;
    private String wifiSsid;

    private boolean fromServer = false;
    private boolean serverInfoAged = false;

    /**
     * 0 means no nearby address: isNearby, getSameNetFlag and getPeerIp all test against 0.
     */
    private int nearbyIp = 0;
    private short nearbyPort = 0;
    private long nearbyTime = 0;
    private boolean nearbyAged = true;

    private int aioMsgIp = 0;
    private short aioMsgPort = 0;
    private boolean aioMsgAged = true;

    private final JudgeResultInfo judgeResultInfo = new JudgeResultInfo();

    public QlinkContact(String uin) {
        this.uin = uin;
    }

    public String getUin() {
        return uin;
    }

    public QlinkUsrProfile getUsrProfile() {
        return usrProfile;
    }

    public void setUsrProfile(QlinkUsrProfile profile) {
        this.usrProfile = profile;
        // A profile counts as server info too: the contact becomes from-server and its server info
        // fresh.
        this.fromServer = true;
        this.serverInfoAged = false;
    }

    public void setWifiSsid(String ssid) {
        this.wifiSsid = ssid;
    }

    public boolean isFromServer() {
        return fromServer;
    }

    /** The server's list no longer holds the contact: its server info is marked old. */
    public void startAgeServerInfo() {
        serverInfoAged = true;
    }

    /**
     * Keeps the profile; only the from-server mark goes. clearServerInfo also drops wifiSsid.
     */
    public void resetServerInfo() {
        serverInfoAged = true;
        fromServer = false;
    }

    public void clearServerInfo() {
        resetServerInfo();
        wifiSsid = null;
    }

    public void setNbyAddr(int ip, short port) {
        addNearbyInfo(ip, port);
    }

    /** A LAN hello or file message came from ip:port: the contact is nearby there. */
    public void addNearbyInfo(int ip, short port) {
        nearbyIp = ip;
        nearbyPort = port;
        updateNearbyTime();
    }

    public void updateNearbyTime() {
        nearbyTime = System.currentTimeMillis();
        nearbyAged = false;
    }

    /**
     * Ignores aging: an aged address still counts as nearby until clearNbyInfo zeroes it.
     */
    public boolean isNearby() {
        return nearbyIp != 0;
    }

    public boolean isNearbyInfoAged() {
        return nearbyAged;
    }

    /**
     * Keeps ip and port. getPeerIp then skips them, but getIp and getNearbyPeerIp still return
     * them.
     */
    public void ageNearbyInfo() {
        nearbyAged = true;
    }

    public void clearNbyInfo() {
        nearbyIp = 0;
        nearbyPort = 0;
        nearbyTime = 0;
        nearbyAged = true;
    }

    public int getNearbyPeerIp() {
        return nearbyIp;
    }

    public short getNearbyPeerPort() {
        return nearbyPort;
    }

    public int getIp() {
        return nearbyIp;
    }

    public short getPort() {
        return nearbyPort;
    }

    public short getNbyPort() {
        return nearbyPort;
    }

    public void setMsgPeerAddr(int ip, short port) {
        aioMsgIp = ip;
        aioMsgPort = port;
        aioMsgAged = false;
    }

    public int getAioMsgPeerIp() {
        return aioMsgIp;
    }

    /** 1 when the last message came from the address the contact is nearby at, else 0. */
    public int getSameNetFlag() {
        // The zero check stops two unset addresses from matching: 0 and 0 give 0, not 1.
        return (aioMsgIp != 0 && aioMsgIp == nearbyIp) ? 1 : 0;
    }

    public void ageAioMsgInfo() {
        aioMsgAged = true;
    }

    public void ageAioMsgInfoIfSameNet() {
        if (getSameNetFlag() == 1) {
            ageAioMsgInfo();
        }
    }

    public void clearAioMsgInfo() {
        aioMsgIp = 0;
        aioMsgPort = 0;
        aioMsgAged = true;
    }

    public void clearSameNetAioMsgInfo() {
        if (getSameNetFlag() == 1) {
            clearAioMsgInfo();
        }
    }

    /** Where to reach the contact: the fresh nearby address first, then the last message's. */
    public int getPeerIp() {
        // A nearby address is used only while fresh. An aged message address gives 0, so 0 means
        // no usable address.
        if (nearbyIp != 0 && !nearbyAged) {
            return nearbyIp;
        }
        return aioMsgAged ? 0 : aioMsgIp;
    }

    public short getPeerPort() {
        // Follows the same test as getPeerIp, so ip and port always come from the same source.
        if (nearbyIp != 0 && !nearbyAged) {
            return nearbyPort;
        }
        return aioMsgAged ? 0 : aioMsgPort;
    }

    public JudgeResultInfo getJudgeResultInfo() {
        return judgeResultInfo;
    }

    public void setJudgeResult(int result, String ssid, int apTimeout) {
        judgeResultInfo.result = result;
        judgeResultInfo.ssid = ssid;
        judgeResultInfo.apTimeout = apTimeout;
        judgeResultInfo.isAged = false;
        judgeResultInfo.judging = false;
    }

    /** The server's list gives the contact's judge result, its softap ssid and timeout. */
    public void setServerInfo(int result, String ssid, int apTimeout) {
        setJudgeResult(result, ssid, apTimeout);
        // Unlike addAioJudgeInfo, this also marks the contact as known to the server.
        fromServer = true;
        serverInfoAged = false;
    }

    public void addAioJudgeInfo(int result, String ssid, int apTimeout) {
        setJudgeResult(result, ssid, apTimeout);
    }

    /**
     * Keeps result, ssid and apTimeout; getJudgeSsid and getWifiApTimeout still return them after
     * this.
     */
    public void clearAioJudgeInfo() {
        judgeResultInfo.isAged = true;
        judgeResultInfo.judging = false;
    }

    public String getJudgeSsid() {
        // Falls back to wifiSsid when the judgement has no ssid; both may be null.
        return judgeResultInfo.ssid != null ? judgeResultInfo.ssid : wifiSsid;
    }

    public int getWifiApTimeout() {
        return judgeResultInfo.apTimeout;
    }

    @Override
    public String toString() {
        return "uin:" + uin + " nearbyIp:" + nearbyIp + " aged:" + nearbyAged + " aioIp:" + aioMsgIp + " judge:" + judgeResultInfo.result;
    }
}
