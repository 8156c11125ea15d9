/*
 * Counts holds on a named lock and reports them to its QlinkLiveManager, which keeps its release
 * timer stopped while locks are registered. In ref-counted mode, the default, each acquire adds
 * one and each release subtracts one, so two acquires need two releases. With ref counting off,
 * acquire sets the count to one and a single release clears it. acquire always registers the lock
 * with the manager, while release asks the manager to drop it, which only happens once isHeld is
 * false.
 */
package com.tencent.qlink.app;

import com.tencent.qlink.util.QlinkAppUtil$Log;

public class QlinkLiveManager$KeepLock {
    final QlinkLiveManager manager;
    private boolean refCounted;
    private int keepCount;
    private String lockName;

    QlinkLiveManager$KeepLock(QlinkLiveManager manager, String lockname) {
        this.manager = manager;
        this.refCounted = true;
        this.keepCount = 0;

        this.lockName = lockname;
        QlinkAppUtil$Log.d("QlinkLiveManager", QlinkAppUtil$Log.USR, "lock[" + this.lockName + "] is created");
    }

    public void acquire() {
        if (this.refCounted)
            this.keepCount += 1;
        else {
            this.keepCount = 1;
        }
        QlinkAppUtil$Log.d("QlinkLiveManager", QlinkAppUtil$Log.USR, "lock[" + this.lockName + "] is acquire, KeepCount[" + this.keepCount + "]");
        QlinkLiveManager.onKeepLockAcquired(this.manager, this);
    }

    public boolean isHeld() {
        return this.keepCount != 0;
    }

    public void release() {
        // Releasing an unacquired lock only logs, so the count never goes below zero.
        if (this.keepCount == 0) {
            QlinkAppUtil$Log.d("QlinkLiveManager", QlinkAppUtil$Log.USR, "lock[" + this.lockName + "] is unacquired, can not release");
        } else {
            if (this.refCounted)
                this.keepCount -= 1;
            else {
                this.keepCount = 0;
            }
            QlinkAppUtil$Log.d("QlinkLiveManager", QlinkAppUtil$Log.USR, "lock[" + this.lockName + "] is released, KeepCount[" + this.keepCount + "]");
            this.manager.removeKeepLock(this);
        }
    }

    public void setRefCounted(boolean isCounted) {
        this.refCounted = isCounted;
        QlinkAppUtil$Log.d("QlinkLiveManager", QlinkAppUtil$Log.USR, "lock[" + this.lockName + "] is RefCounted[" + this.refCounted + "]");
    }
}
