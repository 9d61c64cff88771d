package com.ge.monogram.applianceUI.dishwasher;

import static com.ge.monogram.TestCloud.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.NumberPicker;
import android.widget.Switch;

import com.ge.commonframework.AppConfig;
import com.ge.commonframework.appliance.ApplianceStore;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.https.jsonstructure.ApplianceItem;
import com.ge.monogram.R;
import com.ge.monogram.appliance.ApplianceApi;
import com.ge.monogram.applianceUI.CookScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;

/** The dishwasher screens against the stand-in cloud's dishwasher (cycle "Normal", controls unlocked). */
@RunWith(RobolectricTestRunner.class)
public class DishwasherJobsTest extends CookScreens<DishwasherMainActivity> {
    private static final String DISHWASHER = "0123456789a6_u42@127.0.0.1/wildcat";
    private final ApplianceStore store = ApplianceStore.getInstance();

    public DishwasherJobsTest() {
        super(DishwasherMainActivity.class, DISHWASHER, "0x301f");
    }

    /** The status shows cycle and pods; the lock switch sets bit 1 of the fourth digit of 0x3007. */
    @Test
    public void lockTheControlsFromTheStatusScreen() throws Exception {
        waitFor(() -> text(R.id.text_normal).equals("Normal"));
        assertEquals("Approx. " + Integer.parseInt(store.getValue(DISHWASHER, "0x301f"), 16), text(R.id.statusPodsRemaining));
        Switch lock = screen.findViewById(R.id.lockControlValue);
        assertFalse(lock.isChecked());
        lock.setChecked(true);
        waitFor(() -> store.getValue(DISHWASHER, "0x3007").equals("0002"));
        lock.setChecked(false);
        waitFor(() -> store.getValue(DISHWASHER, "0x3007").equals("0000"));
    }

    /** An update event that comes before the cycle value (0x3001) is stored leaves the status screen up. */
    @Test
    public void updateEventBeforeTheCycleValue() throws Exception {
        waitFor(() -> screen.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DishwasherMainFragment);
        DishwasherMainFragment home = (DishwasherMainFragment) screen.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        store.clearCache(DISHWASHER);
        home.handleUpdateEvent("startApp");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isResumed());
    }

    /** The drawer's product info entry shows the appliance's numbers and versions. */
    @Test
    public void productInfoPage() {
        screen.selectMenuItem(5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ZDT975SSJSS", text(R.id.text_model_number));
        assertEquals("AB100006", text(R.id.text_serial_number));
        assertEquals("1.2.3.4", text(R.id.text_software_version));
        assertEquals("2.1.8.0", text(R.id.text_wifi_module_version));
    }

    /** The pods count is written as four hex digits. */
    @Test
    public void correctThePodsRemaining() throws Exception {
        Intent intent = new Intent().putExtra("SelectedJid", DISHWASHER).putExtra("currentPodValue", "10");
        UpdatePodsRemainingActivity screen = Robolectric.buildActivity(UpdatePodsRemainingActivity.class, intent).setup().get();
        ((NumberPicker) screen.findViewById(R.id.podsPicker)).setValue(200);
        screen.findViewById(R.id.saveButton).performClick();
        waitFor(() -> store.getValue(DISHWASHER, "0x301f").equals("00c8"));
        assertTrue(screen.isFinishing());
    }

    /** A mail link on the DRS pages is loaded in the page like any other link. */
    @Test
    public void mailLinkOnTheDrsPage() {
        Intent intent = new Intent().putExtra("SelectedJid", DISHWASHER).putExtra("mode", "setup");
        DishwasherDRSWebViewActivity drs = Robolectric.buildActivity(DishwasherDRSWebViewActivity.class, intent).setup().get();
        WebView page = drs.findViewById(R.id.webview_drs);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mailto:help@shop.example"));
        assertEquals("mailto:help@shop.example", shadowOf(page).getLastLoadedUrl());
        assertFalse(drs.isFinishing());
    }

    /** The reorder level picked from the slot's choices ("0", "3", "5", "10") is shown and saved in the cloud. */
    @Test
    public void chooseTheReorderLevel() throws Exception {
        ApplianceApi.refreshAuthorization().toBlocking().first();
        for (ApplianceItem item : HttpManager.getInstance().getApplianceList(AppConfig.authorization).toBlocking().first().getItems()) {
            store.addAppliance(item);
        }
        screen.selectMenuItem(7);
        waitFor(() -> screen.findViewById(R.id.dishwasherPodsValue) != null && text(R.id.dishwasherPodsValue).equals("3"));
        screen.findViewById(R.id.layoutDishwasherPods).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // as a finger's scroll sets it: the change is told to the picker's listener
        ReflectionHelpers.callInstanceMethod(screen.findViewById(R.id.dishwasher_pod_picker), "setValueInternal",
                ClassParameter.from(int.class, 2), ClassParameter.from(boolean.class, true));
        screen.findViewById(R.id.button_drs_pod_save).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> screen.findViewById(R.id.dishwasherPodsValue) != null && text(R.id.dishwasherPodsValue).equals("5"));
        waitFor(() -> HttpManager.getInstance().getReplenishmentLevel(AppConfig.authorization, "0123456789A6")
                .toBlocking().first().data.get(0).value.equals("5"));
    }

    /** Back within the second after saving the reorder level returns to the replenishment screen. */
    @Test
    public void backRightAfterSavingTheReorderLevel() throws Exception {
        openThePodPicker("3");
        screen.findViewById(R.id.button_drs_pod_save).performClick();
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> screen.findViewById(R.id.dishwasherPodsValue) != null && text(R.id.dishwasherPodsValue).equals("3"));
    }

    /** Leaving the app within the second after saving saves the level once the user is back. */
    @Test
    public void leaveTheAppRightAfterSavingTheReorderLevel() throws Exception {
        controller = Robolectric.buildActivity(DishwasherMainActivity.class, screen.getIntent()).setup();
        screen = controller.get();
        openThePodPicker("3");
        screen.findViewById(R.id.button_drs_pod_save).performClick();
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> screen.findViewById(R.id.dishwasherPodsValue) != null && text(R.id.dishwasherPodsValue).equals("3"));
    }

    /** A cloud level that is none of the slot's choices: saving unmoved hands on the choice shown ("0"). */
    @Test
    public void saveTheShownReorderLevel() throws Exception {
        ApplianceApi.refreshAuthorization().toBlocking().first();
        HttpManager.getInstance().postReplenishmentLevel(AppConfig.authorization, "_u42", "0123456789A6", 4).toBlocking().firstOrDefault(null);
        openThePodPicker("4");
        assertEquals(0, ((NumberPicker) screen.findViewById(R.id.dishwasher_pod_picker)).getValue());
        screen.findViewById(R.id.button_drs_pod_save).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        DishwasherDRSFragment drs = (DishwasherDRSFragment) screen.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals(0, drs.getArguments().getInt("replenishmentLevel"));
    }

    /** With replenishment on, a failed status check (an expired token) still opens the dishwasher's status screen. */
    @Test
    public void failedReplenishmentCheckStillShowsTheStatus() throws Exception {
        store.setDataSource(DISHWASHER, "DRS");
        AppConfig.authorization = "Bearer expired";
        try {
            DishwasherMainActivity opened = Robolectric.buildActivity(DishwasherMainActivity.class, screen.getIntent()).setup().get();
            waitFor(() -> opened.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DishwasherMainFragment);
        } finally {
            store.setSetting(DISHWASHER, "DRS", "");
        }
    }

    /** The replenishment screen showing this level, then its pod picker. */
    private void openThePodPicker(String level) throws Exception {
        ApplianceApi.refreshAuthorization().toBlocking().first();
        for (ApplianceItem item : HttpManager.getInstance().getApplianceList(AppConfig.authorization).toBlocking().first().getItems()) {
            store.addAppliance(item);
        }
        screen.selectMenuItem(7);
        waitFor(() -> screen.findViewById(R.id.dishwasherPodsValue) != null && text(R.id.dishwasherPodsValue).equals(level));
        screen.findViewById(R.id.layoutDishwasherPods).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
