package com.tencent.qlink.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import com.tencent.qlink.QlinkTestEnv;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemClock;


@RunWith(RobolectricTestRunner.class)
public class QlinkLiveManagerTest {

    /**
     * Sleeps in real 200 ms steps and moves the shadow clock by the same 200 ms each step, so
     * posted work comes due as real time passes.
     */
    static void sleepUntil(long start, long ms) throws Exception {
        while (System.currentTimeMillis() - start < ms) {
            Thread.sleep(200);
            // the kill is posted on the host's thread 900 ms ahead
            ShadowSystemClock.advanceBy(Duration.ofMillis(200));
        }
    }

    /** The process goes a minute after the last keep lock is let go, and not while one is held. */
    @Test
    public void exitsOnlyOnceNoLockIsHeld() throws Exception {
        long start = System.currentTimeMillis();
        QlinkAppInterface app = QlinkTestEnv.start();
        QlinkLiveManager$KeepLock screen = app.getLiveManager().createKeepLock("screen");
        screen.acquire();
        sleepUntil(start, 30000);
        screen.release();
        // The lock is released at 30 s: at 65 s, 35 s later, the process must still run; at 95 s,
        // 65 s later, it must have exited and been killed.
        sleepUntil(start, 65000);
        assertFalse(QlinkTestEnv.exiting(app));
        sleepUntil(start, 95000);
        assertTrue(QlinkTestEnv.exiting(app));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
