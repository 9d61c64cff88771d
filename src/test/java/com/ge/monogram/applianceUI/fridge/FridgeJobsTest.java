/*
 * Drives the fridge screen in Robolectric against a test cloud and checks what each screen action
 * sends: both setpoints into the appliance store, the nighttime snack ON/OFF schedules through the
 * schedule API, a settings switch's ERD, and that leaving troubleshooting or product info during a
 * remove leaves the activity running. The base class opens the screen for FRIDGE and provides
 * screen, text and tapPositive. Robolectric holds posted work until the main looper is idled, so
 * each click is followed by an idle, and waitFor polls for results that travel through the cloud.
 */
package com.ge.monogram.applianceUI.fridge;

import static com.ge.monogram.TestCloud.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.NumberPicker;
import android.widget.Switch;

import com.ge.commonframework.appliance.ApplianceStore;
import com.ge.commonframework.https.HttpManager;
import com.ge.monogram.R;
import com.ge.monogram.appliance.ApplianceApi;
import com.ge.monogram.applianceUI.CookScreens;
import com.ge.monogram.applianceUI.ApplianceManager;
import com.ge.commonframework.https.jsonstructure.schedule.ScheduleItemData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/** The fridge screens against the stand-in cloud's fridge (setpoint limits 34-47 °F / 0-6 °F). */
@RunWith(RobolectricTestRunner.class)
public class FridgeJobsTest extends CookScreens<FridgeMainActivity> {
    /**
     * The store and settings calls are keyed by this full jid. The schedule API below is queried
     * with the upper-cased id 0123456789A3 instead.
     */
    private static final String FRIDGE = "0123456789a3_u42@127.0.0.1/wildcat";
    private final ApplianceStore store = ApplianceStore.getInstance();

    public FridgeJobsTest() {
        // 0x1005 is the setpoint ERD that the first test reads and expects to change.
        super(FridgeMainActivity.class, FRIDGE, "0x1005");
    }

    /** The status shows both setpoints; Save writes them as two hex bytes, fresh first. */
    @Test
    public void setTemperaturesFromTheStatusScreen() throws Exception {
        // The first two hex characters are the fresh-food setpoint in °F. For example, a value
        // starting "26" gives 38.
        int setFresh = Integer.parseInt(store.getValue(FRIDGE, "0x1005").substring(0, 2), 16);
        assertEquals(setFresh + "°F", text(R.id.statusTempRefrigerator));
        screen.findViewById(R.id.layout_temp).performClick();
        // Runs the click's queued work so the picker views exist before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        NumberPicker fresh = screen.findViewById(R.id.referPicker);
        NumberPicker freezer = screen.findViewById(R.id.freezPicker);
        // The fresh picker counts up from the 34 °F floor, so 38 °F sits at value 4.
        assertEquals(setFresh - 34, fresh.getValue());
        // 40 °F is picker value 6. The freezer picker starts at 0 °F, so its value 5 means 5 °F
        // with no offset.
        fresh.setValue(40 - 34);
        freezer.setValue(5);
        screen.findViewById(R.id.saveButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 40 is 0x28 and 5 is 0x05, which gives "2805", fresh first.
        waitFor(() -> store.getValue(FRIDGE, "0x1005").equals("2805"));
        waitFor(() -> text(R.id.statusTempRefrigerator).equals("40°F"));
    }

    /** Save posts the ON item at the evening start hour and the OFF item at the end hour, every day. */
    @Test
    public void scheduleNighttimeSnackMode() throws Exception {
        // The appliance list is loaded and awaited until it is non-empty before the schedule
        // screen is opened.
        ApplianceManager.getInstance().refresh();
        waitFor(() -> !ApplianceManager.getInstance().getAppliances().isEmpty());
        FridgeMainFragment home = (FridgeMainFragment) screen.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        home.showFragment(new NighttimeSnackFragment());
        shadowOf(Looper.getMainLooper()).idle();
        ((Switch) screen.findViewById(R.id.nightTimeSwitch)).setChecked(true);
        ((NumberPicker) screen.findViewById(R.id.pickerTimezone)).setValue(1);
        ((NumberPicker) screen.findViewById(R.id.pickerNighttimeStart)).setValue(10);
        ((NumberPicker) screen.findViewById(R.id.pickerNighttimeEnd)).setValue(6);
        // Saving pops the snack screen, so an empty back stack marks that the save round trip has
        // ended.
        screen.findViewById(R.id.saveButton).performClick();
        waitFor(() -> screen.getSupportFragmentManager().getBackStackEntryCount() == 0);
        String token = ApplianceApi.getAuthorization().toBlocking().first();
        // Both asserted items carry the picks: timezone row 1 gives America/Chicago, start value
        // 10 gives 22:00 and end value 6 gives 06:00. The ON item is told apart by its name.
        List<ScheduleItemData> items = HttpManager.getInstance().getSchedules(token, "0123456789A3").toBlocking().first().items;
        assertEquals(2, items.size());
        for (ScheduleItemData item : items) {
            boolean on = item.name.equals("NTSM-Schedule-1-ON");
            assertEquals(on ? "22:00" : "06:00", item.weeklyTime);
            assertEquals("America/Chicago", item.timezone);
            // The ON item's first ERD writes "01" and the OFF item's writes "00". Both must be
            // active and set at least for Monday and Sunday.
            assertEquals(on ? "01" : "00", item.erds.get(0).value);
            assertTrue(item.active && item.weeklyMonday && item.weeklySunday);
        }

        // Switched off, Save deletes both items.
        home.showFragment(new NighttimeSnackFragment());
        shadowOf(Looper.getMainLooper()).idle();
        Switch snack = screen.findViewById(R.id.nightTimeSwitch);
        // The reopened screen loads the saved schedule asynchronously. The test waits for the
        // switch to come back checked, so that turning it off happens after the load and is not
        // overwritten by it.
        waitFor(() -> snack.isChecked());
        snack.setChecked(false);
        screen.findViewById(R.id.saveButton).performClick();
        waitFor(() -> screen.getSupportFragmentManager().getBackStackEntryCount() == 0);
        // An empty list proves that the second Save removed both items.
        assertTrue(HttpManager.getInstance().getSchedules(token, "0123456789A3").toBlocking().first().items.isEmpty());
    }

    /** A settings switch writes its ERD as "01"/"00". */
    @Test
    public void turnTurboCoolOn() throws Exception {
        // Item 2 is the settings section holding the turbo cool switch.
        screen.openItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        Switch turboCool = screen.findViewById(R.id.turboCoolValue);
        turboCool.setChecked(true);
        // Checking the switch writes "01" to 0x100f.
        waitFor(() -> store.getValue(FRIDGE, "0x100f").equals("01"));
    }

    /** Leaving troubleshooting while its remove request runs closes the wait dialog, and the late answer is dropped. */
    @Test
    public void leaveTroubleshootingWhileRemoving() throws Exception {
        // Item 6 is troubleshooting, where the reconnect button starts the remove and shows a wait
        // dialog.
        screen.openItem(6);
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.button_reconnect_wifi).performClick();
        Dialog removing = ShadowDialog.getLatestDialog();
        assertTrue(removing.isShowing());
        // Moving to item 0 while the dialog shows must dismiss it. Executing pending transactions
        // applies the switch before the check.
        screen.openItem(0);
        screen.getSupportFragmentManager().executePendingTransactions();
        assertFalse(removing.isShowing());
        // The pause lets the remove request answer. The idle then runs its callback, which must
        // not finish the activity.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
    }

    /** Leaving product info within two seconds of confirming Remove drops the remove instead of crashing. */
    @Test
    public void leaveProductInfoRightAfterConfirmingRemove() throws Exception {
        screen.openItem(5);
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.btn_remove_appliance).performClick();
        // Confirms the remove in the prompt; the section is left right after.
        tapPositive();
        screen.openItem(0);
        // Advancing the looper clock 2.5 s lets any delayed remove work fire after product info is
        // gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertFalse(screen.isFinishing());
    }
}
