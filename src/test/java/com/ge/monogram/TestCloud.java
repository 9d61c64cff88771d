package com.ge.monogram;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.ge.commonframework.AppConfig;
import com.ge.commonframework.dataModel.XMPPCredential;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.https.jsonstructure.oauth.Token;
import com.ge.commonframework.systemUtility.DataManager;
import com.ge.commonframework.xmpp.XmppManager;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import standin.cloud.Cloud;

/**
 * A fresh stand-in cloud (stubs/cloud) per test, with the app's server setting pointed at it.
 * HttpManager keeps the API address it is built with, so its instance is dropped on start and stop.
 * Also the waits every cloud test shares.
 */
public final class TestCloud {

    public static Cloud start() throws Exception {
        return start("stubs/cloud/household.json");
    }

    /** start() with another household file. */
    public static Cloud start(String householdFile) throws Exception {
        Cloud cloud = new Cloud(householdFile, 0, 0);
        System.setProperty("monogram.server", cloud.url());
        dropHttpManager();
        return cloud;
    }

    public static void stop(Cloud cloud) throws Exception {
        cloud.stop();
        System.clearProperty("monogram.server");
        dropHttpManager();
    }

    private static void dropHttpManager() throws Exception {
        Field instance = HttpManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** A code from the sign-in page, as its redirect hands it to ExternalSignInActivity. */
    public static String signInCode() throws IOException {
        HttpURLConnection page = (HttpURLConnection) new URL(AppConfig.getLocalServer() + "oauth2/auth?redirect_uri="
                + AppConfig.getRedirectUri()).openConnection();
        page.setInstanceFollowRedirects(false);
        return Uri.parse(page.getHeaderField("Location")).getQueryParameter("code");
    }

    /** Leaves the session a finished sign-in leaves: tokens, mdt and the stored XMPP credential. */
    public static void signIn(Context context) throws Exception {
        HttpManager http = HttpManager.getInstance();
        Token refresh = http.requestRefreshToken(signInCode()).toBlocking().first();
        AppConfig.accessToken = http.requestAccessToken(refresh.refresh_token).toBlocking().first().access_token;
        AppConfig.authorization = "";
        AppConfig.mobileDeviceToken = http.requestMobileDeviceToken(AppConfig.accessToken).toBlocking().first().mdt;
        XMPPCredential c = http.getXmppCredential().toBlocking().first();
        DataManager.StoreDataToLocal(context, "xmppCredential", new JSONObject().put("jid", c.jid).put("jidPassword", c.jidPassword)
                .put("xmppAddress", c.xmppAddress).put("xmppPort", c.xmppPort).toString());
    }

    /** start() and signIn(), then XMPP connected with the stored credential. */
    public static Cloud startConnected() throws Exception {
        Cloud cloud = start();
        Context app = RuntimeEnvironment.getApplication();
        signIn(app);
        JSONObject c = new JSONObject(DataManager.LoadDataFromLocal(app, "xmppCredential"));
        XmppManager.getInstance().connect(c.getString("jid"), c.getString("jidPassword"), c.getString("xmppAddress"), c.getInt("xmppPort"));
        return cloud;
    }

    /** Logs out before the cloud stops, so that no presence of this session reaches the next test. */
    public static void stopConnected(Cloud cloud) throws Exception {
        XmppManager.getInstance().disconnect();
        waitFor(() -> !XmppManager.getInstance().isConnected());
        stop(cloud);
    }

    /** Waits up to 10 s for the condition, running the main looper at each look. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
