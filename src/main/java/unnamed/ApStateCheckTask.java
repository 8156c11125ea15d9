/*
 * Runs once per second on the state timer while an access point is up and decides whether it still
 * counts as running. It stays open only when the platform reports the access point enabled, its
 * configuration has an SSID matching the manager's ssid ignoring case, and the manager is not idle
 * too long. Every other case resets the manager with stopAp and reports onWifiApDisabled.
 */
package unnamed;

import android.net.wifi.WifiConfiguration;

import com.tencent.qlink.util.QlinkAppUtil;

import java.util.TimerTask;

class ApStateCheckTask extends TimerTask
{
    final WifiApManager manager;

    ApStateCheckTask(final WifiApManager controller){
        this.manager = controller;
    }

    @Override
    public void run()
    {
        // Starts as closing, so any branch that does not confirm the access point ends in
        // teardown.
        boolean isClose = true;
        if (this.manager.wifi.isWifiApEnabled())
        {
            WifiConfiguration config = this.manager.getWifiApConfiguration();
            if (null != config)
            {
                if (null != config.SSID)
                {
                    // A different SSID is treated as this access point being gone; the radio is
                    // left alone and only the manager state is reset.
                    if (!config.SSID.equalsIgnoreCase(this.manager.ssid)) {
                        QlinkAppUtil.Log.i("QlinkWifi", QlinkAppUtil.Log.USR, "look up the state of wifiap. it be closed and current wifi:" + config.SSID);
                    }
                    else
                    {
                        if (!this.manager.isIdleTooLong())
                        {
                            isClose = false;
                        }
                        else
                        {
                            QlinkAppUtil.Log.i("QlinkWifi", QlinkAppUtil.Log.USR, "look up the state of wifiap. isIdleTooLong be closed" + config.SSID);
                            // Only the idle case switches the radio off, and disableWifiAp leaves
                            // state and this timer alone, so the teardown below still runs.
                            this.manager.disableWifiAp();
                        }
                    }
                }
                else
                {
                    QlinkAppUtil.Log.i("QlinkWifi", QlinkAppUtil.Log.USR, "look up the state of wifiap. apconfig ssid err. it be closed");
                }
            }
            else
            {
                QlinkAppUtil.Log.i("QlinkWifi", QlinkAppUtil.Log.USR, "look up the state of wifiap. apconfig err. it be closed");
            }
        }
        else
        {
            QlinkAppUtil.Log.i("QlinkWifi", QlinkAppUtil.Log.USR, "look up the state of wifiap. it be closed");
        }
        if (isClose)
        {
            // Read before stopAp clears ssid; stopAp also cancels this timer, so this is the last
            // run.
            String tmpSsid = this.manager.ssid;
            this.manager.stopAp();
            if (this.manager.wifi.callback != null) {
                this.manager.wifi.callback.onWifiApDisabled(tmpSsid);
            }
        }
    }
}
