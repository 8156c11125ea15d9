package unnamed;

import com.tencent.mobileqq.app.soso.SosoInterface;
import com.tencent.qlink.external.QlinkSosoMap;

/**
 * Registers the map's listener with the location service when run, as LocationRequestTask does.
 */
public class LocationStopTask implements Runnable {
    final QlinkSosoMap map;

    public LocationStopTask(QlinkSosoMap map) {
        this.map = map;
    }

    @Override
    public void run() {
        SosoInterface.getInterface().addLocationListener(this.map.locationListener);
    }
}
