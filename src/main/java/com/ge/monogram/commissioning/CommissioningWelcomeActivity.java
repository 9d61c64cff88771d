/*
 * Shows the commissioning welcome screen and enables its continue button only once a provisioning
 * token has been fetched. On each resume the button is disabled and a connectivity broadcast watch
 * starts; the first reading starts the token fetch when Wi-Fi or mobile data is up, or shows an
 * error popup otherwise, and the watch is then stopped. The fetch gets an authorization, requests
 * a provisioning token, tries once more with a refreshed authorization after an HTTP 401, and
 * stores the token locally. onPause stops both the watch and the fetch, and the continue button
 * opens a screen chosen by the stored appliance type.
 */
package com.ge.monogram.commissioning;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.https.jsonstructure.ApplianceProvisioningToken;
import com.ge.commonframework.systemUtility.DataManager;
import com.ge.commonframework.systemUtility.NetworkUtil;
import com.ge.monogram.InvalidCertificateActivity;
import com.ge.monogram.LocaleHelper;
import com.ge.monogram.R;
import com.ge.monogram.WelcomeActivity;
import com.ge.monogram.appliance.ApplianceApi;
import com.ge.monogram.commissioning.gasCooktop.CommissioningActivity;
import com.ge.monogram.viewUtility.ActivityHelper;
import com.ge.monogram.viewUtility.FrameAnimWelcome;
import com.ge.monogram.viewUtility.MessageDialog;

import java.net.HttpURLConnection;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * Every screen switch and title choice reads the appliance type saved by
 * CommissioningSelectApplianceActivity rather than anything passed in the intent.
 */
public class CommissioningWelcomeActivity extends ToolbarActivity {

    private Button continueButton;
    private FrameAnimWelcome welcomeAnimation;

    private Subscription tokenSubscription;
    private Subscription connectivitySubscription;
    private ConnectivityOnSubscribe connectivityReceiver;
    private MessageDialog errorDialog;

    /**
     * Holds the last token received by onNext; it starts empty and stays empty until a fetch
     * succeeds.
     */
    private String provisioningToken = "";
    public boolean backPressed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate because ToolbarActivity.onCreate looks up the
        // app_bar toolbar in it, which would otherwise return null.
        setContentView(R.layout.activity_commissioning_welcome2);
        super.onCreate(savedInstanceState);

        // The flag defaults to false, so an ordinary forward launch gets the forward transition
        // and a disabled button.
        backPressed = this.getIntent().getBooleanExtra("back_pressed",false);

        if(backPressed) {
            ActivityHelper.applyBackTransition(this);
        } else {
            ActivityHelper.applyForwardTransition(this);
        }


        continueButton = (Button) findViewById(R.id.comissionwelcomebutton);
        continueButton.setEnabled(backPressed);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The appliance type is read again at click time, so a type saved after onCreate
                // is still honored.
                CommissioningSelectApplianceActivity.Appliance2 index =
                        CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext());
                Intent intent;
                // Only the gas cooktop goes to the gas cooktop flow with a productType extra; the
                // dishwasher, pizza oven, knob and touch types share the OCR step, and any type
                // not listed here, such as the two fridge types, makes the click do nothing.
                switch (index) {
                    case GasCooktop:
                        intent = new Intent(CommissioningWelcomeActivity.this, CommissioningActivity.class);
                        intent.putExtra("productType", CommissioningSelectApplianceActivity.Appliance2.GasCooktop);
                        startActivity(intent);
                        break;
                    case Dishwasher:
                    case PizzaOven:
                    case Knob:
                    case Touch:
                        intent = new Intent(CommissioningWelcomeActivity.this, CommissioningStepBeforeOcr.class);

                        startActivity(intent);
                        break;
                }
            }
        });

        // The two fridge types get the plain welcome title and the fridge welcome text; every
        // other type gets the step title and the connect-your-appliance text.
        switch (CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext())) {
            case FridgeConnectPlus:
            case FridgeLCD:
                setToolbarTitle(getString(R.string.welcome));
                TextView comissionwelcomecontents = (TextView) findViewById(R.id.comissionwelcomecontents);
                comissionwelcomecontents.setText(getString(R.string.commissioning_welcom));
                break;
            default:
                setToolbarTitleRes(R.string.stepWelcome);
                TextView connectYourAppliance = (TextView) findViewById(R.id.comissionwelcomecontents);
                connectYourAppliance.setText(R.string.connect_your_appliance);
                break;
        }

        findViewById(R.id.imageView1).setBackgroundResource(R.drawable.img_welcomescreen_ring);
        findViewById(R.id.imageView2).setBackgroundResource(R.drawable.img_welcomescreen_ring);
        findViewById(R.id.imageView3).setBackgroundResource(R.drawable.img_welcomescreen_ring);

        findViewById(R.id.comissionwelcomepage_anim).setVisibility(View.VISIBLE);
        welcomeAnimation = (FrameAnimWelcome) findViewById(R.id.comissionwelcomepage_anim);
        welcomeAnimation.showRings(false);
    }


    @Override
    public void onDestroy() {
        // The dialog is dismissed here so that it is not left attached to a window that is being
        // destroyed.
        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Both the watch and any running fetch are stopped on pause, so no callback touches the
        // button or starts an activity while the screen is in the background.
        stopConnectivityWatch();
        cancelTokenFetch();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The button is disabled on every resume, including a return by back navigation, until a
        // new fetch completes and onCompleted enables it.
        continueButton.setEnabled(false);
        watchConnectivity();
    }

    public void watchConnectivity() {
        // Wait for the connection state, then fetch the provisioning token once online
        startConnectivityWatch(new Observer<Integer>() {

            @Override
            public void onCompleted() {
                // Do nothing
            }

            @Override
            public void onError(Throwable e) {
                // Do nothing
            }

            @Override
            public void onNext(Integer connectionType) {
                handleConnectivity(connectionType);
            }

            public void handleConnectivity(Integer connectionType) {
                // Codes 0 (Wi-Fi) and 1 (mobile data) come from ConnectivityOnSubscribe; any other
                // code, such as 2 for no connection, keeps the button disabled and shows the
                // popup.
                if (connectionType == 0 || connectionType == 1) {
                    fetchProvisioningToken();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            continueButton.setEnabled(false);
                            showErrorPopup();
                        }
                    });
                }
                // The watch is stopped after the first reading, so each resume handles only one
                // reading and starts at most one token fetch.
                stopConnectivityWatch();
            }
        });
    }

    private void startConnectivityWatch(Observer<Integer> subscriber) {
        // A watch that is still registered is left as is, so a second call does not register a
        // second receiver.
        if (connectivityReceiver == null) {
            // Filter for Connectivity Intents
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

            // Create Listener for Connectivity Intents
            connectivityReceiver = new ConnectivityOnSubscribe(filter);
            // subscribeOn runs the receiver registration on an io thread, and observeOn delivers
            // each connection code to the observer on the main thread.
            connectivitySubscription = Observable.create(connectivityReceiver)
                                          .subscribeOn(rx.schedulers.Schedulers.io())
                                          .observeOn(AndroidSchedulers.mainThread())
                                          .subscribe(subscriber);
        }
    }

    /**
     * The receiver reference is cleared so that the next startConnectivityWatch builds a fresh
     * one; unregister also marks the old one so that a registration still pending on the io thread
     * is skipped.
     */
    public void stopConnectivityWatch() {
        connectivitySubscription.unsubscribe();
        if (connectivityReceiver != null) {
            connectivityReceiver.unregister();
            connectivityReceiver = null;
        }
    }

    private void fetchProvisioningToken() {
        // Subscribe to authorization token, then return a new subscription to provisioning token
        tokenSubscription = ApplianceApi.getAuthorization().flatMap(new Func1() {
            @Override
            public Object call(Object t) {
                return requestProvisioningToken((String) t);
            }

            public Observable<ApplianceProvisioningToken> requestProvisioningToken(String authorization) {
                return HttpManager.getInstance().requestApplianceProvisioningToken(authorization);
            }
        }).onErrorResumeNext(new Func1() {
            @Override
            public Object call(Object t) {
                return handleTokenError((Throwable) t);
            }

            public Observable<ApplianceProvisioningToken> handleTokenError(Throwable e) {
                // Only a 401 leads to a second attempt; the status is taken from the error by
                // HttpManager.
                int status = HttpManager.getInstance().getStatusCode(e);
                if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    // Subscribe to new authorization token, then return a new subscription to provisioning token again
                    return ApplianceApi.refreshAuthorization().flatMap(new Func1() {
                        @Override
                        public Object call(Object t) {
                            return requestProvisioningToken((String) t);
                        }

                        public Observable<ApplianceProvisioningToken> requestProvisioningToken(String authorization) {
                            return HttpManager.getInstance().requestApplianceProvisioningToken(authorization);
                        }
                    });
                }
                // Errors other than 401 are passed on unchanged to the subscriber.
                return Observable.error(e);
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ApplianceProvisioningToken>() {
            @Override
            public void onCompleted() {
                // The end of the token stream is what enables the continue button.
                continueButton.setEnabled(true);
            }

            @Override
            public void onError(Throwable e) {
                int status = HttpManager.getInstance().getStatusCode(e);
                // A status of 1000 opens InvalidCertificateActivity, a 401 still present after the
                // refresh attempt returns the user to WelcomeActivity, and any other failure shows
                // the error popup.
                if (status == 1000){
                    Intent intent = new Intent(getApplicationContext(), InvalidCertificateActivity.class);
                    startActivity(intent);
                } else if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    Intent intent = new Intent(getApplicationContext(), WelcomeActivity.class);
                    startActivity(intent);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showErrorPopup();
                        }
                    });
                }
            }

            @Override
            public void onNext(ApplianceProvisioningToken token) {
                // The token is stored under the key "apt" so that later commissioning screens can
                // read it.
                DataManager.StoreDataToLocal(getApplicationContext(), "apt", token.apt);
                provisioningToken = token.apt;
            }
        });
    }

    /**
     * This can be called when no fetch is running; the reference is cleared so that a repeated
     * call does no further work.
     */
    public void cancelTokenFetch() {
        if (tokenSubscription != null) {
            tokenSubscription.unsubscribe();
        }
        tokenSubscription = null;
        // No longer wait for login or provisioning response
    }

    public void showErrorPopup() {
        // Any earlier dialog is dismissed before the reference is replaced, so onDestroy only
        // has the most recent dialog left to dismiss.
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
        errorDialog = new MessageDialog(this,
                R.string.popup_modelNumberOops,
                R.string.popup_welcomeoops_contents,
                R.string.popup_button_OK,
                null);
        errorDialog.show();
    }

    @Override
    public void onBackPressed() {
        ActivityHelper.applyBackTransition(this);
        Intent intent = new Intent(this, CommissioningSelectApplianceActivity.class);
        intent.putExtra("FromWelcomeActivity", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Turns connectivity broadcasts into an Observable of codes: subscribing registers a receiver
     * that emits 0, 1 or 2 for each broadcast.
     */
    public class ConnectivityOnSubscribe implements Observable.OnSubscribe<Integer> {
        private IntentFilter filter;
        private BroadcastReceiver receiver;
        private boolean unregistered;

        public ConnectivityOnSubscribe(IntentFilter filter) {
            this.filter = filter;
        }

        /**
         * This method and register are synchronized because register runs on the io thread while
         * unregister runs on the main thread; the flag is never reset, so an instance cannot be
         * reused.
         */
        public synchronized void unregister() {
            // Safe before call() has run; a registration that arrives later is then skipped.
            unregistered = true;
            if (receiver != null) {
                unregisterReceiver(receiver);
                receiver = null;
            }
        }

        @Override
        public void call(final Subscriber<? super Integer> subscriber) {
            register(subscriber);
        }

        /**
         * registerReceiver and unregisterReceiver here are the enclosing activity's methods, which
         * is why this is an inner class.
         */
        public synchronized void register(final Subscriber<? super Integer> subscriber) {
            if (unregistered) {
                return;
            }
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String result = NetworkUtil.getConnectionStatus(context);
                    int status;
                    // The result is compared with constant.equals, so a null or unrecognized
                    // status falls through to code 2.
                    if ("Wifi enabled".equals(result)) {
                        status = 0; // Connected to Wifi network
                    } else if ("Mobile data enabled".equals(result)) {
                        status = 1; // Connected to Mobile network
                    } else {
                        status = 2; // No connection
                    }
                    subscriber.onNext(status);
                }
            };
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is wrapped with the saved locale so that this screen's resources
        // resolve in the user's chosen language.
        super.attachBaseContext(LocaleHelper.wrapWithSavedLocale(base));
    }

}
