/*
 * Tracks nearby hellos that are waiting for a send result. The constructor registers a
 * HelloSendCallback with the signal manager, and startHelloTimer runs HelloTimeoutTask every 20 s,
 * the first run 20 s after the start. HelloTimeoutTask adds pending entries keyed by seq, the
 * callback removes them, and the next tick expires any left over. Every map access synchronizes on
 * the map itself. The timer methods synchronize on the manager instance, so starting and stopping
 * cannot interleave.
 */
package unnamed;

import android.annotation.SuppressLint;

import com.tencent.qlink.core.contactmgr.QlinkContactMgr;
import com.tencent.qlink.util.QlinkAppUtil;

import java.util.HashMap;
import java.util.Timer;

@SuppressLint("UseSparseArrays")
public class NbyContactsHelloMgr {
    final QlinkContactMgr contactMgr;
    Timer helloTimer;
    /**
     * Keys are boxed Integer seqs, and callers pass int, so put, get and remove all box to
     * matching Integer keys.
     */
    HashMap pendingHellos;
    HelloSendCallback sendCallback;

    public NbyContactsHelloMgr(QlinkContactMgr contactMgr) {
        this.contactMgr = contactMgr;
        this.helloTimer = null;
        this.sendCallback = null;
        this.pendingHellos = new HashMap();
        this.sendCallback = new HelloSendCallback(this);
        contactMgr.appInterface.getSignalMgr().registerSendedCallback(this.sendCallback);
    }

    void putPendingHello(int seq, PendingHello pendingHello) {
        synchronized (this.pendingHellos) {
            this.pendingHellos.put(seq, pendingHello);
        }
    }

    void removePendingHello(int seq) {
        synchronized (this.pendingHellos) {
            this.pendingHellos.remove(seq);
        }
    }

    /**
     * Returns null for an unknown or already expired seq.
     */
    PendingHello getPendingHello(int seq) {
        synchronized (this.pendingHellos) {
            return (PendingHello) this.pendingHellos.get(seq);
        }
    }

    /**
     * 启动20秒的打招呼的定时器
     */
    public synchronized void startHelloTimer() {
        // A call while the timer already runs does nothing, so repeated starts never schedule a
        // second task.
        if (this.helloTimer == null) {
            QlinkAppUtil.Log.i("QlinkContactMgr", QlinkAppUtil.Log.USR, " startNbyContactsHelloTimer");
            this.helloTimer = new Timer();
            // Both the delay and the period are 20000 ms; the first tick comes 20 s after the
            // start, not at once.
            this.helloTimer.schedule(new HelloTimeoutTask(this), 20000L, 20000L);
        }
    }

    /**
     * 停止打招呼的定时器
     */
    synchronized void stopHelloTimer() {
        if (this.helloTimer != null) {
            QlinkAppUtil.Log.i("QlinkContactMgr", QlinkAppUtil.Log.USR, " stopNbyContactsHelloTimer");
            // cancel discards the scheduled task. Setting the field to null lets a later
            // startHelloTimer create a new timer, because a cancelled Timer cannot schedule again.
            this.helloTimer.cancel();
            this.helloTimer = null;
        }
    }
}
