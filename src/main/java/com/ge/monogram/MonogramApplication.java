/*
 * Sets up process-wide state before any activity runs. It records the singleton and application
 * context, logs each resumed activity as an analytics screen view, and configures AppConfig for
 * the build flavor. It then loads the stored device token, setting
 * SplashActivity.badPaddingDetected when the stored value is the "BadPaddingException" marker.
 * Finally it initializes ApplianceStore with its supported codes, registers for GCM push and
 * initializes SystemStatusHelper. SplashActivity reads the token and the padding flag only after
 * this method has finished.
 */
package com.ge.monogram;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.ge.commonframework.AppConfig;
import com.ge.commonframework.appliance.ApplianceStore;
import com.ge.commonframework.systemUtility.DataManager;
import com.ge.commonframework.systemUtility.SystemStatusHelper;
import com.ge.monogram.base2.AnalyticsTracker;
import com.google.android.gms.analytics.HitBuilders;

public class MonogramApplication extends android.support.multidex.MultiDexApplication {
    /**
     * Both statics are set in onCreate. Until then, getInstance and getAppContext return null.
     */
    private static MonogramApplication instance;
    private static Context appContext;
    /**
     * Read by SplashActivity when building the appliance list. When true, a virtual appliance is
     * added ahead of the server's items.
     */
    public static boolean virtualDeviceEnabled = false;

    public boolean termsAccepted = false;
    public boolean commissioningTestMode = false;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        instance = this;
        registerActivityLifecycleCallbacks(
                new ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle bundle) {

                    }

                    @Override
                    public void onActivityStarted(Activity activity) {

                    }

                    @Override
                    public void onActivityResumed(Activity activity) {


                        // Each resume sends one screen view named by the activity's simple class
                        // name, for example "SplashActivity", so returning to a screen counts
                        // again.
                        if(activity != null) {
                            // Set screen name.
                            AnalyticsTracker.getInstance().getTracker().setScreenName(activity.getClass().getSimpleName());
                            // Send a screen view.
                            AnalyticsTracker.getInstance().getTracker().send(new HitBuilders.ScreenViewBuilder().build());
                        }
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {

                    }

                    @Override
                    public void onActivityStopped(Activity activity) {

                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {

                    }
                }
        );

        // Flavor codes passed to AppConfig are field 1, prod 2 and market 6. Any other flavor
        // stays 0. Only field starts Crashlytics.
        int flavor = 0;
        if ("field".equals(BuildConfig.FLAVOR)) {
            io.fabric.sdk.android.Fabric.with(this, new com.crashlytics.android.Crashlytics());
            flavor = 1;
            // Configure tracker for Google Analytics
            com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).setDryRun(true);
        } else if ("prod".equals(BuildConfig.FLAVOR)) {

            // Field and prod both put Google Analytics in dry-run mode, so hits are built but not
            // sent. Market and other flavors keep the default.
            com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).setDryRun(true);
            flavor = 2;
        } else if ("market".equals(BuildConfig.FLAVOR)) {
            flavor = 6;
        }

        AppConfig.setBuildFlavor(flavor);
        AppConfig.setPackageIds("YOUR_PRD_APP_ID", "YOUR_DEV_APP_ID");
        AppConfig.setApiKeys("37706432463468497639706957657357756f552f",
                "54090841c362ea5f72caea7b1c184a987901e19b");
        AppConfig.setClientKeys("625761417571427545506c6574674875423565774a6d3268617663383753733d",
                "756a75b5f10e69201915823e5d812660462d023e52f302225f5f444336f34f69");
        AppConfig.setServerKeys("brillion.6b3463614e38767865656c704b4f456e58434f71",
                "brillion.664c43657350486378547662353472754e664750");

        // load mdtValue from DataManager
        if (AppConfig.mobileDeviceToken.isEmpty()) {
            // The token is loaded only when none is in memory. If the stored value is the string
            // "BadPaddingException", the token stays empty and the flag later sends SplashActivity
            // to InvalidCertificateActivity.
            String mdtValue = DataManager.LoadDataFromLocal(this.getBaseContext(), "mdt");
            // The flag is cleared first, so a successful load overrides any earlier value in this
            // process.
            SplashActivity.badPaddingDetected = false;
            // check for BadPaddingException
            if (mdtValue.equals("BadPaddingException")) {
                AppConfig.mobileDeviceToken = "";
                SplashActivity.badPaddingDetected = true;
            } else {
                AppConfig.mobileDeviceToken = mdtValue;
            }

        }


        // The supported codes are set on the store before init, so they are in place when init
        // runs with the base context.
        ApplianceStore.getInstance().setSupportedCodes(new String[]{"03", "07", "06", "0c", "0d"});
        ApplianceStore.getInstance().init(getBaseContext());


        // register for push notifications
        registerPushToken();

        // Initialize SystemStatusHelper
        SystemStatusHelper.initialize(this);
    }

    /**
     * Reuses an existing GCM registration by storing it under "pushToken". Otherwise it starts
     * registration, and GCMIntentService.onRegistered stores the ID when it arrives.
     */
    public void registerPushToken() {

        String regId = com.google.android.gcm.GCMRegistrar.getRegistrationId(this);
        // checkDevice and checkManifest run before any registration. The GCM library throws from
        // them if the device or manifest cannot support GCM.
        com.google.android.gcm.GCMRegistrar.checkDevice(this);
        com.google.android.gcm.GCMRegistrar.checkManifest(this);

        // An empty string from getRegistrationId means no registration is stored yet.
        if (regId.equals("")) {
            com.google.android.gcm.GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
        } else {
            DataManager.StoreDataToLocal(getApplicationContext(), "pushToken", regId);
        }
    }

    public static MonogramApplication getInstance() {
        return instance;
    }

    public static Context getAppContext(){
        return appContext;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The application context is wrapped with English, unlike the activities shown here, which
        // use the saved locale.
        super.attachBaseContext(LocaleHelper.wrapWithLocale(newBase, "en"));
    }
}
