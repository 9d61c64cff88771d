package com.ge.monogram.viewUtility;

import android.app.Activity;

import com.ge.monogram.R;

/**
 * Screen-change animations: forward slides the new screen in from the right, back from the left.
 */
public class ActivityHelper {

    public static void applyForwardTransition(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public static void applyBackTransition(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
