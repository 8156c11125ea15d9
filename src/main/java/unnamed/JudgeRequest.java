/*
 * Records one outstanding judge request by sequence number and time. The type is always set to 7
 * at construction.
 */
package unnamed;

import com.tencent.qlink.core.contactmgr.QlinkContactMgr;

public class JudgeRequest {
    final QlinkContactMgr contactMgr;
    public int reqSeq;
    public long reqTime;
    public int reqType;

    public JudgeRequest(QlinkContactMgr contactMgr, int reqSeq, long reqTime) {
        this.contactMgr = contactMgr;
        this.reqSeq = reqSeq;
        this.reqType = 7;
        this.reqTime = reqTime;
    }
}
