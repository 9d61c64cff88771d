package com.ge.monogram.applianceUI;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.commonframework.AppConfig;
import com.ge.commonframework.appliance.ApplianceStore;
import com.ge.commonframework.dataModel.XMPPCredential;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.https.jsonstructure.ApplianceItem;
import com.ge.commonframework.https.jsonstructure.oauth.Token;
import com.ge.commonframework.xmpp.XmppManager;
import com.ge.commonframework.xmpp.XmppRosterResponse;
import com.ge.monogram.R;
import com.ge.monogram.appliance.ApplianceApi;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import standin.cloud.Cloud;

/** Shared test setup for the appliance screens: a signed-in session on the stand-in cloud with XMPP up. */
public class CookScreens {

    /** Starts the stand-in cloud, signs in, loads the appliance list and connects XMPP. */
    public static Cloud signIn() throws Exception {
        Cloud cloud = new Cloud("stubs/cloud/household.json", 0, 0);
        System.setProperty("monogram.server", cloud.url());
        // HttpManager reads the server only when it is built; build it again for this cloud.
        Field instance = HttpManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        HttpURLConnection page = (HttpURLConnection) new URL(cloud.url() + "oauth2/auth?redirect_uri="
                + AppConfig.getRedirectUri()).openConnection();
        page.setInstanceFollowRedirects(false);
        HttpManager http = HttpManager.getInstance();
        Token refresh = http.requestRefreshToken(Uri.parse(page.getHeaderField("Location")).getQueryParameter("code")).toBlocking().first();
        AppConfig.accessToken = http.requestAccessToken(refresh.refresh_token).toBlocking().first().access_token;
        AppConfig.mobileDeviceToken = http.requestMobileDeviceToken(AppConfig.accessToken).toBlocking().first().mdt;
        ApplianceApi.refreshAuthorization().toBlocking().first();
        ApplianceStore store = ApplianceStore.getInstance();
        store.init(RuntimeEnvironment.getApplication());
        for (ApplianceItem item : http.getApplianceList(AppConfig.authorization).toBlocking().first().getItems()) {
            store.addAppliance(item);
        }
        XMPPCredential c = http.getXmppCredential().toBlocking().first();
        XmppManager.getInstance().connect(c.jid, c.jidPassword, c.xmppAddress, Integer.parseInt(c.xmppPort));
        waitFor(() -> XmppManager.getInstance().getRosters().size() == 5);
        return cloud;
    }

    public static void stop(Cloud cloud) throws Exception {
        XmppManager.getInstance().disconnect();
        cloud.stop();
        System.clearProperty("monogram.server");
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

    public static void tapPositive() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
