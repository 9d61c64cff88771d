/*
 * Opens the wall oven screen for the first appliance in a signed-in test cloud and drives its
 * NavigationDrawerFragment. One test checks that a tapped section appears only after the drawer's
 * close callback. The other checks that picking a second appliance from the header starts that
 * appliance's activity and finishes the oven. setUp marks the appliance available and waits for
 * its ERD cache before building the activity, and tearDown destroys the activity before stopping
 * the cloud.
 */
package com.ge.monogram.applianceUI.navigation;

import static com.ge.monogram.TestCloud.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ge.commonframework.appliance.ApplianceStore;
import com.ge.commonframework.xmpp.XmppManager;
import com.ge.monogram.R;
import com.ge.monogram.TestCloud;
import com.ge.monogram.applianceUI.CookScreens;
import com.ge.monogram.applianceUI.notification.NotificationFragment;
import com.ge.monogram.applianceUI.oven.OvenMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.cloud.Cloud;

/** The drawer of an appliance screen (here the wall oven's): sections, and the jump to another appliance. */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerFragmentTest {
    /**
     * The cloud, controller, activity and drawer are set in setUp and shared by each test and
     * tearDown.
     */
    private Cloud cloud;
    private ActivityController<OvenMainActivity> controller;
    private OvenMainActivity oven;
    private NavigationDrawerFragment drawer;

    @Before
    public void setUp() throws Exception {
        // signIn returns the running cloud so that tearDown can stop it.
        cloud = CookScreens.signIn();
        ApplianceStore store = ApplianceStore.getInstance();
        final String jid = store.getJid(0);
        // Marks the first appliance available and fetches its ERD cache. The wait keeps the oven
        // screen from starting without values.
        store.setPresence(jid, "available");
        XmppManager.getInstance().requestCache(jid);
        waitFor(() -> !store.getCache(jid).isEmpty());
        // The extras name the appliance, its presence and the screen it came from, as the oven
        // activity is started for a selected appliance.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OvenMainActivity.class).putExtra("SelectedJid", jid)
                .putExtra("SelectedPresence", "available").putExtra("PreviousActivity", "DashboardActivity");
        controller = Robolectric.buildActivity(OvenMainActivity.class, intent).setup();
        oven = controller.get();
        drawer = (NavigationDrawerFragment) oven.getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
    }

    @After
    public void tearDown() throws Exception {
        // The activity goes through pause, stop and destroy before the cloud stops, so no screen
        // callback runs against a stopped cloud.
        controller.pause().stop().destroy();
        TestCloud.stopConnected(cloud);
    }

    @Test
    public void aSectionTappedInTheDrawerOpensWhenTheDrawerCloses() {
        // Tapping row 2 does not switch at once. The toggle's onDrawerClosed swaps the section in,
        // and the idle runs that transaction.
        drawer.onItemClick(null, 2);
        drawer.getDrawerToggle().onDrawerClosed(drawer.getView());
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(oven.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof NotificationFragment);
    }

    @Test
    public void anotherApplianceChosenFromTheHeaderOpensItsScreen() throws Exception {
        // Row 0 is the header. Tapping it first makes row 1 the second appliance, store entry 1.
        drawer.onItemClick(null, 0);
        drawer.onItemClick(null, 1);
        // The start happens asynchronously. Peeking does not consume the intent, so
        // getNextStartedActivity still returns it below.
        waitFor(() -> shadowOf(oven).peekNextStartedActivity() != null);

        Intent next = shadowOf(oven).getNextStartedActivity();
        ApplianceStore store = ApplianceStore.getInstance();
        assertEquals(store.getJid(1), next.getStringExtra("SelectedJid"));
        // The target class comes from menu entry 1 and must match the jid from store entry 1. The
        // oven finishes rather than staying under the new screen.
        assertEquals(NavigationMenu.getInstance().getEntry(1).getActivityClass().getName(), next.getComponent().getClassName());
        assertTrue(oven.isFinishing());
    }
}
