/*
 * Pairs a uin with a timestamp; the constructor sets both and keeps the contact manager reference.
 */
package unnamed;

import com.tencent.qlink.core.contactmgr.QlinkContactMgr;

public class UinTimeInfo {
    final QlinkContactMgr contactMgr;
    public long timeStamp;
    public String uin;

    public UinTimeInfo(QlinkContactMgr contactMgr, String uin, long timeStamp) {
        this.contactMgr = contactMgr;
        this.uin = uin;
        this.timeStamp = timeStamp;
    }
}
