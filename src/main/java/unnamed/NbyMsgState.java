/*
 * Per-message counters for nearby sending, a send count and a short flag word, both zero at
 * construction.
 */
package unnamed;

import com.tencent.qlink.core.messagemgr.QlinkMessageMgr;

public class NbyMsgState {
    final QlinkMessageMgr messageMgr;
    public int sendCount;
    public short sendFlags;

    public NbyMsgState(QlinkMessageMgr messageMgr) {
        this.messageMgr = messageMgr;
        this.sendCount = 0;
        this.sendFlags = 0;
    }
}
