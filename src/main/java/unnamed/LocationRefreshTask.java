package unnamed;

import com.tencent.mobileqq.app.soso.SosoInterface;
import com.tencent.qlink.external.QlinkSosoMap;

/**
 * Registers the map's listener with the location service again when run, which refreshes the
 * cached location.
 */
public class LocationRefreshTask implements Runnable {
    final QlinkSosoMap map;

    public LocationRefreshTask(QlinkSosoMap map) {
        this.map = map;
    }

    @Override
    public void run() {
        // The map's listener field is read when the task runs, so a listener set after
        // construction is the one added.
        SosoInterface.getInterface().addLocationListener(this.map.locationListener);
    }
}
