// Stand-in for the GCM client helper library's GCMRegistrar (gcm.jar, not served by any
// registry): only the members the app calls. There is no registration service here, so no
// registration id is ever held and register() asks nobody.
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {

    public static void checkDevice(Context context) {
    }

    public static void checkManifest(Context context) {
    }

    public static String getRegistrationId(Context context) {
        return "";
    }

    public static void register(Context context, String... senderIds) {
    }
}
