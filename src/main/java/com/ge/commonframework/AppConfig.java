package com.ge.commonframework;

import android.content.Context;
import android.net.Uri;

import com.ge.commonframework.appliance.ApplianceStore;

/**
 * Build flavor, app keys and the session tokens shared by the HTTP callers. Each setter takes a
 * (production, development/field) pair; the getters pick by isProduction().
 */
public class AppConfig {

    // "<token_type> <access_token>" from the account server; empty until the first refresh.
    public static String authorization = "";
    public static String idToken = "";
    // Raw OAuth access token from sign-in, and the mobile device token ("mdt").
    public static String accessToken = "";
    public static String mobileDeviceToken = "";

    private static int buildFlavor = 0;
    private static String[] packageIds = {"", ""};
    private static String[] apiKeys = {"", ""};
    private static String[] clientKeys = {"", ""};
    private static String[] serverKeys = {"", ""};

    /**
     * The one setting that points the cloud and the appliance Wi-Fi module at a local server:
     * the system property "monogram.server", e.g. "http://127.0.0.1:8080/". Null when unset.
     */
    public static String getLocalServer() {
        return System.getProperty("monogram.server");
    }

    public static void setBuildFlavor(int flavor) {
        buildFlavor = flavor;
    }

    public static void setPackageIds(String production, String development) {
        packageIds = new String[]{production, development};
    }

    public static void setApiKeys(String production, String development) {
        apiKeys = new String[]{production, development};
    }

    public static void setClientKeys(String production, String development) {
        clientKeys = new String[]{production, development};
    }

    public static void setServerKeys(String production, String development) {
        serverKeys = new String[]{production, development};
    }

    // Flavors prod (2) and market (6) use the production servers; field (1) and others do not.
    public static boolean isProduction() {
        return buildFlavor == 2 || buildFlavor == 6;
    }

    private static String pick(String[] pair) {
        return isProduction() ? pair[0] : pair[1];
    }

    public static String getAppId() {
        return pick(packageIds);
    }

    public static String getClientId() {
        return pick(clientKeys);
    }

    public static String getClientSecret() {
        return pick(serverKeys);
    }

    public static String getRedirectUri() {
        return "acmehome://oauth";
    }

    public static String getMobileRedirectUri() {
        return "acmehome://drs";
    }

    public static String getAuthHost() {
        return host("accounts");
    }

    public static String getAuthPath() {
        return "/oauth2/auth";
    }

    public static String getDrsHost() {
        return host("drs");
    }

    private static String host(String name) {
        String server = getLocalServer();
        if (server != null)
            return Uri.parse(server).getEncodedAuthority();
        return name + (isProduction() ? "" : "-fld") + ".acme-home.example";
    }

    public static Context getContext() {
        return ApplianceStore.getInstance().getContext();
    }
}
