/*
 * Registers a nested handler's @ServiceCmd methods with ServiceCmdDispatcher. It checks that
 * dispatch hands the message to the method whose cmd matches and drops what it cannot deliver.
 */
package com.tencent.qlink.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cooperation.qlink.SendMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceCmdDispatcherTest {
    public static class Handler {
        SendMsg last;

        @ServiceCmd(cmd = "cmd.a")
        public void onA(SendMsg msg) {
            last = msg;
        }

        @ServiceCmd(cmd = "cmd.boom")
        public void onBoom(SendMsg msg) {
            // Always throws, to check that a failing handler's exception stops inside dispatch.
            throw new IllegalStateException("handler failed");
        }
    }

    @Test
    public void routesByCommandAndDropsTheRest() {
        Handler handler = new Handler();
        ServiceCmdDispatcher dispatcher = new ServiceCmdDispatcher();
        dispatcher.registerHandlers(handler, Handler.class);

        SendMsg msg = new SendMsg("cmd.a");
        msg.bundle.putString("param.uin", "42");
        dispatcher.dispatch("cmd.a", msg);
        assertEquals("42", handler.last.bundle.getString("param.uin"));

        handler.last = null;
        // None of these three calls may throw; the unknown command and the failing handler also
        // leave last null.
        dispatcher.dispatch("cmd.unknown", msg);
        dispatcher.dispatch("cmd.a", null);
        dispatcher.dispatch("cmd.boom", msg);
        assertNull(handler.last);
    }
}
