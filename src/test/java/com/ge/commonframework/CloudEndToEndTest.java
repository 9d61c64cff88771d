package com.ge.commonframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.ge.commonframework.appliance.ApplianceStore;
import com.ge.commonframework.dataModel.XMPPCredential;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.https.jsonstructure.ApplianceList;
import com.ge.commonframework.https.jsonstructure.oauth.MDTFormat;
import com.ge.commonframework.https.jsonstructure.oauth.Token;
import com.ge.commonframework.xmpp.XmppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import retrofit2.adapter.rxjava.HttpException;
import standin.cloud.Cloud;

/** HttpManager and XmppManager against the stand-in cloud (stubs/cloud), started here on free ports. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CloudEndToEndTest {

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void signInChainThenAnErdWriteAndTheValuesItImplies() throws Exception {
        // Its own cloud on free ports, so the write below leaves the run's shared TestCloud as it is.
        Cloud cloud = new Cloud("stubs/cloud/household.json", 0, 0);
        String setting = System.getProperty("monogram.server");
        System.setProperty("monogram.server", cloud.url());
        ApplianceStore store = ApplianceStore.getInstance();
        store.init(RuntimeEnvironment.getApplication());
        HttpManager http = new HttpManager();

        // The sign-in page redirects with a code; code -> refresh -> access token -> mdt -> XMPP credential.
        HttpURLConnection page = (HttpURLConnection) new URL(cloud.url() + "oauth2/auth?redirect_uri=" + AppConfig.getRedirectUri()).openConnection();
        page.setInstanceFollowRedirects(false);
        String code = Uri.parse(page.getHeaderField("Location")).getQueryParameter("code");
        Token refresh = http.requestRefreshToken(code).toBlocking().first();
        Token access = http.requestAccessToken(refresh.refresh_token).toBlocking().first();
        MDTFormat mdt = http.requestMobileDeviceToken(access.access_token).toBlocking().first();
        AppConfig.mobileDeviceToken = mdt.mdt;
        XMPPCredential credential = http.getXmppCredential().toBlocking().first();
        AppConfig.accessToken = access.access_token;
        Token tokens = http.requestGeToken().toBlocking().first();
        ApplianceList list = http.getApplianceList(tokens.token_type + " " + tokens.access_token).toBlocking().first();
        assertEquals(5, list.getItems().size());
        try {
            http.requestRefreshToken(code).toBlocking().first();
            fail("a code is good once");
        } catch (HttpException e) {
            assertEquals(401, http.getStatusCode(e));
        }

        // The wall oven: its cache, then a cook setting whose publish also carries the new current mode.
        String oven = list.getItems().get(0).getJid();
        store.removeAppliance(oven);
        XmppManager xmpp = XmppManager.getInstance();
        xmpp.connect(credential.jid, credential.jidPassword, credential.xmppAddress, Integer.parseInt(credential.xmppPort));
        waitFor(() -> store.isAvailable(oven));
        xmpp.requestCache(oven);
        waitFor(() -> store.getValue(oven, "0x5109").equals("015e"));
        store.setValue(oven, "0x5100", "13015e000000a0000000000000");
        waitFor(() -> store.getValue(oven, "0x5101").equals("02"));

        xmpp.disconnect();
        store.removeAppliance(oven);
        cloud.stop();
        if (setting != null) System.setProperty("monogram.server", setting);
        else System.clearProperty("monogram.server");
    }
}
