package com.ge.monogram;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread through one Handler, so cancelAll() stops everything posted.
 */
public class MainThreadHelper {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void post(Runnable task) {
        handler.post(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }

    public static void cancel(Runnable task) {
        handler.removeCallbacks(task);
    }

    public static void cancelAll() {
        handler.removeCallbacksAndMessages(null);
    }
}
