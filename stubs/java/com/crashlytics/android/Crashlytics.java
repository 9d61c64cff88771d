// Stand-in for Crashlytics' com.crashlytics.android.Crashlytics kit (not on Maven Central): the
// app only constructs it for Fabric.with; no crash is reported.
package com.crashlytics.android;

public class Crashlytics {
}
