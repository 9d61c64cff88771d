package com.ge.commonframework.systemUtility;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells whether the app is in the foreground, by counting its started activities.
 */
public class SystemStatusHelper implements Application.ActivityLifecycleCallbacks {

    private static SystemStatusHelper instance = null;
    private int startedActivities = 0;

    public static void initialize(Application application) {
        application.registerActivityLifecycleCallbacks(getInstance());
    }

    public static SystemStatusHelper getInstance() {
        if (instance == null)
            instance = new SystemStatusHelper();
        return instance;
    }

    public boolean isForeground() {
        return startedActivities > 0;
    }

    // True while no activity of the app is started (the app is in the background).
    public boolean isConnected() {
        return startedActivities == 0;
    }

    @Override public void onActivityStarted(Activity activity) { startedActivities++; }
    @Override public void onActivityStopped(Activity activity) { startedActivities--; }
    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
    @Override public void onActivityResumed(Activity activity) { }
    @Override public void onActivityPaused(Activity activity) { }
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
    @Override public void onActivityDestroyed(Activity activity) { }
}
