package com.ge.monogram.applianceUI.dishwasher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import com.ge.commonframework.AppConfig;
import com.ge.commonframework.appliance.ApplianceStore;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.https.jsonstructure.ApplianceItem;
import com.ge.commonframework.systemUtility.DataManager;
import com.ge.commonframework.xmpp.XmppManager;
import com.ge.monogram.R;
import com.ge.monogram.TestCloud;
import com.ge.monogram.appliance.ApplianceApi;
import com.ge.monogram.applianceUI.ApplianceManager;
import com.ge.commonframework.https.jsonstructure.schedule.ScheduleItemData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.cloud.Cloud;

/** The dishwasher screens against the stand-in cloud's dishwasher (cycle "Normal", controls unlocked). */
@RunWith(RobolectricTestRunner.class)
public class DishwasherJobsTest {
    private static final String DISHWASHER = "0123456789a6_u42@127.0.0.1/wildcat";
    private final ApplianceStore store = ApplianceStore.getInstance();
    private Cloud cloud;
    private DishwasherMainActivity activity;

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Signs in to the stand-in cloud, connects XMPP and opens the fridge with its cache. */
    @Before
    public void setUp() throws Exception {
        cloud = TestCloud.start();
        TestCloud.signIn(RuntimeEnvironment.getApplication());
        JSONObject c = new JSONObject(DataManager.LoadDataFromLocal(RuntimeEnvironment.getApplication(), "xmppCredential"));
        XmppManager.getInstance().connect(c.getString("jid"), c.getString("jidPassword"), c.getString("xmppAddress"), c.getInt("xmppPort"));
        waitFor(() -> store.isAvailable(DISHWASHER));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DishwasherMainActivity.class)
                .putExtra("SelectedJid", DISHWASHER).putExtra("SelectedPresence", "available");
        activity = Robolectric.buildActivity(DishwasherMainActivity.class, intent).setup().get();
        waitFor(() -> !store.getValue(DISHWASHER, "0x301f").isEmpty());
    }

    @After
    public void tearDown() throws Exception {
        XmppManager.getInstance().disconnect();
        TestCloud.stop(cloud);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** W1 + W2: the status shows cycle and pods; the lock switch sets bit 1 of the fourth digit of 0x3007. */
    @Test
    public void lockTheControlsFromTheStatusScreen() throws Exception {
        waitFor(() -> text(R.id.text_normal).equals("Normal"));
        assertEquals("Approx. " + Integer.parseInt(store.getValue(DISHWASHER, "0x301f"), 16), text(R.id.statusPodsRemaining));
        Switch lock = activity.findViewById(R.id.lockControlValue);
        assertFalse(lock.isChecked());
        lock.setChecked(true);
        waitFor(() -> store.getValue(DISHWASHER, "0x3007").equals("0002"));
        lock.setChecked(false);
        waitFor(() -> store.getValue(DISHWASHER, "0x3007").equals("0000"));
    }

    /** W8: the drawer's product info entry shows the appliance's numbers and versions. */
    @Test
    public void productInfoPage() {
        activity.selectMenuItem(5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ZDT975SSJSS", text(R.id.text_model_number));
        assertEquals("AB100006", text(R.id.text_serial_number));
        assertEquals("1.2.3.4", text(R.id.text_software_version));
        assertEquals("2.1.8.0", text(R.id.text_wifi_module_version));
    }

    /** W3: the pods count is written as four hex digits. */
    @Test
    public void correctThePodsRemaining() throws Exception {
        Intent intent = new Intent().putExtra("SelectedJid", DISHWASHER).putExtra("currentPodValue", "10");
        UpdatePodsRemainingActivity screen = Robolectric.buildActivity(UpdatePodsRemainingActivity.class, intent).setup().get();
        ((NumberPicker) screen.findViewById(R.id.podsPicker)).setValue(200);
        screen.findViewById(R.id.saveButton).performClick();
        waitFor(() -> store.getValue(DISHWASHER, "0x301f").equals("00c8"));
        assertTrue(screen.isFinishing());
    }

    /** W5: the reorder level picked from the slot's choices ("0", "3", "5", "10") is shown and saved in the cloud. */
    @Test
    public void chooseTheReorderLevel() throws Exception {
        ApplianceApi.refreshAuthorization().toBlocking().first();
        for (ApplianceItem item : HttpManager.getInstance().getApplianceList(AppConfig.authorization).toBlocking().first().getItems()) {
            store.addAppliance(item);
        }
        activity.selectMenuItem(7);
        waitFor(() -> activity.findViewById(R.id.dishwasherPodsValue) != null && text(R.id.dishwasherPodsValue).equals("3"));
        activity.findViewById(R.id.layoutDishwasherPods).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // as a finger's scroll sets it: the change is told to the picker's listener
        ReflectionHelpers.callInstanceMethod(activity.findViewById(R.id.dishwasher_pod_picker), "setValueInternal",
                ClassParameter.from(int.class, 2), ClassParameter.from(boolean.class, true));
        activity.findViewById(R.id.button_drs_pod_save).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> activity.findViewById(R.id.dishwasherPodsValue) != null && text(R.id.dishwasherPodsValue).equals("5"));
        waitFor(() -> HttpManager.getInstance().getReplenishmentLevel(AppConfig.authorization, "0123456789A6")
                .toBlocking().first().data.get(0).value.equals("5"));
    }
}
