package com.ge.monogram;

import android.content.Context;

public class GCMCustomBroadcastReceiver extends com.google.android.a.b_2 {
    @Override
    protected String a(Context ctx) {
        // Fully qualified name of GCMIntentService; must change if that class is renamed or moved.
        return "com.ge.monogram.GCMIntentService";
    }

}
