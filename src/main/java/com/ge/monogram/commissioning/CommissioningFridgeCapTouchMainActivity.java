package com.ge.monogram.commissioning;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ge.commonframework.connection.NewConnectionManager;
import com.ge.commonframework.dataModel.WifiNetworkInfo;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.https.HttpsAsyncSocket;
import com.ge.commonframework.https.HttpsListener;
import com.ge.commonframework.https.HttpsResponse;
import com.ge.commonframework.https.jsonstructure.ApplianceProvisioningToken;
import com.ge.commonframework.systemUtility.DataManager;
import com.ge.commonframework.systemUtility.NetworkUtil;
import com.ge.commonframework.xmlParsers.NetworkListXmlParserHandler;
import com.ge.commonframework.xmlParsers.SingleDataXmlParserHandler;
import com.ge.commonframework.xmpp.XmppDataResponse;
import com.ge.commonframework.xmpp.XmppError;
import com.ge.commonframework.xmpp.XmppListener;
import com.ge.commonframework.xmpp.XmppManager;
import com.ge.commonframework.xmpp.XmppRosterResponse;
import com.ge.monogram.InvalidCertificateActivity;
import com.ge.monogram.LocaleHelper;
import com.ge.monogram.MainThreadHelper;
import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.WelcomeActivity;
import com.ge.monogram.appliance.ApplianceApi;
import com.ge.monogram.applianceUI.dashboard.DashboardActivity;
import com.ge.monogram.base2.AnalyticsTracker;
import com.ge.monogram.base2.TrackedFragment;
import com.ge.monogram.viewUtility.ActivityHelper;
import com.ge.monogram.commissioning.fridgeCapTouchFragments.ApplianceSetupIntroFragment;
import com.ge.monogram.commissioning.fridgeCapTouchFragments.CapTouchConnectedFragment;
import com.ge.monogram.commissioning.fridgeCapTouchFragments.CapTouchStep1Guide3Fragment;
import com.ge.monogram.commissioning.fridgeCapTouchFragments.CapTouchStep2Fragment;
import com.ge.monogram.commissioning.fridgeCapTouchFragments.CapTouchStep3NetworkListFragment;
import com.ge.monogram.commissioning.fridgeCapTouchFragments.CapTouchStep3NetworkPasswordFragment;
import com.ge.monogram.commissioning.fridgeCapTouchFragments.CaptouchGuideOneFragment;
import com.ge.monogram.commissioning.fridgeCapTouchFragments.CaptouchGuideTwoFragment;
import com.ge.monogram.commissioning.fridgeCapTouchFragments.ConnectWelcomeFragment;
import com.ge.monogram.commissioning.fridgeCapTouchFragments.ConnectingFragment;
import com.ge.monogram.commissioning.fridgeCapTouchFragments.ConnectionFailedDetailFragment;
import com.ge.monogram.commissioning.fridgeCapTouchFragments.OopsFailedFragment;
import com.ge.monogram.commissioning.fridgeCapTouchFragments.OtherNetworkFragment;
import com.ge.monogram.commissioning.fridgeCapTouchFragments.RelaunchFailedFragment;
import com.ge.monogram.commissioning.fridgeCapTouchFragments.ShowMeHowFragment;
import com.ge.monogram.commissioning.fridgeCapTouchFragments.WrongPasswordFragment;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.xml.sax.InputSource;

import rx.Observer;
import rx.Subscriber;
import rx.Subscription;

/**
 * This activity is responsible for going through all the necessary steps required
 * to provision a CapTouch appliance.
 * We use a large switch statement to control all the logic and state of the data entry
 * and layout.
 */
public class CommissioningFridgeCapTouchMainActivity extends android.support.v7.app.AppCompatActivity implements CommissioningStepView {
    /**
     * CLASS PROPRTIES AND MEMBERS
     **********************************************/

    private final static String TAG = CommissioningFridgeCapTouchMainActivity.class.getSimpleName();


    // TIME and RETRY related properties
    private NetworkListRequestTask networkListTask;
    private SendNetworkChoiceTask networkChoiceTask;
    private MacRequestTask macRequestTask;
    private SendAptTask aptTask;

    private Timer timeoutTimer;
    private Subscription tokenSubscription;
    private NetworkTypeObservable networkTypeObservable;
    private Subscription networkTypeSubscription;
    private ConnectivityObservable connectivityObservable;
    private Subscription connectionSubscription;
    private ConnectivityManager connectivityManager;
    private Runnable ssidCheckRunnable;
    private Runnable xmppConnectRunnable;
    private ConnectivityManager.NetworkCallback networkCallback;

    // Special step targets
    final private int exitStep = -3;
    final private int oopsStep = -2;
    final private int dashboardStep = -1;

    private final String modulePrefix = "GE_MODULE_";
    private Fragment currentFragment;

    // Index of the step currently shown
    private int currentStep = 0;

    private String aptToken = "";

    public ArrayList<WifiNetworkInfo> wifiNetworks = null;

    private Toolbar toolbar;

    private Boolean paused = false;
    private String moduleSsid = "";

    private String modulePassword = "";
    private String selectedSsid = "";
    private String applianceJid = "";

    private String passphrase = "";
    private String securityMode = "";

    boolean rosterMatched;
    boolean applianceAvailable;


    /**
     * STATE MANAGEMENT PROPRTIES
     **********************************************/
    // UI CONTROL / MANAGEMENT PROPERTIES - used for state managment and synching
    private FragmentManager fragmentManager = getSupportFragmentManager();
    private boolean provisioningInProgress = false;
    private int retryCount = 0;
    private int connectionStep = 0;

    /**
     * LIFECYCLE AND HANDLERS
     **********************************************/

    /**
     * Main activity lifecycle method
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_commissioning_fridge_captouch_main);

        if (Build.VERSION.SDK_INT == 17) {
            getWindow().setSoftInputMode(23);
        }
        ActivityHelper.applyForwardTransition(this);
        registerHttpsListener();

        moveToNextStep();
    }

    /**
     * Main activity lifecycle method
     */
    @Override
    protected void onResume() {
        super.onResume();
        paused = false;

    }

    /**
     * Main activity lifecycle method
     */
    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
    }

    /**
     * Main activity lifecycle method
     */
    @Override
    protected void onDestroy() {
        unregisterHttpsListener();
        unregisterXmppListener();
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        if (xmppConnectRunnable != null) {
            MainThreadHelper.cancel(xmppConnectRunnable);
        }
        unsubscribeConnectivity();
        stopWatchingWifiSsid();
        super.onDestroy();
    }

    /**
     * Handler for the back button
     */
    @Override
    public void onBackPressed() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);

        switch (currentStep) {
            case 1:
                super.onBackPressed();
                break;
            case 6:
                moveToPreviousStep();
                break;
            case 7:
                if (currentFragment instanceof ShowMeHowFragment) {
                    ((ShowMeHowFragment) currentFragment).goBack();
                }
                break;
            case 8:
                moveToPreviousStep();
                break;
            // Back is ignored while connecting and on the result screens
            case 12:
            case 13:
            case 14:
                break;
            // default simple case back one
            default:
                moveToPreviousStep();
                break;


        }
    }



    /**
     * FRAGMENT CONTROL / MANAGEMENT METHODS
     **********************************************/
    /**
     * Moves to the next step
     */
    @Override
    public void moveToNextStep() {
        int next = 5;

        switch (currentStep) {
            case 3:
            case 8:
                break;
            // Step2 goes straight to the network list
            case 6:
                next = 9;
                break;
            // Password entry continues with the connecting step
            case 10:
                next = 12;
                break;
            // Go to dashboard after connected screen
            case 13:
                next = dashboardStep;
                break;
            // Start over
            case 15:
                next = 1;
                break;
            case 16:
                next = oopsStep;
                break;
            // For all other steps, just go to the next logical step
            default:
                next = currentStep + 1;
                break;
        }

        if (next == dashboardStep) {
            Intent myIntent = new Intent(this, DashboardActivity.class);
            myIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(myIntent);
        }
        else if (next == oopsStep) {
            Intent myIntent = new Intent(this, DashboardActivity.class);
            myIntent.putExtra("fromCommissioningOops",true);
            myIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(myIntent);
        }
        else {
            setStepState(next, true);
        }
    }

    /**
     * Moves to the previous step
     */
    @Override
    public void moveToPreviousStep() {
        int next = 6;

        switch (currentStep) {
            // steps to go back to
            case 5:
                next = 3;
                break;
            case 7:
                break;
            case 8:
                next = 5;
                break;
            // Start over from join network step
            case 9:
                updateStatus(0);
                break;
            case 11:
                next = 9;
                break;
            case 13:
                next = exitStep;
                break;
            case 15:
            case 16:
                next = 14;
                break;
            // default simple case back one
            default:
                next = currentStep - 1;
                break;
        }

        setStepState(next, false);
    }

    /**
     * Sets the current step state
     *
     * @param step
     * @param forward
     */
    @Override
    public void setStepState(int step, boolean forward) {
        Fragment newFragment = createFragment(step);
        int enter, exit;

        if (step == exitStep) {
            return;
        }

        if (forward) {
            enter = R.anim.slide_in_left;
            exit = R.anim.slide_out_left;
        } else {
            enter = R.anim.slide_in_right;
            exit = R.anim.slide_out_right;
        }

        try {
            fragmentManager.beginTransaction()
                    .setCustomAnimations(enter, exit)
                    .replace(R.id.fragment_container, newFragment)
                    .commit();
            this.currentFragment = newFragment;
            this.currentStep = step;
        } catch (NullPointerException e) {
            // Stay on the current step
        }
    }

    /**
     * Sets the current step state after a delay of time
     *
     * @param step
     * @param forward
     * @param milliSeconds
     */
    @Override
    public void setStepStateWithTimeout(final int step, final boolean forward, int milliSeconds) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                setStepState(step, forward);
            }
        }, milliSeconds);

    }

    /**
     * Create fragments based on index
     *
     * @param step
     * @return
     */
    public Fragment createFragment(int step) {
        TrackedFragment fragment;

        switch (step) {
            case 1:
                fragment = new ConnectWelcomeFragment();
                break;
            case 2:
                fragment = new ApplianceSetupIntroFragment();
                break;
            case 3:
                fragment = new CaptouchGuideOneFragment();
                break;
            case 4:
                fragment = new CaptouchGuideTwoFragment();
                break;
            case 5:
                fragment = new CapTouchStep1Guide3Fragment();
                break;
            case 6:
                fragment = new CapTouchStep2Fragment();
                break;
            case 7:
                fragment = new ShowMeHowFragment();
                break;
            case 8:
                fragment = new WrongPasswordFragment();
                break;
            case 9:
                fragment = new CapTouchStep3NetworkListFragment();
                break;
            case 10:
                fragment = new CapTouchStep3NetworkPasswordFragment();
                break;
            case 11:
                fragment = new OtherNetworkFragment();
                break;
            case 12:
                fragment = new ConnectingFragment();
                break;
            case 13:
                fragment = new CapTouchConnectedFragment();
                break;
            case 14:
                fragment = new OopsFailedFragment();
                break;
            case 15:
                fragment = new RelaunchFailedFragment();
                break;
            case 16:
                fragment = new ConnectionFailedDetailFragment();
                break;
            default:
                fragment = null;
                break;
        }

        return fragment;
    }

    /**
     * Register HTTPS listener
     */
    public void registerHttpsListener() {
        HttpsAsyncSocket.getInstance().addListener(httpsListener);
    }

    /**
     * Unregister HTTPS listener
     */
    public void unregisterHttpsListener() {
        HttpsAsyncSocket.getInstance().removeListener();
    }

    /**
     * Register XMPP Listener
     */
    public void registerXmppListener() {
        XmppManager.getInstance().addListener(xmppListener);
    }

    /**
     * Unregisters the XMPP listener
     */
    @Override
    public void unregisterXmppListener() {

        XmppManager.getInstance().removeListener(xmppListener);
    }

    /**
     * Returns the current connection status
     */
    @Override
    public int getConnectionStep() {
        return connectionStep;
    }

    /**
     * REQUEST and DATA PROCESSING METHODS
     **********************************************/
    class SendAptTask implements Runnable {
        private volatile boolean running = true;
        private Thread worker = null;

        /**
         * Stop task
         */
        public void stop() {
            running = false;
            // Interrupt the thread if it's sleeping
            if (worker != null) {
                worker.interrupt();
                worker = null;
            }
        }

        @Override
        public void run() {
            worker = Thread.currentThread();
            boolean success = false;
            try {
                int retries = 3;
                String xmlData = "";
                while (retries > 0 && running) {
                    if (!success) {
                        xmlData = "<aptUriType><apt>" +
                                DataManager.LoadDataFromLocal(getApplicationContext(), "apt") +
                                "</apt></aptUriType>";
                        success = HttpsAsyncSocket.getInstance().sendHttpsRequest("POST", "sendAPT", modulePassword, xmlData);
                    }
                    if (success) {
                        break;
                    } else {
                        retries--;
                        Thread.sleep(1000);
                    }
                }

                if (!success) {
                    handleFailure();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Sending network choice task
     */
    class SendNetworkChoiceTask implements Runnable {
        private volatile boolean running = true;
        private Thread worker = null;

        public void stop() {
            running = false;
            // Interrupt the thread if it's sleeping
            if (worker != null) {
                worker.interrupt();
                worker = null;
            }
        }

        @Override
        public void run() {
            worker = Thread.currentThread();
            boolean success = false;
            try {
                int retries = 3;
                String xmlData = "";
                while (retries > 0 && running) {
                    if (!success) {
                        xmlData = "<commissioningNetworksAvailableUriType><networks><ssid><![CDATA[" +
                                selectedSsid + "]]></ssid><securityMode>" +
                                securityMode + "</securityMode><passphrase><![CDATA[" +
                                passphrase + "]]></passphrase></networks></commissioningNetworksAvailableUriType>";

                        success = HttpsAsyncSocket.getInstance().sendHttpsRequest("POST", "chooseNetwork", modulePassword, xmlData);
                    }
                    if (success) {
                        break;
                    } else {
                        retries--;
                        Thread.sleep(1000);
                    }
                }

                if (!success) {
                    handleFailure();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Requests MAC address
     */
    class MacRequestTask implements Runnable {
        private volatile boolean running = true;
        private Thread worker = null;

        public void stop() {
            running = false;
            // interrupt the thread if it's sleeping
            if (worker != null) {
                worker.interrupt();
                worker = null;
            }
        }

        @Override
        public void run() {
            worker = Thread.currentThread();
            boolean success = false;
            try {
                int retries = 3;
                while (retries > 0 && running) {
                    if (!success) {
                        success = HttpsAsyncSocket.getInstance().sendHttpsRequest("GET", "macid", modulePassword, "");
                    }
                    if (success) {
                        break;
                    } else {
                        retries--;
                        Thread.sleep(1000);
                    }
                }

                if (!success) {
                    handleFailure();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Requests the network list
     */
    class NetworkListRequestTask implements Runnable {
        private volatile boolean running = true;
        private Thread worker = null;

        public void stop() {
            running = false;
            // Interrupt the thread if it's sleeping
            if (worker != null) {
                worker.interrupt();
                worker = null;
            }
        }

        @Override
        public void run() {
            worker = Thread.currentThread();
            boolean success = false;
            int retries = 3;
            try {
                while (retries > 0 && running) {
                    if (!success) {
                        success = HttpsAsyncSocket.getInstance().sendHttpsRequest("GET", "networks", modulePassword, "");
                    }
                    if (success) {
                        break;
                    } else {
                        retries--;
                        Thread.sleep(1000);
                    }
                }

                if (!success) {
                    handleFailure();
                }
            } catch (Exception e) {
                handleFailure();
            }

        }
    }


    /**
     * Parses network list
     *
     * @param filteredData
     */
    private void parseNetworkList(String filteredData) {

        try {
            SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
            NetworkListXmlParserHandler parserHandler = new NetworkListXmlParserHandler();
            parser.parse(new InputSource(new StringReader(filteredData)), parserHandler);

            wifiNetworks = parserHandler.getResult();
        } catch (Exception ex) {

        }
    }

    /**
     * Shows the scanned networks plus an "other" entry
     */
    @Override
    public void showNetworkList() {
        if (wifiNetworks == null) {
            wifiNetworks = new ArrayList<WifiNetworkInfo>();
        }
        ArrayList<WifiNetworkInfo> networkList = (ArrayList<WifiNetworkInfo>) wifiNetworks.clone();
        networkList.add(new WifiNetworkInfo(getString(R.string.other), "Disabled"));

        if (currentFragment instanceof CapTouchStep3NetworkListFragment) {
            ((CapTouchStep3NetworkListFragment)currentFragment).showNetworks(networkList);
        }
    }

    /**
     * SUBSCRIPTION AND OBSERVABLE METHODS
     **********************************************/

    /**
     * Subscribes to SSID changes of the connected Wi-Fi network
     * @param subscriber
     */
    public void subscribeWifiSsid(Observer<String> subscriber) {
        if (connectivityObservable == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            connectivityObservable = new ConnectivityObservable(filter);
            tokenSubscription = rx.Observable.create(connectivityObservable).subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
    }

    /**
     * Subscribes to network type changes
     * @param subscriber
     */
    private void subscribeConnectivity(Observer<Integer> subscriber) {
        if (networkTypeObservable == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            networkTypeObservable = new NetworkTypeObservable(filter);
            networkTypeSubscription = rx.Observable.create(networkTypeObservable).subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
    }

    /**
     * Stops the network type and connectivity subscriptions
     */
    @Override
    public void unsubscribeConnectivity() {
        if (networkTypeSubscription != null) {
            networkTypeSubscription.unsubscribe();
        }
        if (connectionSubscription != null) {
            connectionSubscription.unsubscribe();
        }
        if (networkTypeObservable != null) {
            networkTypeObservable.unregister();
            networkTypeObservable = null;
        }
    }

    /**
     * SETTER METHODS
     **********************************************/
    public void setModuleSsid(String ssid) {
        moduleSsid = ssid;
    }

    @Override
    public void setModulePassword(String password) {
        modulePassword = password;
    }

    /**
     * UI and State Update Methods
     **********************************************/

    /**
     * Requests the network list
     */
    @Override
    public void startNetworkListRequest() {
        updateStatus(1);
        requestNetworkList();
    }

    /**
     * Method that starts network list request.
     */
    @Override
    public void requestNetworkList() {
        // Request network list
        networkListTask = new NetworkListRequestTask();
        new Thread(networkListTask).start();
    }

    /**
     * Sends the chosen network to the appliance
     */
    @Override
    public void sendNetworkChoice() {
        updateStatus(3);
        networkChoiceTask = new SendNetworkChoiceTask();
        new Thread(networkChoiceTask).start();
    }

    /**
     * Method that starts the MAC address request.
     */
    public void requestMacAddress() {
        macRequestTask = new MacRequestTask();
        new Thread(macRequestTask).start();
    }

    /**
     * Resets the connection status
     */
    @Override
    public void resetConnectionStatus() {
        updateStatus(0);
        provisioningInProgress = false;
    }


    /**
     * Watches the Wi-Fi SSID for the appliance module network
     */
    @Override
    public void watchWifiSsid() {
        subscribeWifiSsid(new Subscriber() {

                              @Override
                              public void onCompleted() {
                              }

                              @Override
                              public void onError(Throwable e) {
                              }

                              @Override
                              public void onNext(Object ssid) {
                                  onSsidUpdate((String) ssid);
                              }

                              public void onSsidUpdate(String ssid) {
                                  handleSsid(ssid);
                              }
                          }

        );

        schedulePeriodicSsidCheck();
    }

    /**
     * Stops watching the Wi-Fi SSID
     */
    @Override
    public void stopWatchingWifiSsid() {
        if (connectivityObservable != null) {
            connectivityObservable.unregister();
            connectivityObservable = null;
        }
        cancelTokenSubscription();
        cancelSsidCheck();
    }

    private void schedulePeriodicSsidCheck() {
        if (ssidCheckRunnable == null) {
            ssidCheckRunnable = new Runnable() {
                @Override
                public void run() {
                    String ssid = getCurrentSsid();
                    handleSsid(ssid);

                    // If we're still not connected, reschedule this task for later
                    if (currentFragment instanceof CapTouchStep2Fragment && !((CapTouchStep2Fragment)
                            currentFragment).isNextEnabled()) {
                        MainThreadHelper.postDelayed(ssidCheckRunnable, 7000);
                    }
                }
            };
        }

        MainThreadHelper.cancel(ssidCheckRunnable);
        MainThreadHelper.postDelayed(ssidCheckRunnable, 7000);
    }

    private void cancelSsidCheck() {
        MainThreadHelper.cancel(ssidCheckRunnable);
        ssidCheckRunnable = null;
    }

    private void handleSsid(String ssid) {
        if (ssid.contains(modulePrefix)) {
            setModuleSsid(ssid);

            runOnUiThread(new Runnable() {
                public void run() {
                    if (currentFragment instanceof CapTouchStep2Fragment) {
                        ((CapTouchStep2Fragment)currentFragment).setNextEnabled(true);
                        bindToWifiNetwork();
                    }
                }
            });
        }
        else {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (currentFragment instanceof CapTouchStep2Fragment) {
                        ((CapTouchStep2Fragment)currentFragment).setNextEnabled(false);
                        schedulePeriodicSsidCheck();
                    }
                }
            });
        }
    }

    /**** WIFI RELATED METHODS *************/
    private void bindToWifiNetwork() {
        // Bind the process to the Wi-Fi network while it is the appliance module
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && networkCallback == null) {
            connectivityManager = (ConnectivityManager)getApplication().getSystemService
                    (Context.CONNECTIVITY_SERVICE);
            NetworkRequest.Builder builder;
            builder = new NetworkRequest.Builder();
            //set the transport type do WIFI
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);

            connectivityManager.registerNetworkCallback(builder.build(), networkCallback = new

                    ConnectivityManager.NetworkCallback() {
                        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                        @Override
                        public void onAvailable(Network network) {

                            String ssid = getCurrentSsid();
                            if (ssid.contains(modulePrefix)) {
                                ConnectivityManager.setProcessDefaultNetwork(network);
                            }
                        }

                        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                        @Override
                        public void onLost(Network network) {

                            if (this != null) {
                                ConnectivityManager.setProcessDefaultNetwork(null);
                                connectivityManager.unregisterNetworkCallback(this);
                                networkCallback = null;
                            }
                        }
                    });
        }
    }

    /**
     * Returns the SSID of the connected Wi-Fi network without quotes
     * @return
     */
    private String getCurrentSsid() {
        String ssid = ((WifiManager) MonogramApplication.getInstance().
                getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID();

        if (ssid == null) {
            ssid = "";
        }

        return ssid.replace("\"", "");
    }

    /**
     * Updates status
     *
     * @param newStatus
     */
    public void updateStatus(final int newStatus) {
        connectionStep = newStatus;

        // Update connecting step display
        if (currentStep == 12) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (currentFragment instanceof ConnectingFragment) {
                        ((ConnectingFragment) currentFragment).updateStep(connectionStep);
                    }
                }
            });
        }
    }


    /**
     * Method that sends APT token.
     */
    private void sendApt() {
        updateStatus(5);
        aptTask = new SendAptTask();
        new Thread(aptTask).start();
    }

    /*****************************DATA PROCESSING *********************************/
    /**
     * Strip invalid XML
     *
     * @param input
     * @return
     */
    private String stripInvalidXml(String input) {
        return Pattern.compile("[^\\u0009\\u000A\\u000D -\\uD7FF\\uE000-\\uFFFD\\x{10000}-\\x{10FFFF}]+").matcher(input).replaceAll("");
    }


    /**
     * Stops pending requests and moves to the matching failure step.
     */
    public void handleFailure() {
        if (macRequestTask != null) {
            macRequestTask.stop();
        }
        if (networkListTask != null) {
            networkListTask.stop();
        }
        if (aptTask != null) {
            aptTask.stop();
        }

        int next;

        switch (currentStep) {
            case 6:
                if (currentFragment instanceof CapTouchStep2Fragment) {
                    ((CapTouchStep2Fragment) currentFragment).cancelWaitAndTimer();
                }
                next = 8;
                break;
            case 12:
                next = 14;
                break;
            default:
                next = 8;
                break;
        }

        updateStatus(0);
        if (currentStep != next) {
            setStepState(next, true);
        }
    }




    /*****************
     * XMPP Updates
     *****************/
    private XmppListener xmppListener = new XmppListener() {

        @Override
        public void onRosterUpdated(ArrayList<XmppRosterResponse> rosterList) {

            String macId = DataManager.LoadDataFromLocal(getBaseContext(), "macid");
            rosterMatched = false;
            applianceAvailable = false;

            //check in the list for the appliance
            for (XmppRosterResponse res : rosterList) {
                String jid = res.getJid();
                String presence = res.getPresence();

                if (jid.contains(macId.toLowerCase())) {
                    rosterMatched = true;

                    if (presence.equals("available")) {
                        applianceAvailable = true;

                        //try to request cache values
                        applianceJid = jid;
                        XmppManager.getInstance().requestCache(jid);
                        updateStatus(9);

                        //stop the timer
                        if (timeoutTimer != null) {
                            timeoutTimer.cancel();
                            timeoutTimer = null;
                        }
                    }
                }
            }
        }

        @Override
        public void onReceivedData(XmppDataResponse res) {
            //check only if appliance admin matches
            String jid = res.getJid();
            String uri = res.getUri();

            if (jid != null
                    && !applianceJid.equals("")
                    && applianceJid.equals(jid)
                    && uri.contains("cache")) {
                //Appliance matched and cache information received
                updateStatus(10);
                resetRetryCount();
            }
        }

        @Override
        public void onError(XmppError error) {
            if (error.getCode() == 0) {
                //retry requesting cache request maximum of 5 times
                AnalyticsTracker.getInstance().trackCommissioningStep("Connecting_RequestCache",
                        "ResponseError", error.getCode(), "", CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext()).toString());

                if (retryCount > 5) {
                    retryCount = 0;
                    updateStatus(11);
                } else {
                    XmppManager.getInstance().requestCache(applianceJid);
                    retryCount++;
                }
            } else if (error.getCode() == 3) {
                AnalyticsTracker.getInstance().trackCommissioningStep("Connecting_ApplianceType", "Wrong_Appliance_" + CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext()).toString() + "_N/A",
                        -2147483648L, null, null);

                //appliance is of the wrong type. Don't try request cache
                resetRetryCount();
                updateStatus(11);
            } else if (error.getCode() == 4) {
                AnalyticsTracker.getInstance().trackCommissioningStep("Connecting_ApplianceType", "Unknown_Appliance",
                        -2147483648L, null, null);
                if (retryCount > 2) {
                    resetRetryCount();
                    updateStatus(11);
                } else {
                    XmppManager.getInstance().requestCache(applianceJid);
                    retryCount++;
                }
            } else if (getConnectionStep() == 9) {
                AnalyticsTracker.getInstance().trackCommissioningStep("Connecting_RequestCache", "ResponseError", error.getCode(), "",CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext()).toString());
            } else if (getConnectionStep() == 7) {
                if (error.getCode() == 6) {
                    // Log XMPP error here.
                    AnalyticsTracker.getInstance().trackXmppError(error);
                }
            }

        }

        private void resetRetryCount() {
            if (retryCount > 0) {
                retryCount = 0;
            }
        }
    };

    /*****************
     * Http Updates
     *****************/
    private HttpsListener httpsListener = new HttpsListener() {

        @Override
        public void onReceivedMacAddress(HttpsResponse res) {
            if (currentStep != 6) {
                return;
            }

            try {
                if (res.getStatusCode().equals("200")) {
                    if (macRequestTask != null) {
                        macRequestTask.stop();
                    }

                    SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
                    SingleDataXmlParserHandler parserHandler = new SingleDataXmlParserHandler();
                    parserHandler.setTag("macid");
                    parser.parse(new InputSource(new StringReader(res.getData())),
                            parserHandler);
                    String macId = parserHandler.getResult();
                    DataManager.StoreDataToLocal(getApplicationContext(), "macid", macId);

                    updateStatus(2);
                    if (!paused) {
                        if (currentFragment instanceof CapTouchStep2Fragment) {
                            ((CapTouchStep2Fragment)currentFragment).cancelWaitAndTimer();
                        }
                        moveToNextStep();
                    }

                }
            } catch (Exception ex) {
                handleFailure();
            }
        }


        @Override
        public void onReceivedNetworkList(HttpsResponse res) {
            try {

                if (res.getStatusCode().equals("200")) {
                    if (currentStep == 6) {
                        if (networkListTask != null) {
                            networkListTask.stop();
                        }

                        String data = res.getData();
                        String filteredData = stripInvalidXml(data);
                        parseNetworkList(filteredData);

                        if (wifiNetworks.size() > 0) {
                            Thread.sleep(1000);
                            requestMacAddress();
                        }
                    }
                    else if (currentStep == 9) {
                        // Reset networks list and stop task
                        // then populate with new networks
                        if (networkListTask != null) {
                            networkListTask.stop();
                        }

                        String data = res.getData();
                        String filteredData = stripInvalidXml(data);
                        parseNetworkList(filteredData);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                showNetworkList();
                                ((CapTouchStep3NetworkListFragment)currentFragment).hideWaitDialog();
                            }
                        });
                    }
                }

            } catch (Exception ex) {
                handleFailure();
            }

        }



        @Override
        public void onError(HttpsResponse res) {
            if (currentStep == 6) {
                handleFailure();
            }
            AnalyticsTracker.getInstance().trackResponseError(res);
        }

        @Override
        public void onSendApt(HttpsResponse res) {

            HttpsAsyncSocket.getInstance().closeCommunication();
            if (currentStep != 12) {
                return;
            }
            // Check if the SEND APT was successful
            try {
                if (res.getStatusCode().equals("200")) {
                    if (aptTask != null) {
                        aptTask.stop();
                    }

                    // Advance to the next state of the connection process
                    updateStatus(6);
                    connectXmppOnNetworkChange();
                }

            } catch (Exception ex) {
                handleFailure();
            }

        }

        @Override
        public void onSendNetworkInformation(HttpsResponse res) {
            if (currentStep != 12) {
                return;
            }

            try {
                if (res.getStatusCode().equals("200")) {
                    //send network information was successful
                    if (networkChoiceTask != null) {
                        networkChoiceTask.stop();
                    }

                    Thread.sleep(1000);

                    // Advance to the next state of the connection process
                    updateStatus(4);
                    sendApt();
                }
            } catch (Exception ex) {
                // Failed send network information
                handleFailure();
            }
        }

    };

    public class NetworkTypeObservable implements rx.Observable.OnSubscribe {
        private BroadcastReceiver receiver;
        private IntentFilter filter;

        public NetworkTypeObservable(IntentFilter filter) {
            this.filter = filter;
        }

        public void unregister() {
            unregisterReceiver(receiver);
        }

        @Override
        public void call(Object subscriber) {
            register(((Subscriber) subscriber));
        }

        public void register(final Subscriber<? super Integer> subscriber) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String networkStatus = NetworkUtil.getConnectionStatus(context);

                    int status;
                    if ("Wifi enabled".equals(networkStatus)) {
                        status = 0;
                    } else if ("Mobile data enabled".equals(networkStatus)) {
                        status = 1;
                    } else {
                        status = 2;
                    }

                    subscriber.onNext(status);
                }
            };
            registerReceiver(receiver, filter);
        }
    }

    public class ConnectivityObservable implements rx.Observable.OnSubscribe {
        private BroadcastReceiver receiver;
        private IntentFilter filter;

        public ConnectivityObservable(IntentFilter filter) {
            this.filter = filter;
        }

        public void unregister() {
            unregisterReceiver(receiver);
        }

        @Override
        public void call(Object subscriber) {
            register(((Subscriber) subscriber));
        }

        public void register(final Subscriber<? super String> subscriber) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String networkStatus = NetworkUtil.getConnectionStatus(context);
                    boolean connected = NetworkUtil.isWifiConnected(context);

                    String ssid = "";

                    if ("Wifi enabled".equals(networkStatus) || connected) {
                        String currentSsid = ((WifiManager) getSystemService(Context.WIFI_SERVICE))
                                .getConnectionInfo().getSSID();
                        ssid = (currentSsid == null ? "" : currentSsid).replace("\"", "");
                    }

                    subscriber.onNext(ssid);
                }
            };

            registerReceiver(receiver, filter);
        }
    }

    /**
     * Cancels the SSID and token subscription
     */
    @Override
    public void cancelTokenSubscription() {
        if (tokenSubscription != null) {
            tokenSubscription.unsubscribe();
        }
        tokenSubscription = null;
    }


    /**
     * Watches connectivity and requests a provisioning token when connected
     */
    @Override
    public void subscribeConnectionType() {
        // Check on the current network
        // and attempt to communicate
        connectionSubscription = NewConnectionManager.getInstance().observeConnectionType()
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Object connection) {
                        handleConnectivity((Integer) connection);
                    }

                    public void handleConnectivity(Integer connection) {
                        if (connection.intValue() == 0) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    if (currentFragment instanceof ConnectWelcomeFragment) {
                                        ((ConnectWelcomeFragment)currentFragment).showOopsDialog();
                                        ((ConnectWelcomeFragment)currentFragment).setButtonEnabled(false);
                                    }
                                }
                            });

                        } else {
                            requestProvisioningToken();
                        }
                    }
                });
    }

    /**
     * Returns the appliance provisioning token
     */
    @Override
    public String getAptToken() {
        return aptToken;
    }

    /**
     * On the first connectivity change, connects to XMPP after a delay
     * and waits for the appliance to show up
     */
    @Override
    public void connectXmppOnNetworkChange() {
        subscribeConnectivity(new Observer<Integer>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(final Integer networkType) {
                handleConnectivityResult(networkType);
            }

            public void handleConnectivityResult(Integer networkType) {
                if (!provisioningInProgress) {
                    provisioningInProgress = true;
                    MainThreadHelper.postDelayed(xmppConnectRunnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                /** Retrieve stored XMPP credentials */
                                String xmppCreds = DataManager.LoadDataFromLocal(getBaseContext(), "xmppCredential");

                                JSONObject xmppObj = (JSONObject) new JSONTokener(xmppCreds).nextValue();

                                //Get user credentials
                                String jid = xmppObj.getString("jid");
                                String pass = xmppObj.getString("jidPassword");
                                String xmppAddr = xmppObj.getString("xmppAddress");
                                Integer xmppPort = Integer.parseInt(xmppObj.getString("xmppPort"));

                                registerXmppListener();
                                XmppManager.getInstance().connect(jid, pass, xmppAddr, xmppPort);
                                updateStatus(7);
                                updateStatus(8);

                                timeoutTimer = new Timer();
                                timeoutTimer.schedule(new TimerTask() {

                                    @Override
                                    public void run() {
                                        if (connectionStep == 8) {
                                            AnalyticsTracker.getInstance().trackRosterCheck(rosterMatched, applianceAvailable);
                                        } else if (connectionStep == 7) {
                                            AnalyticsTracker.getInstance().trackXmppError(null);
                                        }

                                        updateStatus(12);
                                        XmppManager.getInstance().removeListener(xmppListener);

                                    }
                                }, (3 * 60000));
                            } catch (Exception e) {
                            }
                        }
                    }, (80 * 1000));
                }
            }
        });
    }

        /**
         * ONGOING APPLIANCE STATUS AND HEADER UPDATES
         **********************************************/
        /**
         * Sets the security mode of the chosen network
         * @param securityMode
         */
        @Override
        public void setSecurityMode (String securityMode){
            this.securityMode = securityMode;
        }

        /**
         * Gets the security mode of the chosen network
         */
        @Override
        public String getSecurityMode () {
            return securityMode;
        }

        /**
         * Sets the toolbar title
         */
        @Override
        public void setToolbarTitle (String title){
            toolbar = (Toolbar) findViewById(R.id.app_bar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            TextView titleTextView = (TextView) toolbar.findViewById(R.id.toolbar_title);
            titleTextView.setText(title);

            configureToolbarNavigation();
        }

        /**
         * Makes the toolbar's navigation icon act as back button
         */
        private void configureToolbarNavigation () {
            if (toolbar != null) {
                toolbar.setNavigationIcon(R.drawable.vector_ic_arrow_left_24dp);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }
        }

        /**
         * Sets the toolbar title
         * @param title
         */
        @Override
        public void setToolbarTitle (Spannable title){
            toolbar = (Toolbar) findViewById(R.id.app_bar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            TextView titleTextView = (TextView) toolbar.findViewById(R.id.toolbar_title);
            titleTextView.setText(title);

            configureToolbarNavigation();
        }

        /**
         * Sets the SSID of the chosen network
         * @param ssid
         */
        @Override
        public void setSelectedSsid (String ssid){
            selectedSsid = ssid;
        }

        /**
         * Sets the passphrase of the chosen network
         * @param passphrase
         */
        @Override
        public void setPassphrase (String passphrase){
            this.passphrase = passphrase;
        }

        /**
         * MISC API CALLS
         **********************************************/
        /**
         * Requests an appliance provisioning token, refreshing the authorization once on 401
         */
        private void requestProvisioningToken () {
            tokenSubscription = ApplianceApi.getAuthorization()
                    .flatMap(new rx.functions.Func1<String, rx.Observable<ApplianceProvisioningToken>>() {
                        @Override
                        public rx.Observable<ApplianceProvisioningToken> call(String auth) {
                            return requestToken(auth);
                        }

                        public rx.Observable<ApplianceProvisioningToken> requestToken(String auth) {
                            return HttpManager.getInstance().requestApplianceProvisioningToken(auth);
                        }
                    })
                    .onErrorResumeNext(new rx.functions.Func1<Throwable, rx.Observable<ApplianceProvisioningToken>>() {
                        @Override
                        public rx.Observable<ApplianceProvisioningToken> call(Throwable throwable) {
                            return fallbackToken(throwable);
                        }

                        /**
                         * Retries with a refreshed authorization on 401, otherwise passes the error on.
                         * @param throwable
                         */
                        public rx.Observable<ApplianceProvisioningToken> fallbackToken(Throwable throwable) {
                            int statusCode = HttpManager.getInstance().getStatusCode(throwable);
                            if (statusCode == HttpsURLConnection.HTTP_UNAUTHORIZED) {
                                return ApplianceApi.refreshAuthorization()
                                        .flatMap(new rx.functions.Func1<String, rx.Observable<ApplianceProvisioningToken>>() {
                                            @Override
                                            public rx.Observable<ApplianceProvisioningToken> call(String auth) {
                                                return requestToken(auth);
                                            }

                                            public rx.Observable<ApplianceProvisioningToken> requestToken(String auth) {
                                                return HttpManager.getInstance().requestApplianceProvisioningToken(auth);
                                            }
                                        });
                            }

                            return rx.Observable.error(throwable);
                        }
                    })

                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ApplianceProvisioningToken>() {
                        @Override
                        public void onCompleted() {
                            // Not currently used
                        }

                        @Override
                        public void onError(Throwable e) {
                            int statusCode = HttpManager.getInstance().getStatusCode(e);
                            if (statusCode == 1000) {
                                Intent intent = new Intent(getApplicationContext(), InvalidCertificateActivity.class);
                                startActivity(intent);
                            } else if (statusCode == HttpsURLConnection.HTTP_UNAUTHORIZED) {
                                Intent intent = new Intent(getApplicationContext(), WelcomeActivity.class);
                                startActivity(intent);
                            } else {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (currentFragment instanceof ConnectWelcomeFragment) {
                                            ((ConnectWelcomeFragment)currentFragment).showOopsDialog();
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onNext(ApplianceProvisioningToken applianceProvisioningToken) {
                            storeToken(applianceProvisioningToken);
                        }

                        /**
                         * Stores the token and enables the welcome screen's button
                         * @param applianceProvisioningToken
                         */
                        public void storeToken(ApplianceProvisioningToken applianceProvisioningToken) {
                            DataManager.StoreDataToLocal(getApplicationContext(), "apt", applianceProvisioningToken.apt);

                            aptToken = applianceProvisioningToken.apt;
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    if (currentFragment instanceof ConnectWelcomeFragment) {
                                        ((ConnectWelcomeFragment) currentFragment).setButtonEnabled(true);
                                    }
                                }
                            });
                        }
                    });
        }


        /**
         * Wraps the base context with the saved locale.
         *
         * @param newBase
         */
        @Override
        protected void attachBaseContext (Context newBase){
            super.attachBaseContext(LocaleHelper.wrapWithSavedLocale(newBase));
        }

    }
