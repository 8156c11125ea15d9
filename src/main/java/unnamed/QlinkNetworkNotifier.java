/*
 * Sends network events to java.util.Observable observers as a two-element array holding the event
 * code and its data.
 */
package unnamed;

import com.tencent.qlink.core.network.QlinkNetwork;

import java.util.Observable;

public class QlinkNetworkNotifier extends Observable {
    final QlinkNetwork network;

    public QlinkNetworkNotifier(QlinkNetwork network) {
        this.network = network;
    }

    public void notifyEvent(int eve, Object data) {
        // Needed because notifyObservers does nothing while the changed flag is clear.
        setChanged();
        notifyObservers(new Object[]{Integer.valueOf(eve), data});
    }
}
