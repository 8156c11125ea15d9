package unnamed;

import com.tencent.qlink.engine.QlinkEngine;

/**
 * Passes a flag and its int value to the packet manager when run.
 */
public class SetFlagTask implements Runnable {
    final boolean flag;
    final int value;
    final QlinkEngine engine;

    public SetFlagTask(QlinkEngine engine, boolean flag, int value) {
        this.engine = engine;
        this.flag = flag;
        this.value = value;
    }

    @Override
    public void run() {
        this.engine.appInterface.getSignalMgr().onSendFileMsgRsp(this.flag, this.value);
    }
}
