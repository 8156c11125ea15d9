/*
 * Tracks registered keep locks and a single Timer that runs ExitProcessTimerTask once
 * LIVE_KEEP_TIME (60000 ms) has passed. start arms the timer, and acquiring a lock not yet in the
 * list cancels it. When a release leaves the list empty, the timer is armed again with a fresh 60
 * seconds.
 */
package com.tencent.qlink.app;

import com.tencent.qlink.util.QlinkAppUtil$Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import unnamed.ExitProcessTimerTask;

public class QlinkLiveManager
{
    static final String TAG = "QlinkLiveManager";
    public QlinkAppInterface appInterface;
    private List keepLocks = new ArrayList();
    private Timer releaseTimer = null;
    private static final int LIVE_KEEP_TIME = 60000;

    // Lets a keep lock register itself once it has been acquired.
    static void onKeepLockAcquired(QlinkLiveManager manager, QlinkLiveManager$KeepLock keeplock) {
        manager.addKeepLock(keeplock);
    }

    public QlinkLiveManager(QlinkAppInterface appInterface)
    {
        this.appInterface = appInterface;
    }

    public void start() {
        startReleaseTimer();
    }

    public QlinkLiveManager$KeepLock createKeepLock(String lockName) {
        return new QlinkLiveManager$KeepLock(this, lockName);
    }

    private void addKeepLock(QlinkLiveManager$KeepLock keeplock) {
        // Re-acquiring a lock that is already listed changes nothing here, so the timer is stopped
        // only on a new registration.
        if (!this.keepLocks.contains(keeplock)) {
            this.keepLocks.add(keeplock);
            stopReleaseTimer();
        }
    }

    /**
     * Called from release; a lock whose count is still above zero stays listed, so the timer
     * restarts only after its last hold is released.
     */
    final void removeKeepLock(QlinkLiveManager$KeepLock keeplock) {
        if (!keeplock.isHeld()) {
            this.keepLocks.remove(keeplock);
            if (this.keepLocks.isEmpty()) {
                startReleaseTimer();
            }
        }
    }

    /**
     * A cancelled Timer cannot schedule again, so any old one is cancelled and a new Timer is
     * made; each call restarts the full 60-second wait.
     */
    private void startReleaseTimer() {
        if (this.releaseTimer != null) {
            this.releaseTimer.cancel();
        }

        QlinkAppUtil$Log.d("QlinkLiveManager", QlinkAppUtil$Log.USR, "startReleaseTimer, will exit process after 60 seconds");
        this.releaseTimer = new Timer();
        this.releaseTimer.schedule(new ExitProcessTimerTask(this), LIVE_KEEP_TIME);
    }

    private void stopReleaseTimer() {
        if (this.releaseTimer != null) {
            this.releaseTimer.cancel();
        }
        this.releaseTimer = null;
        QlinkAppUtil$Log.d("QlinkLiveManager", QlinkAppUtil$Log.USR, "stopReleaseTimer, is keep lived");
    }
}
