/*
 * Exercises the gas cooktop commissioning activity, a view pager of step views that the tests
 * reach through the private pageViews list by reflection. setUp saves GasCooktop as the appliance
 * and maps CommissioningService's binder to its component, so a bind made during setup gets a
 * binder. Tests walk the pages with next(), check the 8-character rule on the password page and
 * the reset after result 40. With the test cloud running, they also check that reading the module
 * opens the home-network list for a result, carrying its networks, and saves the password under
 * ACMPWD.
 */
package com.ge.monogram.commissioning.gasCooktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;

import com.ge.commonframework.dataModel.WifiNetworkInfo;
import com.ge.commonframework.systemUtility.DataManager;
import com.ge.monogram.TestCloud;
import com.ge.monogram.commissioning.CommissioningSelectApplianceActivity;
import com.ge.monogram.commissioning.CommissioningStepHomeNetworkList;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.cloud.Cloud;

@RunWith(RobolectricTestRunner.class)
public class CommissioningActivityTest {
    /**
     * Rebuilt in setUp for each test.
     */
    private CommissioningActivity activity;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        CommissioningSelectApplianceActivity.saveSelectedAppliance(app, CommissioningSelectApplianceActivity.Appliance2.GasCooktop);
        // Robolectric does not create services on bindService, so the service's binder is built
        // directly and returned for its component name.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CommissioningService.class),
                Robolectric.setupService(CommissioningService.class).onBind(null));
        activity = Robolectric.buildActivity(CommissioningActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        CommissioningSelectApplianceActivity.selectedAppliance = null;
    }

    @SuppressWarnings("unchecked")
    private CommissioningStepView page(int index) throws Exception {
        // pageViews is private and is read by reflection, so renaming that field breaks these
        // tests.
        Field pages = CommissioningActivity.class.getDeclaredField("pageViews");
        pages.setAccessible(true);
        return ((List<CommissioningStepView>) pages.get(activity)).get(index);
    }

    private CommissioningPasswordView passwordPage() throws Exception {
        // Index 3 is the fourth page, the one with the password input.
        return (CommissioningPasswordView) page(3);
    }

    /** The tagged word "More" on the Wi-Fi key page is tappable as a whole. */
    @Test
    public void moreLinkCoversTheTaggedWord() throws Exception {
        // Page 2's description holds a clickable span whose start and end must cover exactly the
        // word More.
        Spanned text = (Spanned) ((CommissioningCommonView) page(2)).descriptionView.getText();
        ClickableSpan more = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals("More", text.subSequence(text.getSpanStart(more), text.getSpanEnd(more)).toString());
    }

    /** Next walks the instruction pages; only an 8-character password passes page 4. */
    @Test
    public void nextWalksPagesAndPasswordNeedsEightCharacters() throws Exception {
        // Calling next() on pages 0 to 2 moves the pager to index 3.
        for (int i = 0; i < 3; i++) {
            ((CommissioningCommonView) page(i)).next();
        }
        assertEquals(3, activity.viewPager.getCurrentItem());

        // Seven characters keep Next off; eight turn it on, and next() then moves the pager to
        // index 4.
        passwordPage().passwordInput.setText("BCDFGHJ");
        assertFalse(passwordPage().nextButton.isEnabled());
        passwordPage().passwordInput.setText("BCDFGHJK");
        assertTrue(passwordPage().nextButton.isEnabled());
        passwordPage().next();
        assertEquals(4, activity.viewPager.getCurrentItem());
    }

    /** Result 40 from the network list returns to an emptied password page. */
    @Test
    public void wrongPasswordResultReturnsToEmptyPasswordPage() throws Exception {
        passwordPage().passwordInput.setText("BCDFGHJK");
        // Jumps to page 5 without animation and idles, so the pager settles before the result
        // arrives.
        activity.viewPager.setCurrentItem(5, false);
        shadowOf(Looper.getMainLooper()).idle();

        // Request code 200 is the one used for the network list; result 40 sends the pager back to
        // page 3, empties the password and disables Next.
        activity.onActivityResult(200, 40, null);

        assertEquals(3, activity.viewPager.getCurrentItem());
        assertEquals("", passwordPage().getPassword());
        assertFalse(passwordPage().nextButton.isEnabled());
    }

    /** Next on the module's Wi-Fi reads the module and opens the home-network list with its networks. */
    @Test
    @SuppressWarnings("unchecked")
    public void moduleReadOpensTheNetworkList() throws Exception {
        Cloud cloud = TestCloud.start();
        try {
            shadowOf(Looper.getMainLooper()).idle();
            passwordPage().passwordInput.setText("BCDFGHJK");
            passwordPage().next();
            // Reports the module SSID as validated directly, instead of waiting for a Wi-Fi
            // change.
            activity.onWifiValidated("GE_MODULE_B3", true);
            shadowOf(Looper.getMainLooper()).idle();
            ((CommissioningCommonView) page(4)).next();

            ShadowActivity.IntentForResult list = null;
            // Up to 200 rounds of a 50 ms sleep plus 100 ms of looper time, waiting for the list
            // to be started for a result while the module read completes.
            for (int i = 0; i < 200 && list == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                list = shadowOf(activity).getNextStartedActivityForResult();
            }
            assertEquals(CommissioningStepHomeNetworkList.class.getName(), list.intent.getComponent().getClassName());
            assertEquals(200, list.requestCode);
            // The networks are passed as a serializable list under the empty-string key, and the
            // test cloud's module supplies two of them.
            assertEquals(2, ((List<WifiNetworkInfo>) list.intent.getSerializableExtra("")).size());
            // The password typed on page 3 is saved under ACMPWD.
            assertEquals("BCDFGHJK", DataManager.LoadDataFromLocal(activity, "ACMPWD"));
        } finally {
            TestCloud.stop(cloud);
        }
    }
}
