/*
 * Checks that the runtime fetched from the host is the static instance and that, once the engine
 * runs, the data center holds ports 9000 and 9001.
 */
package com.tencent.qlink.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.tencent.common.app.BaseApplicationImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QlinkAppInterfaceTest {

    /** The host creates the runtime; the engine's native start reports its ports to the data center. */
    @Test
    public void startReportsNativePortsToDataCenter() throws Exception {
        QlinkAppInterface app = (QlinkAppInterface) BaseApplicationImpl.getContext().getAppRuntime();
        assertSame(app, QlinkAppInterface.APP);
        // Polls every 20 ms for up to 5 s, and if the engine never starts, the port assertions
        // fail instead.
        long deadline = System.currentTimeMillis() + 5000;
        while (!app.getEngine().engineRunning && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(9000, app.getDataCenter().getShortValue());
        assertEquals(9001, app.getDataCenter().getShortValue2());
    }
}
