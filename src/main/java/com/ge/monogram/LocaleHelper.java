package com.ge.monogram;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives contexts whose resources use a chosen language. The app offers no language setting, so
 * the saved language is the device's.
 */
public class LocaleHelper {

    public static String getSavedLanguage(Context context) {
        return Locale.getDefault().getLanguage();
    }

    public static Context wrapWithSavedLocale(Context context) {
        return wrapWithLocale(context, getSavedLanguage(context));
    }

    public static Context setLocale(Context context, String language) {
        return wrapWithLocale(context, language);
    }

    public static Context wrapWithLocale(Context context, String language) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(new Locale(language));
        return context.createConfigurationContext(config);
    }
}
