/*
 * Timer task that, when it fires, logs a debug line and asks the live manager's app interface to
 * schedule its exit.
 */
package unnamed;

import com.tencent.qlink.app.QlinkLiveManager;
import com.tencent.qlink.util.QlinkAppUtil;

import java.util.TimerTask;

public class ExitProcessTimerTask extends TimerTask {
    final QlinkLiveManager manager;

    public ExitProcessTimerTask(QlinkLiveManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        QlinkAppUtil.Log.d("QlinkLiveManager", QlinkAppUtil.Log.USR, "exit process");
        manager.appInterface.scheduleExit();
    }
}
