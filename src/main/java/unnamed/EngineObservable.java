/*
 * Broadcasts engine events to registered observers.
 */
package unnamed;

import com.tencent.qlink.engine.QlinkEngine;

import java.util.Observable;

public class EngineObservable extends Observable {
    final QlinkEngine engine;

    public EngineObservable(QlinkEngine engine) {
        this.engine = engine;
    }

    public void notifyEvent(int type, Object data) {
        // setChanged must come first, or notifyObservers returns without calling any observer;
        // observers receive Object[]{boxed type, data}.
        this.setChanged();
        this.notifyObservers(new Object[]{Integer.valueOf(type), data});
    }
}
