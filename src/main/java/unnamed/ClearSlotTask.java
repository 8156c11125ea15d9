package unnamed;

import com.tencent.qlink.engine.QlinkEngine;

/**
 * Clears one slot on the slot manager when run, usually on a worker thread.
 */
public class ClearSlotTask implements Runnable {
    final QlinkEngine engine;
    final int slot;

    public ClearSlotTask(QlinkEngine engine, int slot) {
        this.engine = engine;
        this.slot = slot;
    }

    @Override
    public void run() {
        this.engine.appInterface.getNetwork().onWorkModeChanged(this.slot);
    }
}
