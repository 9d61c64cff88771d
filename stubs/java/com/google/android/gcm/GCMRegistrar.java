// Stand-in for the GCM client helper library's GCMRegistrar (gcm.jar, not served by any
// registry): only the members the app calls. There is no registration service here: register()
// answers at once as the service would, with a registration id made from the sender id.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

public final class GCMRegistrar {

    public static void checkDevice(Context context) {
    }

    public static void checkManifest(Context context) {
    }

    public static String getRegistrationId(Context context) {
        return "";
    }

    public static void register(Context context, String... senderIds) {
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").setPackage(context.getPackageName())
                .addCategory(context.getPackageName()).putExtra("registration_id", "standin-" + senderIds[0]));
    }
}
