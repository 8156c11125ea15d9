/*
 * Holds one Observer payload so QlinkQqBridge.update can run dispatchQqCall later on the main
 * looper.
 */
package unnamed;

class BridgeDispatchTask implements Runnable {
    final QlinkQqBridge owner;
    final Object data;

    BridgeDispatchTask(QlinkQqBridge owner, Object obj) {
        this.owner = owner;
        this.data = obj;
    }

    @Override
    public void run() {
        this.owner.dispatchQqCall(this.data);
    }
}
