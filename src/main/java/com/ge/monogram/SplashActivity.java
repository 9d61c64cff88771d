/*
 * Splash screen that decides where a launch goes. With the padding flag set, it goes to
 * InvalidCertificateActivity. With no device token, it goes to WelcomeActivity after three
 * seconds. With a token, it goes to DashboardActivity once appliances load and XMPP reports a
 * roster. The appliance list comes through RxJava, retrying once with a refreshed authorization
 * after a 401. It is stored in ApplianceStore, then the privacy policy check runs, and this
 * class's onResult connects XMPP. A roster update, or onResume after one, calls
 * proceedToDashboard, which navigates only when SystemStatusHelper.isConnected returns false.
 */
package com.ge.monogram;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AppCompatActivity;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.commonframework.AppConfig;
import com.ge.commonframework.appliance.ApplianceInfo;
import com.ge.commonframework.appliance.ApplianceStore;
import com.ge.commonframework.connection.ConnectionManager;
import com.ge.commonframework.connection.NewConnectionManager;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.https.jsonstructure.ApplianceItem;
import com.ge.commonframework.https.jsonstructure.ApplianceList;
import com.ge.commonframework.systemUtility.DataManager;
import com.ge.commonframework.systemUtility.SystemStatusHelper;
import com.ge.commonframework.xmpp.XmppDataResponse;
import com.ge.commonframework.xmpp.XmppListener;
import com.ge.commonframework.xmpp.XmppManager;
import com.ge.commonframework.xmpp.XmppRosterResponse;
import com.ge.monogram.applianceUI.ApplianceManager;
import com.ge.monogram.applianceUI.dashboard.DashboardActivity;
import com.ge.monogram.appliance.ApplianceApi;
import com.ge.monogram.callback.BooleanCallback;
import com.ge.monogram.html.PrivacyPolicyDialog;
import com.ge.monogram.viewUtility.MessageDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

import rx.Observer;

public class SplashActivity extends AppCompatActivity implements BooleanCallback {
    private final String tag = "SplashActivity";
    /**
     * Set by MonogramApplication when the stored token load reports a padding failure, and cleared
     * by InvalidCertificateActivity's re-sign-in. Being static, it holds across activity instances
     * within one process.
     */
    public static Boolean badPaddingDetected = false;
    /**
     * Filled in onNext and handed to ApplianceStore in onCompleted.
     */
    private ArrayList<ApplianceInfo> appliances = new ArrayList<>();
    /**
     * Notification text from the launch extras. Empty means a normal launch. proceedToDashboard
     * clears it once forwarded.
     */
    private String notificationMessage = "";
    /**
     * Set on the first proceedToDashboard call. onResume uses it to retry navigation, and the
     * listener uses it to ignore later roster updates.
     */
    private boolean rosterLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getString("notificationMessage") != null) {
                notificationMessage = extras.getString("notificationMessage");
            }
        }

        // The full splash runs only when this is the task's root or when the launch carries
        // notification text. Otherwise, for example a second launch while a task already exists,
        // the activity just finishes.
        if (isTaskRoot() || !notificationMessage.equals("")) {
            if (badPaddingDetected) {
                Intent intent = new Intent(this, InvalidCertificateActivity.class);
                intent.putExtra("BadPaddingException", true);
                startActivity(intent);
                finish();
            } else {

                setContentView(R.layout.activity_splash);
                // The shared-element transition is set only when SDK_INT is greater than 21, so
                // from API 22 up.
                if (Build.VERSION.SDK_INT > 21) {
                    Transition changeImageTransform = TransitionInflater.from(this).inflateTransition(R.transition.change_image_transform);
                    getWindow().setSharedElementEnterTransition(changeImageTransform);

                }

                final View logoView = findViewById(R.id.img_logo);
                // An empty token sends the user to WelcomeActivity after 3000 ms, with the logo as
                // the shared "profile" element. This activity is not finished.
                if (AppConfig.mobileDeviceToken.isEmpty()) {
                    MainThreadHelper.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(SplashActivity.this, logoView, "profile");
                            Intent intent = new Intent(SplashActivity.this, WelcomeActivity.class);
                            startActivity(intent, options.toBundle());
                        }
                    }, 3000);
                } else {
                    // The load starts first and the listener is registered after it. Both paths
                    // lead to proceedToDashboard.
                    loadAppliances();
                    XmppManager.getInstance().addListener(xmppListener);
                }

                // start the app close observer service
                startService(new Intent(getBaseContext(), ConnectionManager.AppCloseObserver.class));
                // Both connection managers are initialized on every full splash, whichever token
                // branch ran above.
                ConnectionManager.getInstance().init(MonogramApplication.getInstance());


                //init newconnection manager
                NewConnectionManager.getInstance().init(getApplicationContext());

                View view = findViewById(R.id.splash_ring);
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.splash_lighting);


                // The ring animation starts in both token branches.
                view.startAnimation(animation);
            }
        } else {
            finish();
        }
    }


    @Override
    protected void onResume() {

        super.onResume();
        // Once proceedToDashboard has run, each resume calls it again until it navigates. This
        // covers a roster that arrived while the connection check failed or the activity was in
        // the background.
        if (rosterLoaded) {
            proceedToDashboard();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removing the listener stops roster updates reaching a destroyed activity.
        // proceedToDashboard and the load's error path may have removed it already.
        XmppManager.getInstance().removeListener(xmppListener);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_splash, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private XmppListener xmppListener = new XmppListener() {
        @Override
        public void onRosterUpdated(ArrayList<XmppRosterResponse> rosterList) {
            // Only the first roster update navigates, because proceedToDashboard sets
            // rosterLoaded. Later attempts come from onResume.
            if (!rosterLoaded) {
                proceedToDashboard();
            }
        }

        @Override
        public void onReceivedData(XmppDataResponse responseData) {

        }
    };

    /**
     * Marks the roster as loaded. When isConnected returns false, it installs an ApplianceManager
     * callback and opens DashboardActivity in a fresh task, passing any notification text under
     * "notification". When it returns true, nothing more happens until the next onResume.
     */
    public void proceedToDashboard() {
        rosterLoaded = true;
        if (!SystemStatusHelper.getInstance().isConnected()) {
            XmppManager.getInstance().removeListener(xmppListener);
            try {
                // The callback outlives this activity, which finishes below. On status 1000 it
                // opens InvalidCertificateActivity, drops the listener and releases the
                // ApplianceManager.
                ApplianceManager.getInstance().setCallback(new ApplianceManager.ApplianceCallback() {
                    @Override
                    public void onStatusChanged(int status) {
                        switch (status) {
                            case 1000:
                                Intent intent = new Intent(SplashActivity.this, InvalidCertificateActivity.class);
                                startActivity(intent);
                                XmppManager.getInstance().removeListener(xmppListener);
                                ApplianceManager.getInstance().release();
                                break;
                        }
                    }

                    @Override
                    public void onMessageReceived(String message) {

                    }
                });
                if (notificationMessage.isEmpty()) {
                    Intent intent = new Intent(this, DashboardActivity.class);
                    // NEW_TASK with CLEAR_TASK empties the task, so Back from the dashboard cannot
                    // return to the splash or welcome screens.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(this, DashboardActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("notification", notificationMessage);
                    // Cleared before starting, so a repeated call does not forward the same text
                    // twice.
                    notificationMessage = "";
                    startActivity(intent);
                    finish();
                }
            } catch (Exception e) {
            }
        }
    }


    /**
     * Reads the JSON stored under "xmppCredential" and connects with its jid, jidPassword,
     * xmppAddress and xmppPort. The port is stored as a string and parsed, so "5222" becomes 5222.
     * Any failure, such as a missing key, non-JSON text or a non-numeric port, is caught, and no
     * connection is attempted.
     */
    public void connectXmpp() {
        try {
            String xmppCredential = DataManager.LoadDataFromLocal(getBaseContext(), "xmppCredential");

            JSONObject jsonXmpp = (JSONObject) new JSONTokener(xmppCredential).nextValue();
            String jid = jsonXmpp.getString("jid");
            String jidPassword = jsonXmpp.getString("jidPassword");
            String xmppAddress = jsonXmpp.getString("xmppAddress");
            Integer xmppPort = Integer.parseInt(jsonXmpp.getString("xmppPort"));
            XmppManager.getInstance().connect(jid, jidPassword, xmppAddress, xmppPort);
        } catch (Exception e) {

        }
    }

    private void loadAppliances() {

        // Gets an authorization, then fetches the appliance list with it. Network work runs on the
        // io scheduler and results arrive on the main thread.
        ApplianceApi.getAuthorization().flatMap(new rx.functions.Func1<String, rx.Observable<ApplianceList>>() {
            @Override
            public rx.Observable<ApplianceList> call(String authorization) {
                return fetchApplianceList(authorization);
            }

            private rx.Observable<ApplianceList> fetchApplianceList(String authorization) {
                return HttpManager.getInstance().getApplianceList(authorization);
            }
        }).onErrorResumeNext(new rx.functions.Func1<Throwable, rx.Observable<ApplianceList>>() {
            @Override
            public rx.Observable<ApplianceList> call(Throwable throwable) {
                return handleAuthError(throwable);
            }

            private rx.Observable<ApplianceList> handleAuthError(Throwable throwable) {
                int statusCode = HttpManager.getInstance().getStatusCode(throwable);
                // Only a 401 triggers a refresh and one refetch. A failure of that retry, even
                // another 401, is not retried again and reaches onError.
                if (statusCode == 401) {
                    return ApplianceApi.refreshAuthorization().flatMap(new rx.functions.Func1<String, rx.Observable<ApplianceList>>() {
                        @Override
                        public rx.Observable<ApplianceList> call(String authorization) {
                            return fetchApplianceList(authorization);
                        }

                        private rx.Observable<ApplianceList> fetchApplianceList(String authorization) {
                            return HttpManager.getInstance().getApplianceList(authorization);
                        }
                    });
                } else {
                    return rx.Observable.error(throwable);
                }
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<ApplianceList>() {
            @Override
            public void onCompleted() {
                // onCompleted comes after every onNext, so the store gets the fully built list.
                // Then the privacy policy check runs with this activity, a BooleanCallback, whose
                // onResult connects XMPP.
                ApplianceStore.getInstance().setAppliances(appliances);
                checkPrivacyPolicy();
            }

            @Override
            public void onError(Throwable throwable) {
                int statusCode = HttpManager.getInstance().getStatusCode(throwable);

                // Status 1000 opens InvalidCertificateActivity without the padding extra. A 401
                // still failing after the refresh opens WelcomeActivity. Anything else shows a
                // connectivity dialog whose button does nothing. In each case the listener is
                // removed afterward, so no roster update will navigate.
                if (statusCode == 1000) {

                    Intent intent = new Intent(getApplicationContext(), InvalidCertificateActivity.class);
                    startActivity(intent);

                } else if (statusCode == 401) {

                    Intent intent = new Intent(getApplicationContext(), WelcomeActivity.class);
                    startActivity(intent);
                } else {
                    new MessageDialog(SplashActivity.this, R.string.popup_connectivity, R.string.popup_connectivity_contents_splash, R.string.blank, new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                        }
                    }).show();
                }
                XmppManager.getInstance().removeListener(xmppListener);
            }

            @Override
            public void onNext(ApplianceList applianceItems) {
                addAppliances(applianceItems);
            }

            private void addAppliances(ApplianceList applianceItems) {
                // When virtualDeviceEnabled is set, the virtual appliance goes in first, ahead of
                // the server items.
                if (MonogramApplication.virtualDeviceEnabled)
                    appliances.add(createVirtualAppliance());

                List<ApplianceItem> items = applianceItems.getItems();
                for (ApplianceItem item : items) {
                    // Each server item is converted by the store but held only in the local list
                    // until onCompleted hands the list over.
                    ApplianceInfo appliance = ApplianceStore.getInstance().createApplianceInfo(item);

                    appliances.add(appliance);

                }
            }
        });
    }

    /**
     * Registers a virtual appliance with the store, then returns the store's entry whose ID equals
     * ApplianceStore.virtualApplianceId. If none matches, it builds a standalone ApplianceInfo
     * from the store's virtual constants, sets a presence and returns that instead.
     */
    public static ApplianceInfo createVirtualAppliance() {
        ApplianceStore.getInstance().addVirtualAppliance(false, "virtual-appliance@xmpp.example", "03", "KCUP", "");
        for (ApplianceInfo appliance : ApplianceStore.getInstance().getAppliances()) {
            if (appliance.getId().equals(ApplianceStore.virtualApplianceId)) {
                return appliance;
            }
        }

        ApplianceInfo appliance = new ApplianceInfo();
        appliance.setId(ApplianceStore.virtualApplianceId);
        appliance.setMacAddress(ApplianceStore.virtualApplianceSerial);
        appliance.setModelNumber(ApplianceStore.virtualApplianceType);
        appliance.setSerialNumber(ApplianceStore.virtualApplianceSerial, true);
        appliance.setNickname("", true);
        appliance.setDisplayName("virtual device");
        appliance.setStatus("unknown");
        ApplianceStore.getInstance().setPresence("virtual-presence@xmpp.example", "unknown");
        return appliance;
    }

    private void checkPrivacyPolicy() {
        PrivacyPolicyDialog privacyPolicyDialog = new PrivacyPolicyDialog();
        // The true argument and this activity are passed to the dialog, and the resulting onResult
        // call is what starts the XMPP connection.
        privacyPolicyDialog.checkPrivacyPolicy(SplashActivity.this, true);
    }

    @Override
    public void onResult(boolean termsAccepted) {
        // connectXmpp runs on the UI thread whichever thread calls onResult. termsAccepted is not
        // checked.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                connectXmpp();
            }
        });

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Uses the saved locale, unlike the application context, which MonogramApplication wraps
        // with English.
        super.attachBaseContext(LocaleHelper.wrapWithSavedLocale(newBase));
    }

}
