package com.ge.monogram.applianceUI;

import android.content.Context;

import com.ge.monogram.R;

/**
 * Theme and colour of an appliance's screens; every model uses the app's own.
 */
public class ThemeUtil {

    public static int getTheme(Context context, String modelNumber) {
        return R.style.AppTheme;
    }

    public static int getColor(String modelNumber) {
        return R.color.colorPrimary;
    }
}
