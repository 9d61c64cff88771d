/*
 * Drives the whole signed-in path against the Cloud that TestCloud starts. The sign-in code is
 * exchanged step by step for tokens, an XMPP credential and the appliance list; then the first
 * appliance is reached over XMPP, its cache is read and one value is written. HttpManager is a
 * fresh instance, while ApplianceStore and XmppManager are shared singletons, so the appliance is
 * cleared before and after use.
 */
package com.ge.commonframework;

import static com.ge.monogram.TestCloud.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ge.commonframework.appliance.ApplianceStore;
import com.ge.commonframework.dataModel.XMPPCredential;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.https.jsonstructure.ApplianceList;
import com.ge.commonframework.https.jsonstructure.oauth.MDTFormat;
import com.ge.commonframework.https.jsonstructure.oauth.Token;
import com.ge.commonframework.xmpp.XmppManager;
import com.ge.monogram.TestCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import retrofit2.adapter.rxjava.HttpException;
import standin.cloud.Cloud;

/** HttpManager and XmppManager against the stand-in cloud (stubs/cloud), started here on free ports. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CloudEndToEndTest {

    @Test
    public void signInChainThenAnErdWriteAndTheValuesItImplies() throws Exception {
        Cloud cloud = TestCloud.start();
        ApplianceStore store = ApplianceStore.getInstance();
        store.init(RuntimeEnvironment.getApplication());
        HttpManager http = new HttpManager();

        // The sign-in page redirects with a code; code -> refresh -> access token -> mdt -> XMPP credential.
        String code = TestCloud.signInCode();
        Token refresh = http.requestRefreshToken(code).toBlocking().first();
        Token access = http.requestAccessToken(refresh.refresh_token).toBlocking().first();
        MDTFormat mdt = http.requestMobileDeviceToken(access.access_token).toBlocking().first();
        // getXmppCredential takes no token argument, so the mobile device token goes into
        // AppConfig first; in the same way, accessToken is set before requestGeToken.
        AppConfig.mobileDeviceToken = mdt.mdt;
        XMPPCredential credential = http.getXmppCredential().toBlocking().first();
        AppConfig.accessToken = access.access_token;
        Token tokens = http.requestGeToken().toBlocking().first();
        // The header value is the token type and the access token joined by one space.
        ApplianceList list = http.getApplianceList(tokens.token_type + " " + tokens.access_token).toBlocking().first();
        assertEquals(5, list.getItems().size());
        // Exchanging the same code a second time must fail with an HttpException that
        // getStatusCode reads as 401.
        try {
            http.requestRefreshToken(code).toBlocking().first();
            fail("a code is good once");
        } catch (HttpException e) {
            assertEquals(401, http.getStatusCode(e));
        }

        // The wall oven: its cache, then a cook setting whose publish also carries the new current mode.
        String oven = list.getItems().get(0).getJid();
        // Removing the appliance first makes the availability wait below start from a cleared
        // entry rather than one left by an earlier test.
        store.removeAppliance(oven);
        XmppManager xmpp = XmppManager.getInstance();
        // The credential carries the port as a string, so it is parsed here.
        xmpp.connect(credential.jid, credential.jidPassword, credential.xmppAddress, Integer.parseInt(credential.xmppPort));
        waitFor(() -> store.isAvailable(oven));
        xmpp.requestCache(oven);
        waitFor(() -> store.getValue(oven, "0x5109").equals("015e"));
        store.setValue(oven, "0x5100", "13015e000000a0000000000000");
        waitFor(() -> store.getValue(oven, "0x5101").equals("02"));

        // Disconnecting and removing the appliance leave the shared singletons empty for the next
        // test.
        xmpp.disconnect();
        store.removeAppliance(oven);
        TestCloud.stop(cloud);
    }
}
