package com.ge.monogram.applianceUI;

import static com.ge.monogram.TestCloud.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.commonframework.AppConfig;
import com.ge.commonframework.appliance.ApplianceStore;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.https.jsonstructure.ApplianceItem;
import com.ge.commonframework.xmpp.XmppManager;
import com.ge.commonframework.xmpp.XmppRosterResponse;
import com.ge.monogram.R;
import com.ge.monogram.TestCloud;
import com.ge.monogram.appliance.ApplianceApi;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.cloud.Cloud;

/**
 * Shared test setup for the appliance screens: a signed-in session on the stand-in cloud with XMPP up.
 * A subclass gets its screen opened before each test and everything stopped after it.
 */
public abstract class CookScreens<T extends Activity> {
    private final Class<T> type;
    private final String appliance;
    private final String erd;
    protected Cloud cloud;
    protected String jid;
    protected ActivityController<T> controller;
    protected T screen;

    /** The screen opened as from the dashboard, for the household appliance with this MAC. */
    protected CookScreens(Class<T> type, String mac) {
        this(type, mac, null);
    }

    /** The screen opened with just this JID, once the appliance is available, then waited on until it has sent this ERD. */
    protected CookScreens(Class<T> type, String jid, String erd) {
        this.type = type;
        this.appliance = jid;
        this.erd = erd;
    }

    @Before
    public void setUp() throws Exception {
        if (erd == null) {
            cloud = signIn();
            jid = jid(appliance);
            controller = Robolectric.buildActivity(type, intent(type, jid)).setup();
            screen = controller.get();
            idle();
            return;
        }
        cloud = TestCloud.startConnected();
        jid = appliance;
        ApplianceStore store = ApplianceStore.getInstance();
        waitFor(() -> store.isAvailable(jid));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("SelectedJid", jid).putExtra("SelectedPresence", "available");
        screen = Robolectric.buildActivity(type, intent).setup().get();
        waitFor(() -> !store.getValue(jid, erd).isEmpty());
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) controller.pause().stop().destroy();
        TestCloud.stopConnected(cloud);
    }

    protected String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** TestCloud.startConnected(), with the appliance list loaded and every roster entry in. */
    public static Cloud signIn() throws Exception {
        Cloud cloud = TestCloud.startConnected();
        Application app = RuntimeEnvironment.getApplication();
        ApplianceApi.refreshAuthorization().toBlocking().first();
        ApplianceStore store = ApplianceStore.getInstance();
        store.init(app);
        for (ApplianceItem item : HttpManager.getInstance().getApplianceList(AppConfig.authorization).toBlocking().first().getItems()) {
            store.addAppliance(item);
        }
        waitFor(() -> XmppManager.getInstance().getRosters().size() == 5);
        return cloud;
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
}
