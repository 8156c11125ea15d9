/*
 * Timer task that clears the map's cached location info when it fires, so an old location is not
 * reused.
 */
package unnamed;

import com.tencent.qlink.external.QlinkSosoMap;

import java.util.TimerTask;

public class LocationTimeoutTask extends TimerTask {
    final QlinkSosoMap map;

    public LocationTimeoutTask(QlinkSosoMap map) {
        this.map = map;
    }

    @Override
    public void run() {
        this.map.clearCacheLbsInfo();
    }
}
