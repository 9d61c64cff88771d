package com.ge.commonframework.systemUtility;

import android.util.Log;

/**
 * Logcat output; the tag is a class (its simple name is used) or a text.
 */
public class DebugLog {

    private static String tag(Object tag) {
        return tag instanceof Class ? ((Class<?>) tag).getSimpleName() : String.valueOf(tag);
    }

    public static void debug(Object tag, String message) {
        Log.d(tag(tag), message);
    }

    public static void log(Object tag, String message) {
        Log.i(tag(tag), message);
    }

    public static void warn(Object tag, String message) {
        Log.w(tag(tag), message);
    }

    public static void error(Object tag, String message) {
        Log.e(tag(tag), message);
    }
}
