/*
 * Starts the engine once: if not yet running, the native layer is started for the current uin with
 * the base web and UDP ports and the engine's notifier, then the message manager is started and
 * contact receivers are registered.
 */
package unnamed;

import com.tencent.qlink.data.QlinkConstants;
import com.tencent.qlink.engine.QlinkEngine;
import static com.tencent.qlink.util.QlinkAppUtil.Log;

import static com.tencent.qlink.util.QlinkAppUtil$Log.USR;

public class StartEngineTask implements Runnable {
    final QlinkEngine engine;

    public StartEngineTask(QlinkEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        // A second run only logs a warning, so start work is not repeated.
        if(this.engine.engineRunning) {
            Log.w("QlinkEngine", USR, "engine had start");
        } else {
            short blink_webport = QlinkConstants.BASE_QLINK_WEBPORT;
            short blink_udpport = QlinkConstants.BASE_QLINK_UDPPORT;
            String strUin = this.engine.appInterface.getCurrentUin();
            Log.i("QlinkEngine", USR, "engine start... uin:" + strUin + " blink_webport:" + blink_webport + " blink_udpport: " + blink_udpport);
            // Long.valueOf throws NumberFormatException on a non-numeric uin; the running flag is
            // set only after all three start steps return, so an exception leaves it false.
            this.engine.appInterface.getJniProxy().start(Long.valueOf(strUin), blink_webport, blink_udpport, this.engine.jniNotifier);
            this.engine.appInterface.getMessageMgr().start();
            this.engine.appInterface.getContactMgr().registerReceivers();
            this.engine.engineRunning = true;
        }

    }
}
