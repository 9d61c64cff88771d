/*
 * Drives the fridge cap-touch commissioning host, which swaps numbered step fragments into one
 * container. setUp saves FridgeCapTouch as the selected appliance and then builds the activity,
 * and goTo jumps straight to a step through setStepState. Tests check which fragment class the
 * host shows after next or back, and whether a step's Next or Connect button is enabled for a
 * given input. One test, with the test cloud running, checks that joining the module's Wi-Fi lists
 * the module's networks and stores its MAC.
 */
package com.ge.monogram.commissioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.ge.commonframework.systemUtility.DataManager;
import com.ge.monogram.R;
import com.ge.monogram.TestCloud;
import com.ge.monogram.applianceUI.dashboard.DashboardActivity;
import com.ge.monogram.commissioning.fridgeCapTouchFragments.CapTouchStep1Guide3Fragment;
import com.ge.monogram.commissioning.fridgeCapTouchFragments.CapTouchStep2Fragment;
import com.ge.monogram.commissioning.fridgeCapTouchFragments.CapTouchStep3NetworkListFragment;
import com.ge.monogram.commissioning.fridgeCapTouchFragments.ConnectWelcomeFragment;
import com.ge.monogram.commissioning.fridgeCapTouchFragments.ConnectingFragment;
import com.ge.monogram.commissioning.fridgeCapTouchFragments.OopsFailedFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;

import standin.cloud.Cloud;

@RunWith(RobolectricTestRunner.class)
public class CommissioningFridgeCapTouchMainActivityTest {
    /**
     * Rebuilt in setUp for each test.
     */
    private CommissioningFridgeCapTouchMainActivity activity;

    @After
    public void tearDown() {
        // Resets the static selection that setUp saved, so the next test starts without it.
        CommissioningSelectApplianceActivity.selectedAppliance = null;
    }

    @Before
    public void setUp() {
        // The appliance is saved before the activity is built, so it is already in place when the
        // activity starts.
        CommissioningSelectApplianceActivity.saveSelectedAppliance(RuntimeEnvironment.getApplication(),
                CommissioningSelectApplianceActivity.Appliance2.FridgeCapTouch);
        activity = Robolectric.buildActivity(CommissioningFridgeCapTouchMainActivity.class).setup().get();
    }

    private Fragment shown() {
        // Fragment transactions are posted to the main looper; idling applies them so that
        // findFragmentById sees the current step.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private View view(int id) {
        // Searches only inside the shown fragment's view, so an id that several steps reuse
        // resolves to the current step's widget.
        return shown().getView().findViewById(id);
    }

    private void goTo(int step) {
        // Jumps directly to the numbered step, then applies the transaction through shown().
        activity.setStepState(step, true);
        shown();
    }

    /** The host's next (moveToNextStep) and back (moveToPreviousStep) follow the step table. */
    @Test
    public void nextAndBackFollowTheStepTable() {
        assertTrue(shown() instanceof ConnectWelcomeFragment);
        // In the host's step table, next from 10 leads to the connecting fragment and next from 15
        // returns to welcome; back from 8, 11 and 16 leads to the guide, network list and oops
        // fragments.
        goTo(10);
        activity.moveToNextStep();
        assertTrue(shown() instanceof ConnectingFragment);
        goTo(15);
        activity.moveToNextStep();
        assertTrue(shown() instanceof ConnectWelcomeFragment);
        goTo(8);
        activity.moveToPreviousStep();
        assertTrue(shown() instanceof CapTouchStep1Guide3Fragment);
        goTo(11);
        activity.moveToPreviousStep();
        assertTrue(shown() instanceof CapTouchStep3NetworkListFragment);
        goTo(16);
        activity.moveToPreviousStep();
        assertTrue(shown() instanceof OopsFailedFragment);

        // Next from step 16 leaves the host for the dashboard and sets fromCommissioningOops on
        // the intent.
        goTo(16);
        activity.moveToNextStep();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("fromCommissioningOops", false));
    }

    /** The module password is exactly 8 capital consonants; Next then goes to the Wi-Fi step. */
    @Test
    public void modulePasswordNeedsEightConsonants() {
        goTo(5);
        EditText input = (EditText) view(R.id.commissioning_ap_password_input);
        Button next = (Button) view(R.id.commissioning_button_next);
        // Four letters, and then eight letters that include a vowel, both keep Next off; eight
        // lower-case consonants turn it on.
        input.setText("BCDF");
        assertFalse(next.isEnabled());
        input.setText("bcdfghja");
        assertFalse(next.isEnabled());
        input.setText("bcdfghjk");
        assertTrue(next.isEnabled());
        next.performClick();
        assertTrue(shown() instanceof CapTouchStep2Fragment);
    }

    /** The "show me how" slides show again when the help is opened a second time. */
    @Test
    public void showMeHowSlidesShowTheSecondTime() {
        // Leaving step 7 and coming back must refill the pager; a pager with no children means the
        // slides were not rebuilt.
        goTo(7);
        goTo(6);
        goTo(7);
        ViewPager pager = (ViewPager) view(R.id.pager);
        assertTrue(pager.getChildCount() > 0);
    }

    /** On another network, picking a secured type after typing a short password leaves Connect off. */
    @Test
    public void otherNetworkShortPasswordKeepsConnectOff() {
        goTo(11);
        ((EditText) view(R.id.commissioning_othernetworkname)).setText("Hidden");
        Spinner security = (Spinner) view(R.id.commissioning_othernetwork_security);
        // With position 1 selected the 2-character password still leaves Connect on, and switching
        // to position 5 turns it off; shown() idles the looper so the spinner's selection callback
        // runs.
        security.setSelection(1);
        shown();
        ((EditText) view(R.id.commissioning_otherpassword)).setText("ab");
        Button connect = (Button) view(R.id.commissioning_button_next);
        assertTrue(connect.isEnabled());
        security.setSelection(5);
        shown();
        assertFalse(connect.isEnabled());
    }

    /** On the module's GE_MODULE_ Wi-Fi, Next reads the module's networks and MAC and lists the networks. */
    @Test
    public void joiningTheModuleReadsItsNetworksAndMac() throws Exception {
        Cloud cloud = TestCloud.start();
        try {
            // Enters the module password first, so the following step is the one that waits for
            // the module network.
            goTo(5);
            ((EditText) view(R.id.commissioning_ap_password_input)).setText("BCDFGHJK");
            view(R.id.commissioning_button_next).performClick();
            shown();
            // The Wi-Fi manager now reports a GE_MODULE_ SSID; idling 7 simulated seconds runs the
            // work posted within that time, after which Next must be enabled.
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setSSID("GE_MODULE_B3");
            shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
            Button next = (Button) view(R.id.commissioning_button_next);
            assertTrue(next.isEnabled());

            next.performClick();
            // Polls for up to about 10 s of real time for the network list fragment, since the
            // module read finishes asynchronously.
            for (int i = 0; i < 200 && !(shown() instanceof CapTouchStep3NetworkListFragment); i++) {
                Thread.sleep(50);
            }
            // The list must show three rows, and the module's MAC must be saved under macid.
            assertEquals(3, ((ListView) view(R.id.commissioning_list)).getAdapter().getCount());
            assertEquals("0123456789b3", DataManager.LoadDataFromLocal(activity, "macid"));
        } finally {
            TestCloud.stop(cloud);
        }
    }
}
