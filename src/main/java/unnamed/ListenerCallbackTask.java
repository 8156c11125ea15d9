/*
 * Runnable that hands one stored data object to the listener's dispatchEvent, so the dispatch can
 * be queued and run later instead of inline.
 */
package unnamed;

import com.tencent.qlink.engine.QlinkEngineListenser;

public class ListenerCallbackTask implements Runnable {
    final QlinkEngineListenser listener;
    final Object data;

    public ListenerCallbackTask(QlinkEngineListenser listener, Object data) {
        this.listener = listener;
        this.data = data;
    }

    @Override
    public void run() {
        this.listener.dispatchEvent(this.data);
    }
}
