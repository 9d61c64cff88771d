/*
 * Points the GCM broadcast receiver at GCMIntentService by returning that service's fully
 * qualified class name.
 */
package com.ge.monogram;

import android.content.Context;

public class GCMCustomBroadcastReceiver extends com.google.android.gcm.GCMBroadcastReceiver {
    @Override
    protected String getGCMIntentServiceClassName(Context ctx) {
        return "com.ge.monogram.GCMIntentService";
    }

}
