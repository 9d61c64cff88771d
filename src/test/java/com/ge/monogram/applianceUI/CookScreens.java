package com.ge.monogram.applianceUI;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.commonframework.AppConfig;
import com.ge.commonframework.appliance.ApplianceStore;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.https.jsonstructure.ApplianceItem;
import com.ge.commonframework.systemUtility.DataManager;
import com.ge.commonframework.xmpp.XmppManager;
import com.ge.commonframework.xmpp.XmppRosterResponse;
import com.ge.monogram.R;
import com.ge.monogram.TestCloud;
import com.ge.monogram.appliance.ApplianceApi;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.cloud.Cloud;

/** Shared test setup for the appliance screens: a signed-in session on the stand-in cloud with XMPP up. */
public class CookScreens {

    /** Starts the stand-in cloud, signs in, loads the appliance list and connects XMPP. */
    public static Cloud signIn() throws Exception {
        Cloud cloud = TestCloud.start();
        Application app = RuntimeEnvironment.getApplication();
        TestCloud.signIn(app);
        ApplianceApi.refreshAuthorization().toBlocking().first();
        ApplianceStore store = ApplianceStore.getInstance();
        store.init(app);
        for (ApplianceItem item : HttpManager.getInstance().getApplianceList(AppConfig.authorization).toBlocking().first().getItems()) {
            store.addAppliance(item);
        }
        JSONObject c = new JSONObject(DataManager.LoadDataFromLocal(app, "xmppCredential"));
        XmppManager.getInstance().connect(c.getString("jid"), c.getString("jidPassword"), c.getString("xmppAddress"),
                Integer.parseInt(c.getString("xmppPort")));
        waitFor(() -> XmppManager.getInstance().getRosters().size() == 5);
        return cloud;
    }

    public static void stop(Cloud cloud) throws Exception {
        XmppManager.getInstance().disconnect();
        TestCloud.stop(cloud);
    }

    /** The roster JID of the household appliance with this MAC, with its values loaded. */
    public static String jid(String mac) throws InterruptedException {
        String jid = null;
        for (XmppRosterResponse r : XmppManager.getInstance().getRosters()) {
            if (r.getJid().startsWith(mac)) jid = r.getJid();
        }
        final String found = jid;
        ApplianceStore.getInstance().setPresence(found, "available");
        ApplianceStore.getInstance().clearCache(found);
        XmppManager.getInstance().requestCache(found);
        waitFor(() -> !ApplianceStore.getInstance().getCache(found).isEmpty());
        return found;
    }

    /** The dashboard's intent for an appliance screen. */
    public static Intent intent(Class<?> screen, String jid) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("SelectedJid", jid)
                .putExtra("SelectedPresence", "available").putExtra("PreviousActivity", "DashboardActivity")
                .putExtra("SelectedTheme", R.style.AppTheme).putExtra("SelectedColor", R.color.colorPrimary);
    }

    /** Waits until the stand-in appliance has published a value. */
    public static void waitForValue(String jid, String erd, String value) throws InterruptedException {
        waitFor(() -> value.equals(ApplianceStore.getInstance().getValue(jid, erd)));
    }

    /** Taps a view and lets the screen react (Butter Knife re-arms its click debounce by a post). */
    public static void click(View view) {
        view.performClick();
        idle();
    }

    public static void tapPositive() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    /** Runs the main looper, with the clock moved on a frame so that posted view work is done too. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(30);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
