package com.ge.monogram;

import android.content.Context;
import android.net.Uri;

import com.ge.commonframework.AppConfig;
import com.ge.commonframework.dataModel.XMPPCredential;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.https.jsonstructure.oauth.Token;
import com.ge.commonframework.systemUtility.DataManager;

import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import standin.cloud.Cloud;

/**
 * One stand-in cloud (stubs/cloud) for the whole test run, since HttpManager keeps the API address
 * it sees first. Sets the app's server setting to it.
 */
public final class TestCloud {
    private static Cloud cloud;

    public static synchronized String url() throws IOException {
        if (cloud == null) {
            cloud = new Cloud("stubs/cloud/household.json", 0, 0);
        }
        System.setProperty("monogram.server", cloud.url());
        return cloud.url();
    }

    /** A code from the sign-in page, as its redirect hands it to ExternalSignInActivity. */
    public static String signInCode() throws IOException {
        HttpURLConnection page = (HttpURLConnection) new URL(url() + "oauth2/auth?redirect_uri="
                + AppConfig.getRedirectUri()).openConnection();
        page.setInstanceFollowRedirects(false);
        return Uri.parse(page.getHeaderField("Location")).getQueryParameter("code");
    }

    /** Leaves the session a finished sign-in leaves: tokens, mdt and the stored XMPP credential. */
    public static void signIn(Context context) throws Exception {
        String code = signInCode();
        HttpManager http = HttpManager.getInstance();
        Token refresh = http.requestRefreshToken(code).toBlocking().first();
        AppConfig.accessToken = http.requestAccessToken(refresh.refresh_token).toBlocking().first().access_token;
        AppConfig.authorization = "";
        AppConfig.mobileDeviceToken = http.requestMobileDeviceToken(AppConfig.accessToken).toBlocking().first().mdt;
        XMPPCredential c = http.getXmppCredential().toBlocking().first();
        DataManager.StoreDataToLocal(context, "xmppCredential", new JSONObject().put("jid", c.jid).put("jidPassword", c.jidPassword)
                .put("xmppAddress", c.xmppAddress).put("xmppPort", c.xmppPort).toString());
    }
}
