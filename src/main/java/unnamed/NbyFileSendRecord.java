/*
 * Holds what a nearby file send needs: the peer's ip, port and uin, the file info, the session id
 * and whether an ack is expected. The constructor sets all seven fields.
 */
package unnamed;

import com.tencent.qlink.core.messagemgr.QlinkMessageMgr;
import com.tencent.qlink.data.QlinkSendNbyFileInfo;

public class NbyFileSendRecord {
    public boolean needAck;
    final QlinkMessageMgr messageMgr;
    public int peerIp;
    public short peerPort;
    public long peerUin;
    public QlinkSendNbyFileInfo sendFileInfo;
    public long sessionId;

    public NbyFileSendRecord(QlinkMessageMgr messageMgr, int peerIp, short peerPort, long peerUin, boolean needAck, QlinkSendNbyFileInfo sendFileInfo, long sessionId) {
        this.messageMgr = messageMgr;
        this.peerIp = peerIp;
        this.peerPort = peerPort;
        this.peerUin = peerUin;
        this.sendFileInfo = sendFileInfo;
        this.sessionId = sessionId;
        this.needAck = needAck;
    }
}
