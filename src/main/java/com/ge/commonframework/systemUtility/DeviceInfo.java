/*
 * Static reads of the app's version name and the platform's release, model and manufacturer
 * strings.
 */
package com.ge.commonframework.systemUtility;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * App and device details for the User-Agent header.
 */
public class DeviceInfo {

    public static String getAppVersion(Context context) {
        try {
            // Looks up the app's own package with no flags; a failed lookup gives "" instead of an
            // exception.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }
}
