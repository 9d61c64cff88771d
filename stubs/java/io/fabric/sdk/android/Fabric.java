// Stand-in for Fabric's io.fabric.sdk.android.Fabric (not on Maven Central): only the member the
// app calls; it starts no kit and reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
