package com.ge.monogram.applianceUI;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the dashboard and the appliance screens. It tells when the app as a whole goes to the
 * background (no started screen of this kind counted) and comes back.
 */
public class BaseActivity extends AppCompatActivity {
    private static int startedCount = 0;
    private static boolean inBackground = false;

    /** Set when the screen was re-created while XMPP was down; the first roster clears it. */
    protected boolean waitingForConnection = false;
    private boolean appStateTracking = true;
    private boolean counted = false;
    /** A screen met for the first time loads its data itself; only one shown before is brought up to date. */
    private boolean shownBefore = false;

    /**
     * While off, this screen leaving (e.g. to commissioning) does not count as the app going to
     * the background. Turning it on again counts the screen in.
     */
    protected void setAppStateTracking(boolean enabled) {
        appStateTracking = enabled;
        if (enabled && !counted) {
            countIn();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (appStateTracking && !counted) {
            countIn();
        }
        shownBefore = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (counted) {
            counted = false;
            if (--startedCount == 0 && appStateTracking && !isChangingConfigurations()) {
                inBackground = true;
                onAppBackground();
            }
        }
    }

    private void countIn() {
        counted = true;
        if (startedCount++ == 0 && inBackground) {
            inBackground = false;
            if (shownBefore) {
                onAppForeground();
            }
        }
    }

    public void onAppForeground() {
        refreshCacheIfNeeded();
    }

    public void onAppBackground() {
    }

    /** Brings the appliance's data up to date; screens add their own part. */
    public void refreshCacheIfNeeded() {
    }
}
