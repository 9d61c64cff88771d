/*
 * Covers the shared commissioning screens one rule at a time. These include where each appliance
 * choice leads and how the choice is stored, the hand-off of the home network and its password,
 * and the password length and format checks. They also cover the message shown when the module
 * reports no networks and the flash-failed retry path. Each test saves an appliance type first
 * through select, and tearDown resets the two static fields these screens change, sessionFlag and
 * selectedAppliance. Two tests start the test cloud; one of them serves a copy of the household
 * stub whose module has an empty network list.
 */
package com.ge.monogram.commissioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.commonframework.dataModel.WifiNetworkInfo;
import com.ge.commonframework.systemUtility.DataManager;
import com.ge.monogram.R;
import com.ge.monogram.TestCloud;
import com.ge.monogram.commissioning.CommissioningSelectApplianceActivity.Appliance2;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;

import standin.cloud.Cloud;

@RunWith(RobolectricTestRunner.class)
public class CommissioningRulesTest {

    /**
     * The Robolectric application, used as the context for local storage and system services.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // The flash-failed screen sets and clears sessionFlag, so it is reset after every test.
        CommissioningGlobals.sessionFlag = false;
        CommissioningSelectApplianceActivity.selectedAppliance = null;
    }

    /**
     * Stores the choice through the same call the selection screen uses.
     */
    private void select(Appliance2 appliance) {
        CommissioningSelectApplianceActivity.saveSelectedAppliance(context, appliance);
    }

    /** Picking a type stores it; fridges go to the cap-touch flow, the others to the welcome step. */
    @Test
    public void choosingAnApplianceOpensItsFlow() {
        // The activity manager is given a task list with one entry before the selection screen is
        // built.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        Activity activity = Robolectric.buildActivity(CommissioningSelectApplianceActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.choose_appliance);
        // The adapter holds eight rows, written as seven plus one.
        assertEquals(7 + 1, list.getAdapter().getCount());

        // Clicking position 2 stores Dishwasher and starts the welcome step.
        list.performItemClick(null, 2, 2);
        assertEquals(Appliance2.Dishwasher, CommissioningSelectApplianceActivity.loadSelectedAppliance(context));
        assertEquals(CommissioningWelcomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Position 3 starts the cap-touch host instead of the welcome step.
        list.performItemClick(null, 3, 3);
        assertEquals(CommissioningFridgeCapTouchMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The chosen type is stored by name and read back after the in-memory copy is gone. */
    @Test
    public void selectedApplianceIsStoredByName() {
        select(Appliance2.PizzaOven);
        // The choice is stored as the enum constant's name, so renaming a constant stops saved
        // values from being read back.
        assertEquals("PizzaOven", DataManager.LoadDataFromLocal(context, "applianceName"));
        // Clearing the static copy makes loadSelectedAppliance read the stored name back.
        CommissioningSelectApplianceActivity.selectedAppliance = null;
        assertEquals(Appliance2.PizzaOven, CommissioningSelectApplianceActivity.loadSelectedAppliance(context));
        // Saving null makes load return null rather than the previously saved type.
        select(null);
        assertNull(CommissioningSelectApplianceActivity.loadSelectedAppliance(context));
    }

    /** A secured home network asks for its password, then connecting gets ssid, security and password. */
    @Test
    public void homeNetworkAndPasswordGoToConnecting() {
        select(Appliance2.Dishwasher);
        ArrayList<WifiNetworkInfo> networks = new ArrayList<>();
        networks.add(new WifiNetworkInfo("Home", "WPA2_AES_PSK"));
        // The networks are passed as a serializable list under the empty-string extra key.
        Activity list = Robolectric.buildActivity(CommissioningStepHomeNetworkList.class,
                new Intent(context, CommissioningStepHomeNetworkList.class).putExtra("", networks)).setup().get();
        ListView networkList = list.findViewById(R.id.commissioning_list);
        // The row's own view is passed as the clicked view, as a real tap would do.
        networkList.performItemClick(networkList.getAdapter().getView(0, null, networkList), 0, 0);
        Intent passwordIntent = shadowOf(list).getNextStartedActivity();
        assertEquals("WPA2_AES_PSK", passwordIntent.getStringExtra("securityType"));

        Activity password = Robolectric.buildActivity(CommissioningStepHomeNetworkPassword.class, passwordIntent).setup().get();
        ((EditText) password.findViewById(R.id.commissioning_ap_password_input)).setText("secret");
        password.findViewById(R.id.commissioning_button_next).performClick();
        // The password screen's result is handed back to the list by hand, because Robolectric
        // does not deliver results between activities that are built separately.
        shadowOf(list).receiveResult(passwordIntent, shadowOf(password).getResultCode(), shadowOf(password).getResultIntent());

        // The list starts connecting only after that result, carrying the ssid, the security type
        // and the password.
        Intent connecting = shadowOf(list).getNextStartedActivity();
        assertEquals(CommissioningConnectingActivity.class.getName(), connecting.getComponent().getClassName());
        assertEquals("Home", connecting.getStringExtra("ssid"));
        assertEquals("WPA2_AES_PSK", connecting.getStringExtra("securityType"));
        assertEquals("secret", connecting.getStringExtra("routerPassword"));
    }

    /** A secured network's Connect needs a password of four or more characters. */
    @Test
    public void securedNetworkPasswordNeedsFourCharacters() {
        select(Appliance2.Dishwasher);
        Activity password = Robolectric.buildActivity(CommissioningStepHomeNetworkPassword.class,
                new Intent(context, CommissioningStepHomeNetworkPassword.class).putExtra("securityType", "WPA2_AES_PSK")).setup().get();
        EditText input = password.findViewById(R.id.commissioning_ap_password_input);
        Button connect = password.findViewById(R.id.commissioning_button_next);
        // Three characters leave Connect off, and four turn it on.
        input.setText("abc");
        assertFalse(connect.isEnabled());
        input.setText("abcd");
        assertTrue(connect.isEnabled());
    }

    /** On another network, deleting a secured network's password turns Connect off again. */
    @Test
    public void otherNetworkConnectGoesOffWhenPasswordIsDeleted() {
        select(Appliance2.Dishwasher);
        Activity other = Robolectric.buildActivity(CommissioningStepOtherNetwork.class).setup().get();
        ((EditText) other.findViewById(R.id.commissioning_othernetworkname)).setText("Hidden");
        ListView security = other.findViewById(R.id.commissioning_securitylist);
        // Row 4 is a secured type, so Connect then depends on the password field.
        security.performItemClick(security.getAdapter().getView(4, null, security), 4, 4);
        EditText password = other.findViewById(R.id.commissioning_otherpassword);
        Button connect = other.findViewById(R.id.commissioning_button_next);
        password.setText("secret");
        assertTrue(connect.isEnabled());
        // Clearing the field must turn Connect off again, not just leave it in its earlier state.
        password.setText("");
        assertFalse(connect.isEnabled());
    }

    /** The module password is exactly 8 capital consonants. */
    @Test
    public void modulePasswordMustBeEightCapitalConsonants() {
        select(Appliance2.Dishwasher);
        Activity activity = Robolectric.buildActivity(CommissioningStepAfterOcr.class).setup().get();
        EditText input = activity.findViewById(R.id.commissioning_ocr_input);
        Button next = activity.findViewById(R.id.commissioning_button_next);
        // Seven characters, and eight that include a vowel, both fail; lower-case consonants pass
        // and the field shows them in capitals.
        input.setText("BCDFGHJ");
        assertFalse(next.isEnabled());
        input.setText("BCDFGHJA");
        assertFalse(next.isEnabled());
        input.setText("bcdfghjk");
        assertTrue(next.isEnabled());
        assertEquals("BCDFGHJK", input.getText().toString());
    }

    /** A module that lists no networks ends the wait with a message instead of leaving it up. */
    @Test
    public void moduleWithoutNetworksEndsTheWait() throws Exception {
        // Reads the household stub, replaces the module's networks with an empty array and writes
        // the result to a temp file for the cloud to serve.
        JsonObject household = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/cloud/household.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        household.getAsJsonObject("module").add("networks", new JsonArray());
        Path file = Files.createTempFile("household", ".json");
        Files.write(file, household.toString().getBytes(StandardCharsets.UTF_8));
        // Passing a path makes the cloud serve that household file.
        Cloud cloud = TestCloud.start(file.toString());
        try {
            select(Appliance2.Knob);
            Activity activity = Robolectric.buildActivity(CommissioningStepAfterOcr.class).setup().get();
            ((EditText) activity.findViewById(R.id.commissioning_ocr_input)).setText("BCDFGHJK");
            activity.findViewById(R.id.commissioning_button_next).performClick();
            // Right after Next the latest dialog is the wait dialog; once it closes, the latest
            // one must be a message dialog showing the no-networks popup text.
            Dialog wait = ShadowDialog.getLatestDialog();
            TestCloud.waitFor(() -> !wait.isShowing());
            MaterialDialog message = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertTrue(message.isShowing());
            assertEquals(context.getString(R.string.commissioning4of5_Popup), message.getContentView().getText().toString());
        } finally {
            TestCloud.stop(cloud);
            Files.delete(file);
        }
    }

    /** A flashing light sends ovens through "Wi-Fi off" then back to Wi-Fi on; the cooktop answers 40. */
    @Test
    public void flashFailedDrivesWifiOffOnRetry() {
        select(Appliance2.Knob);
        // The first press sets sessionFlag and opens step 2 of 5; a second flash-failed screen's
        // press clears the flag again, so presses alternate between the two paths.
        Activity first = Robolectric.buildActivity(CommissioningFlashFailedActivity.class).setup().get();
        first.findViewById(R.id.commissioning_button_next).performClick();
        assertTrue(CommissioningGlobals.sessionFlag);
        assertEquals(CommissioningStep2of5Activity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        Activity second = Robolectric.buildActivity(CommissioningFlashFailedActivity.class).setup().get();
        second.findViewById(R.id.commissioning_button_next).performClick();
        assertFalse(CommissioningGlobals.sessionFlag);

        // For the gas cooktop, the same button finishes the screen with result code 40.
        select(Appliance2.GasCooktop);
        Activity cooktop = Robolectric.buildActivity(CommissioningFlashFailedActivity.class).setup().get();
        cooktop.findViewById(R.id.commissioning_button_next).performClick();
        assertEquals(40, shadowOf(cooktop).getResultCode());
        assertTrue(cooktop.isFinishing());
    }
}
