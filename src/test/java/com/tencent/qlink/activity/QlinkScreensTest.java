/*
 * Checks the qlink screens under Robolectric: how the proxy activity routes each entry kind, that
 * three screens lay out their title bar whole, and that the discover and adjudication screens show
 * what the engine learns from a LAN announcement or a server request. Each test starts from the
 * shared Wi-Fi runtime with the feature enabled and GPS on. It drives every screen through its
 * lifecycle and tears it down afterwards.
 */
package com.tencent.qlink.activity;

import static com.tencent.qlink.QlinkTestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.mobileqq.R;
import com.tencent.qlink.QlinkTestEnv;
import com.tencent.qlink.app.QlinkAppInterface;
import com.tencent.qlink.core.contactmgr.QlinkContactMgrTest;
import com.tencent.qlink.util.QlinkUtil;
import com.tencent.qlink.widget.QlinkContactView;

import cooperation.qlink.QlinkFileBrowserActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class QlinkScreensTest {
    QlinkAppInterface app;

    @Before
    public void setUp() throws Exception {
        app = QlinkTestEnv.start();
        // Both flags are set before any screen is built, so each test sees the feature on and a
        // GPS provider available.
        app.setFeatureEnabled(true);
        LocationManager lm = (LocationManager) app.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * Starts the proxy with a bundle carrying the entry kind and an optional uin, and returns the
     * class name of the activity the proxy started; only create() runs before that intent is read.
     */
    String routeOf(int from, String uin) {
        Bundle bundle = new Bundle();
        bundle.putInt("string_from", from);
        bundle.putString("string_uin", uin);
        Intent intent = new Intent().putExtra("string_bundle", bundle);
        Activity proxy = Robolectric.buildActivity(QlinkProxyActivity.class, intent).create().get();
        return shadowOf(proxy).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void proxyRoutesEachEntry() throws Exception {
        // On first use, entry 2 goes to the guide, and once first use is cleared the same entry
        // goes to discover.
        assertEquals(QlinkGuidePageActivity.class.getName(), routeOf(2, null));
        QlinkUtil.setFirstUseQlink(app.getApplication(), false);
        assertEquals(QlinkDiscoverActivity.class.getName(), routeOf(2, null));
        // Entry 1 for 20000 goes to adjudication while 20000 is unknown; after a LAN announcement
        // and a judge result of 0, entries 1 and 3 both open the file browser.
        assertEquals(QlinkAdjudicationActivity.class.getName(), routeOf(1, "20000"));
        QlinkContactMgrTest.peerDiscovers(app, 20000L);
        app.getDataCenter().getContact("20000").setJudgeResult(0, null, 0);
        assertEquals(QlinkFileBrowserActivity.class.getName(), routeOf(1, "20000"));
        assertEquals(QlinkFileBrowserActivity.class.getName(), routeOf(3, "20000"));
    }

    /** The guide, discover and adjudication screens show their title bar whole. */
    @Test
    public void titleBarShowsWholeOnEachScreen() throws Exception {
        // The same intent, carrying uin 20000, is given to all three screens.
        Bundle bundle = new Bundle();
        bundle.putString("string_uin", "20000");
        Intent intent = new Intent().putExtra("string_bundle", bundle);
        for (Class<? extends Activity> c : Arrays.asList(QlinkGuidePageActivity.class, QlinkDiscoverActivity.class,
                QlinkAdjudicationActivity.class)) {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(c, intent).setup();
            View bar = screen.get().findViewById(R.id.common_title_bar_root);
            View container = (View) bar.getParent();
            // Passes only if the bar has a height and its bottom edge lies inside the container
            // above its bottom padding: a container 500 high with 20 padding needs the bar's
            // bottom at 480 or less.
            assertTrue(c.getSimpleName(), bar.getHeight() > 0
                    && container.getHeight() - container.getPaddingBottom() >= bar.getBottom());
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void discoverShowsContactFound() throws Exception {
        ActivityController<QlinkDiscoverActivity> screen = Robolectric.buildActivity(QlinkDiscoverActivity.class).setup();
        QlinkDiscoverActivity discover = screen.get();
        waitFor(() -> app.getEngine().isExiting(), 5000);
        QlinkContactMgrTest.peerDiscovers(app, 30000L);
        waitFor(() -> discover.keyMap.containsKey("30000"), 5000);
        // The contact view is found through the key the screen stored for 30000, and its label is
        // the nick "peer" that peerDiscovers sets.
        QlinkContactView shown = (QlinkContactView) discover.discoverAdapter.getContactView(discover.keyMap.get("30000"));
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals("peer", ((TextView) shown.findViewById(R.id.avatar_text)).getText().toString());
        // setGone is checked through the visibility of the contacts container.
        discover.discoverAdapter.setGone();
        assertEquals(View.GONE, discover.discoverAdapter.findViewById(R.id.qlink_contacts_container).getVisibility());
        screen.pause().stop().destroy();
    }

    @Test
    public void adjudicationShowsMatchForJudgedContact() throws Exception {
        // The server request from 20000 is in place before the adjudication screen for 20000 is
        // created.
        QlinkContactMgrTest.peerAsksServer(20000L);
        Bundle bundle = new Bundle();
        bundle.putString("string_uin", "20000");
        Intent intent = new Intent().putExtra("string_bundle", bundle);
        ActivityController<QlinkAdjudicationActivity> screen = Robolectric.buildActivity(QlinkAdjudicationActivity.class, intent).setup();
        QlinkAdjudicationActivity judge = screen.get();
        String match = app.getApplication().getString(R.string.qlink_adjudication_match);
        // Polls the status text for up to 5 s while idling the main looper; the assertion after it
        // fails if the match string never appeared.
        waitFor(() -> match.equals(judge.statusText.getText().toString()), 5000);
        assertEquals(match, judge.statusText.getText().toString());
        screen.pause().stop().destroy();
    }
}
