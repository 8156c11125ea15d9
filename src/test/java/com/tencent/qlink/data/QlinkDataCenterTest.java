/*
 * Checks that a contact added under two flag sets leaves the data center's lists one source at a
 * time, whether by removal or by clearing.
 */
package com.tencent.qlink.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.qlink.QlinkTestEnv;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QlinkDataCenterTest {

    /** A contact stays wanted while one of its sources (server, LAN) still has it. */
    @Test
    public void desiredContactKeepsItsOtherSource() throws Exception {
        QlinkDataCenter dc = QlinkTestEnv.start().getDataCenter();
        dc.addToDesiredContactList("1", true, false, false);
        dc.addToDesiredContactList("1", false, true, false);
        dc.addToDesiredContactList("2", false, true, false);

        // Only the second flag is set, so "1" is expected to leave the Nb list alone and stay on
        // the server list.
        dc.removeFromDesiredContactList("1", false, true, false);
        assertEquals(Collections.singletonList("1"), dc.getServerDesiredContacts());
        assertFalse(dc.getNbDesiredContacts().contains("1"));

        // After the removal, "1" is held by the server list only, so clearing that list removes
        // "1" while "2" stays.
        dc.clearDesiredContactList(true, false, false);
        assertEquals(Collections.singletonList("2"), dc.getAllDesiredContacts());
        dc.clearDesiredContactList(true, true, false);
        assertTrue(dc.getAllDesiredContacts().isEmpty());
    }
}
