/*
 * Thread that empties the proxy's pending-call queue, dispatching each polled call to the observer
 * until the queue is seen empty.
 */
package unnamed;

import com.tencent.qlink.service.QlinkProxyForQQ;

public class QueueDrainThread extends Thread {
    final QlinkProxyForQQ proxy;

    public QueueDrainThread(QlinkProxyForQQ proxy) {
        this.proxy = proxy;
    }

    @Override
    public void run() {
        while(!this.proxy.pendingCalls.isEmpty()) {
            Object task = this.proxy.pendingCalls.poll();
            // A null poll result is skipped rather than dispatched.
            if(task != null) {
                this.proxy.observer.dispatchQqCall(task);
            }
        }

    }
}
