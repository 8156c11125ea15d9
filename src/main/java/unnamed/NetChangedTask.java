package unnamed;

import com.tencent.qlink.engine.QlinkEngine;

/**
 * Hands one network change to the network layer when run, on the engine's thread.
 */
public class NetChangedTask implements Runnable {
    final QlinkEngine engine;
    final int netType;

    public NetChangedTask(QlinkEngine engine, int netType) {
        this.engine = engine;
        this.netType = netType;
    }

    @Override
    public void run() {
        // Passes on the type seen at the moment of the change, even if the network has changed
        // again since.
        this.engine.appInterface.getNetwork().onWorkModeChanged(this.netType);
    }
}
