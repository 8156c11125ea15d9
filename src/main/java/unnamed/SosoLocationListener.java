/*
 * Receives location results from SosoInterface for a map: with error code 0 it restarts the cache
 * timer and stores the converted location info, and on any code it wakes threads waiting on the
 * map's sosoInterface monitor.
 */
package unnamed;

import com.tencent.mobileqq.app.soso.SosoInterface;
import com.tencent.qlink.external.QlinkSosoMap;
import static com.tencent.qlink.util.QlinkAppUtil.Log;

import static com.tencent.qlink.util.QlinkAppUtil$Log.USR;

public class SosoLocationListener implements SosoInterface.OnLocationListener {
    final QlinkSosoMap map;

    public SosoLocationListener(QlinkSosoMap map) {
        this.map = map;
    }

    public void onLocationFinish(int errCode, SosoInterface.SosoLbsInfo lbsInfo, byte[] cookie, SosoInterface sosoInterface) {
        Log.i("QlinkSosoMap", USR, "onLocationFinish");
        if(0 == errCode) {
            this.map.resetCacheTimer();
            this.map.lbsInfo = QlinkSosoMap.createLbsInfo(lbsInfo);
        }

        // notifyAll needs this monitor held; waiters are woken even on failure so they stop
        // waiting for a result.
        synchronized(this.map.sosoInterface) {
            this.map.sosoInterface.notifyAll();
        }
    }
}
