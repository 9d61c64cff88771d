package com.ge.monogram;

/**
 * Build settings that the Android build would generate; this Maven build has the one flavor.
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.ge.monogram";
    public static final String FLAVOR = "prod";
}
