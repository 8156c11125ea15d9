/*
 * Tracks a main and a sub state for one tagged signal, each none (0), on (1) or off (-1).
 * dispatchState sets the main state and then reports the result and tag to every callback
 * registered on the signal manager; setSubState changes only the sub state and notifies no one.
 */
package unnamed;

import com.tencent.qlink.core.signalmgr.QlinkSignalMgr;

import java.util.Iterator;

public class SignalState {
    public static final int STATE_NONE = 0;
    public static final int STATE_ON = 1;
    public static final int STATE_OFF = -1;

    private int mainState;
    private int subState;
    public Object tag;
    final QlinkSignalMgr signalMgr;

    public SignalState(QlinkSignalMgr signalMgr, Object tag) {
        this.signalMgr = signalMgr;
        this.tag = tag;
        this.mainState = 0;
        this.subState = 0;
    }

    public void dispatchState(boolean success) {
        if(success) {
            this.mainState = 1;
        } else {
            this.mainState = -1;
        }

        // The main state is updated before callbacks run, so a callback querying this object
        // already sees the new result.
        Iterator iterator = this.signalMgr.receiveCallbacks.iterator();

        while(iterator.hasNext()) {
            QlinkSignalMgr.IOnReceiveCallback callback = (QlinkSignalMgr.IOnReceiveCallback)iterator.next();
            callback.onResult(success, this.tag);
        }

    }

    public void setSubState(boolean success) {
        if(success) {
            this.subState = 1;
        } else {
            this.subState = -1;
        }

    }

    public boolean isIdle() {
        return !this.isActive() && !this.isInactive();
    }

    /**
     * Active if either state is on; inactive only when both are off; idle otherwise, e.g. main off
     * with sub none is idle.
     */
    public boolean isActive() {
        return this.mainState == 1 || this.subState == 1;
    }

    public boolean isInactive() {
        return this.mainState == -1 && this.subState == -1;
    }
}
