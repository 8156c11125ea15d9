/*
 * Holds a version number, a byte payload and two maps for one data center; the constructor leaves
 * both maps as new empty HashMaps, so neither is null right after construction.
 */
package unnamed;

import com.tencent.qlink.data.QlinkDataCenter;

import java.util.HashMap;
import java.util.Map;

public class DataCache {
    final QlinkDataCenter dataCenter;
    public int version;
    public byte[] payload;
    public Map sessionMap;
    public Map messageMap;

    public DataCache(QlinkDataCenter center) {
        this.dataCenter = center;
        this.sessionMap = null;
        this.messageMap = null;
        this.sessionMap = new HashMap();
        this.messageMap = new HashMap();
    }
}
