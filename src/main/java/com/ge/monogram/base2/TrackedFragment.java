package com.ge.monogram.base2;

import android.support.v4.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Sends a screen view named after the concrete subclass each time onResume() runs.
 */
public class TrackedFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
        Tracker tracker = AnalyticsTracker.getInstance().getTracker();
        // The simple class name becomes the screen name, so renaming a subclass renames its screen
        // in reports.
        tracker.setScreenName(getClass().getSimpleName());
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
