/*
 * Drives the phone side of appliance commissioning. It posts the chosen router network and then a
 * stored APT to the appliance module over HTTPS, waits for a connectivity broadcast, then logs
 * into an XMPP server and waits for the appliance to appear in the roster and answer a cache
 * request. A background NetworkSender starts the chain, and the HTTPS listener starts AptSender
 * after a 200 reply. The ConnectivityReceiver schedules the XMPP login 80 seconds after its first
 * broadcast, and the XMPP listener moves the three-row progress view forward through updateStep.
 * Each final outcome of the live flow stores an Intent in nextIntent and goes through
 * navigateAfterDelay; while the activity is paused, onResume replays it instead.
 */
package com.ge.monogram.commissioning;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ge.commonframework.https.HttpsAsyncSocket;
import com.ge.commonframework.https.HttpsListener;
import com.ge.commonframework.https.HttpsResponse;
import com.ge.commonframework.systemUtility.DataManager;
import com.ge.commonframework.systemUtility.DebugLog;
import com.ge.commonframework.systemUtility.NetworkUtil;
import com.ge.commonframework.xmpp.XmppDataResponse;
import com.ge.commonframework.xmpp.XmppError;
import com.ge.commonframework.xmpp.XmppListener;
import com.ge.commonframework.xmpp.XmppManager;
import com.ge.commonframework.xmpp.XmppRosterResponse;
import com.ge.monogram.MainThreadHelper;
import com.ge.monogram.LocaleHelper;
import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.base2.AnalyticsTracker;
import com.ge.monogram.html.WifiUtils;
import com.ge.monogram.viewUtility.ActivityHelper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.json.JSONTokener;

public class CommissioningConnectingActivity extends ToolbarActivity {

    private String tag = CommissioningConnectingActivity.class.getSimpleName();

    /**
     * Listens for connectivity and WiFi state broadcasts. It is registered in onCreate, again once
     * the APT is accepted, and on each resume after that; onPause unregisters it.
     */
    private ConnectivityReceiver connectivityReceiver;

    private Button nextButton = null;

    /**
     * Set by the first broadcast the receiver handles, so the delayed XMPP login is scheduled only
     * once per activity instance.
     */
    private boolean connectionStarted = false;
    /**
     * True between onPause and onResume. While it is set, outcomes only store nextIntent, and
     * onResume performs the navigation.
     */
    private boolean paused = false;

    /**
     * Destination chosen by the latest outcome. A non-null value on resume means a transition is
     * still due.
     */
    private Intent nextIntent = null;

    /**
     * Router SSID, security mode and password, taken from the starting Intent's extras and sent to
     * the module by NetworkSender.
     */
    private String ssid = "";
    private String securityType = "";
    private String routerPassword = "";
    /**
     * JID of the roster entry seen as available. Cache replies are accepted only from it, and
     * retries re-request its cache.
     */
    private String applianceJid = "";

    /**
     * Results of the latest roster update. They are reported to analytics when the timeout fires
     * during the finding step.
     */
    boolean applianceFound;
    boolean applianceAvailable;

    /**
     * Set once the module answers the APT with 200. After that, onResume re-registers the
     * connectivity receiver.
     */
    private boolean aptAccepted = false;

    /**
     * Shared count of cache re-requests for XMPP error codes 0 and 4. A received cache and error
     * code 3 both clear it.
     */
    private int retryCount = 0;


    /**
     * Pending not-found task. cancelTimeout cancels and clears it together with the timer.
     */
    private TimeoutTask timeoutTask = null;
    /**
     * Static, so one timer reference is shared by every instance of this activity. cancelTimeout
     * sets it back to null.
     */
    private static Timer timeoutTimer = null;


    /**
     * Kept so goToErrorScreen can cancel both senders and interrupt their threads.
     */
    public CommissioningConnectingActivity.NetworkSender networkSender;
    public CommissioningConnectingActivity.AptSender aptSender;

    @BindView(R.id.contents)
    TextView contentTextView;
    /**
     * Last value passed to updateStep, or -1 before any. onError and TimeoutTask branch on it.
     */
    private int currentStep = -1;

    /**
     * Handles replies from the module. A 200 to the network POST starts the APT, and a 200 to the
     * APT opens the XMPP phase. Replies with any other status pass through these callbacks without
     * action.
     */
    private HttpsListener httpsListener = new HttpsListener() {
        @Override
        public void onSendNetworkInformation(HttpsResponse httpsResponse) {
            try {
                if (httpsResponse.getStatusCode().equals("200")) {
                    // Wait for 1 sec before sending APT
                    Thread.sleep(1000);
                    startAptSending();
                }
            } catch (Exception e) {
                // Any exception here, including an interrupted sleep or a missing status code,
                // sends the user to the error screen.
                goToErrorScreen();
            }
        }

        @Override
        public void onSendApt(HttpsResponse httpsResponse) {
            try {
                if (httpsResponse.getStatusCode().equals("200")) {

                    // Set before the receivers are registered, so every later onResume registers
                    // them as well.
                    aptAccepted = true;

                    // Register receivers to follow connectivity changes from now on.
                    registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                    registerReceiver(connectivityReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));

                    // updateStep touches views, so it is posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateStep(STEP_LOGIN_TO_XMPP_SERVER);
                        }
                    });

                    // No need for this Listener anymore.
                    HttpsAsyncSocket.getInstance().removeListener();

                }
            } catch (Exception e) {
                goToErrorScreen();
            }
        }


        @Override
        public void onError(HttpsResponse httpsResponse) {
            // Failed requests are only reported to analytics. The sender threads decide whether to
            // give up based on their own send results.
            AnalyticsTracker.getInstance().trackResponseError(httpsResponse);
        }
    };

    /**
     * Runs the XMPP phase. Roster updates locate the appliance and request its cache, and a cache
     * reply from that appliance finishes the flow. Errors either retry the cache request or fail
     * the flow, depending on the code.
     */
    private XmppListener xmppListener = new XmppListener() {
        @Override
        public void onReceivedData(XmppDataResponse xmppDataResponse) {
            String fromJid = xmppDataResponse.getJid();
            String uri = xmppDataResponse.getUri();

            // Data counts only when it comes from the stored appliance JID and its URI contains
            // cache. Until a roster update stores a JID, applianceJid is empty, so no non-empty
            // sender can match.
            if (fromJid != null && !fromJid.isEmpty()) {
                if (applianceJid.equals(fromJid)
                        && uri.contains("cache")) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateStep(STEP_RECEIVED_APPLIANCE_CACHE);
                        }
                    });

                    // Together these flags clear the existing task, so the connected screen
                    // replaces the whole commissioning flow.
                    nextIntent = new Intent(CommissioningConnectingActivity.this, CommissioningConnectedActivity.class);
                    nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    if (!paused) {
                        navigateAfterDelay(nextIntent);
                    }

                    resetRetryCount();
                }
            }
        }

        @Override
        public void onRosterUpdated(ArrayList<XmppRosterResponse> rosterList) {

            // MAC address saved earlier under the key macid. A roster entry matches when its JID
            // contains that address in lower case; for example, a saved AABB matches a JID
            // containing aabb.
            String macAddress = DataManager.LoadDataFromLocal(getBaseContext(), "macid");

            // Both flags are recomputed on every roster update, so they describe only the latest
            // list.
            applianceFound = false;
            applianceAvailable = false;

            for (XmppRosterResponse roster : rosterList) {
                String jid = roster.getJid();
                String presence = roster.getPresence();

                if (jid.contains(macAddress.toLowerCase())) {

                    applianceFound = true;

                    // A matching entry that is not available only sets applianceFound, and the
                    // timeout keeps running.
                    if (presence.equals("available")) {

                        applianceAvailable = true;

                        // If several matching entries are available, each gets a cache request,
                        // and the last one becomes applianceJid.
                        XmppManager.getInstance().requestCache(jid);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateStep(STEP_REQUESTING_APPLIANCE_CACHE);
                            }
                        });

                        applianceJid = jid;

                        // Seeing the appliance online stops the 3-minute not-found timer. From
                        // here, only XMPP errors or the cache reply end the flow.
                        cancelTimeout();

                    }
                }
            }
        }

        @Override
        public void onError(XmppError xmppError) {

            // Codes 0, 3 and 4 change the flow. Other codes are only tracked, and only during the
            // cache request or login step.
            int errorCode = xmppError.getCode();

            // Code 0 means the cache request failed. The request is repeated while retryCount is 5
            // or less. Starting from 0, with no reset or code 4 in between, errors one to six
            // re-request (count 0 to 6), and the seventh gives up.
            if (errorCode == 0) {
                AnalyticsTracker.getInstance().trackCommissioningStep(
                        "Connecting_RequestCache",
                        "ResponseError",
                        errorCode,
                        "", CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext()).toString());
                if (retryCount > 5) {
                    retryCount = 0;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateStep(STEP_UNABLE_TO_GET_CACHE);
                        }
                    });

                    // Failure outcome: the oops screen, which navigateAfterDelay starts for a
                    // result with request code 200.
                    nextIntent = new Intent(CommissioningConnectingActivity.this, CommissioningOopsFailedActivity.class);

                    if (!paused) {
                        navigateAfterDelay(nextIntent);
                    }

                    AnalyticsTracker.getInstance().sendPendingEvent();

                } else {
                    XmppManager.getInstance().requestCache(applianceJid);
                    retryCount++;
                }
            } else if (errorCode == 3) {
                AnalyticsTracker.getInstance().trackCommissioningStep(
                        "Connecting_ApplianceType",
                        "Wrong_Appliance_"
                                + CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext()).toString()
                                + "_N/A",
                        -2147483648L,
                        null,
                        null);
                resetRetryCount();
                // With no saved appliance the switch is skipped, and nextIntent keeps whatever it
                // held before.
                if ( null != CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext())) {
                    switch (CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext())) {
                        case Dishwasher:
                        case PizzaOven:
                            nextIntent = new Intent(CommissioningConnectingActivity.this, CommissioningOopsFailedActivity.class);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateStep(STEP_UNABLE_TO_GET_CACHE);
                                }
                            });
                            break;

                        case Knob:
                        case Touch:
                        case Range:
                            nextIntent = new Intent(CommissioningConnectingActivity.this, CommissioningOopsFailedActivity.class);
                            if (!ssid.toUpperCase().startsWith("GE_MODULE_")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateStep(STEP_UNABLE_TO_GET_CACHE);
                                    }
                                });
                            }
                            break;
                        case GasCooktop:
                            nextIntent = new Intent(CommissioningConnectingActivity.this, CommissioningOopsFailedActivity.class);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateStep(STEP_UNABLE_TO_GET_CACHE);
                                }
                            });
                            break;
                    }
                }
                if (!paused) {
                    navigateAfterDelay(nextIntent);
                }
                AnalyticsTracker.getInstance().sendPendingEvent();
            }
            else if (errorCode == 4) {
                AnalyticsTracker.getInstance().trackCommissioningStep(
                        "Connecting_ApplianceType",
                        "Unknown_Appliance",
                        -2147483648L,
                        null,
                        null);
                if (retryCount > 2) {
                    retryCount = 0;
                    if ( null != CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext())) {
                        switch (CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext())) {
                            case Dishwasher:
                            case Knob:
                            case Touch:
                            case PizzaOven:
                            case GasCooktop:
                                nextIntent = new Intent(CommissioningConnectingActivity.this, CommissioningOopsFailedActivity.class);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateStep(STEP_UNABLE_TO_GET_CACHE);
                                    }
                                });
                                break;
                            case Range:
                                nextIntent = new Intent(CommissioningConnectingActivity.this, CommissioningOopsFailedActivity.class);
                                break;
                        }
                    }
                    if (!paused) {
                        navigateAfterDelay(nextIntent);
                    }
                    AnalyticsTracker.getInstance().sendPendingEvent();
                } else {
                    XmppManager.getInstance().requestCache(applianceJid);
                    retryCount++;
                }
            }
            else if (currentStep == STEP_REQUESTING_APPLIANCE_CACHE) {
                AnalyticsTracker.getInstance().trackCommissioningStep(
                        "Connecting_RequestCache",
                        "ResponseError",
                        errorCode,
                        "", null);
            }
            else if (currentStep == STEP_LOGIN_TO_XMPP_SERVER && errorCode == 6) {
                AnalyticsTracker.getInstance().trackXmppError(xmppError);
            }
        }

        // Clears the shared counter; a count already at zero is left unchanged.
        private void resetRetryCount() {
            if (retryCount > 0) {
                retryCount = 0;
            }
        }
    };

    /**
     * Test-mode panel and buttons, bound by ButterKnife. setTestModeVisible decides which of them
     * show.
     */
    @BindView(R.id.comissionconnect_test_mode)
    LinearLayout testMode;

    @BindView(R.id.button1)
    Button button1;

    @BindView(R.id.button2)
    Button button2;

    @BindView(R.id.button3)
    Button button3;

    @BindView(R.id.button4)
    Button button4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate so it is already in place while the base
        // class runs. ButterKnife binds after both.
        setContentView(R.layout.activity_commissioning_connecting);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);


        setToolbarTitleRes(R.string.communicating_);

        ActivityHelper.applyForwardTransition(this);

        // Starts on the three-row progress view. The OK button later swaps in the
        // appliance-specific text.
        setConnectingContent(true);

        // Registered immediately, so the first broadcast received schedules the delayed XMPP
        // login, even while the network information is still being sent.
        connectivityReceiver = new ConnectivityReceiver();
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(connectivityReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
        connectionStarted = false;

        Intent intent = getIntent();
        // Extras from the previous screen. Any extra that is missing leaves its field null.
        ssid = intent.getStringExtra("ssid");
        securityType = intent.getStringExtra("securityType");
        routerPassword = intent.getStringExtra("routerPassword");

        setTestModeVisible(MonogramApplication.getInstance().commissioningTestMode);

        // When commissioningTestMode is set, the test buttons are shown and no network information
        // is sent, so the flow moves on only through those buttons.
        if (!MonogramApplication.getInstance().commissioningTestMode) {
            // The listener is attached before the sender thread starts, so the reply to the first
            // POST reaches httpsListener.
            HttpsAsyncSocket.getInstance().addListener(httpsListener);

            // NetworkSender runs on its own thread because it sleeps between retries.
            networkSender = new CommissioningConnectingActivity.NetworkSender();
            (new Thread(networkSender)).start();
        }
    }



    @Override
    public void onResume() {
        super.onResume();

        // Set up the OK button once
        if (nextButton == null) {
            // Looked up and wired on the first resume, and again after navigateAfterDelay has
            // cleared the reference. Clicking it hides it and shows the appliance-specific text.
            nextButton = (Button) findViewById(R.id.commissioning_button_next);
            nextButton.setText(getString(R.string.ok));
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nextButton.setVisibility(View.GONE);
                    setConnectingContent(false);
                }
            });
        }

        paused = false;

        // Check for connection changes (eg. connectivity on phone changes to user's WiFi)
        if (aptAccepted) {
            registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registerReceiver(connectivityReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
        }

        // An outcome that arrived while paused only stored nextIntent; it is carried out now.
        if (nextIntent != null) {
            navigateAfterDelay(nextIntent);
        }
    }

    @Override
    public void onPause() {
        try {
            // Android throws when asked to unregister a receiver that is not registered, so the
            // exception is swallowed.
            unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {

        }
        paused = true;

        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 200 is used for the oops screen and for the cooktop error screen. A result
        // of 40 from either is passed back, and this screen closes.
        if (requestCode == 200 && resultCode == 40) {
            setResult(40);
            finish();
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * true shows the three-row layout and hides the animation. false swaps in text chosen by the
     * saved appliance, which is the same for every listed type.
     */
    private void setConnectingContent(boolean isLoadingIcon) {
        if(isLoadingIcon) {
            contentTextView.setText(R.string.ConnectingContents);

            // icon
            findViewById(R.id.layout_threestep).setVisibility(View.VISIBLE);
            findViewById(R.id.comissionconnect_anim).setVisibility(View.GONE);
        } else {
            CommissioningSelectApplianceActivity.Appliance2 selectedAppliance = CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext());
            switch (selectedAppliance) {

                case Dishwasher:
                case Knob:
                case Touch:
                case Range:
                case PizzaOven:
                case GasCooktop:
                    setToolbarTitle(getString(R.string.communicating));
                    contentTextView.setText(R.string.ConnectingOvenContentsE);
                    break;
            }

        }
    }

    //--------------------------------------------------------------------------------------------//
    // BROADCAST RECEIVER: Connectivity
    //--------------------------------------------------------------------------------------------//

    public class ConnectivityReceiver extends BroadcastReceiver {

        /**
         * Runs on each connectivity or WiFi state broadcast. While the phone is on a module access
         * point, it binds the process to WiFi. On the first broadcast, it also schedules the XMPP
         * login 80 seconds later.
         */
        @Override
        public void onReceive(final Context context, Intent intent) {

            // oldState is always NOT_CONNECTED. Binding therefore happens whenever the status is
            // anything else and the SSID starts with one of the two module prefixes.
            int oldState = NetworkUtil.NOT_CONNECTED;
            int newState = NetworkUtil.getConnectivityStatus(context);

            // Still on the appliance's access point after a connectivity change: bind to WiFi.
            String connectedSSID = WifiUtils.getSsid(context);
            if (oldState != newState && (connectedSSID.startsWith("GE_MODULE_") || connectedSSID.startsWith("GE_OVEN_")))
            {
                WifiUtils.bindToWifi(context);
            }

            if (!connectionStarted) {

                connectionStarted = true;

                // 80sec delay before sending message.
                MainThreadHelper.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Get user credentials
                            String xmppCredential = DataManager.LoadDataFromLocal(getBaseContext(), "xmppCredential");
                            // Credentials are stored as JSON with the string fields jid,
                            // jidPassword, xmppAddress and xmppPort, and the port string is parsed
                            // to an int. Any missing key or parse failure is swallowed, so no
                            // login, step update or timeout happens.
                            JSONObject xmppCredentials = (JSONObject) new JSONTokener(xmppCredential).nextValue();
                            String jid = xmppCredentials.getString("jid");
                            String jidPassword = xmppCredentials.getString("jidPassword");
                            String xmppIpAddress = xmppCredentials.getString("xmppAddress");
                            Integer xmppPort = Integer.parseInt(xmppCredentials.getString("xmppPort"));

                            // The listener is added before connecting, so roster and error
                            // callbacks from the login reach it.
                            XmppManager.getInstance().addListener(xmppListener);
                            XmppManager.getInstance().connect(jid, jidPassword, xmppIpAddress, xmppPort);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateStep(STEP_FINDING_APPLIANCE);
                                }
                            });

                            // Three minutes (1000 * 60 * 3 = 180000 ms) for the appliance to show
                            // up as available before TimeoutTask fails the flow.
                            startTimeout(3);

                        } catch (Exception e) {
                        }
                    }
                }, 80000);
            }
        }
    }


    /**
     * Sends the APT on a new thread. It is called from the HTTPS listener after the network POST
     * returns 200.
     */
    public void startAptSending() {
        aptSender = new CommissioningConnectingActivity.AptSender();
        (new Thread(aptSender)).start();
    }

    /**
     * Stops both senders, detaches the HTTPS listener, stops the timer and sets
     * CommissioningStep4of5ErrorActivity as the destination. It may run on a sender thread;
     * navigateAfterDelay posts the actual start to the main thread.
     */
    public void goToErrorScreen() {

        if(networkSender != null) {
            networkSender.cancel();
        }
        if (aptSender != null) {
            aptSender.cancel();
        }
        HttpsAsyncSocket.getInstance().removeListener();
        cancelTimeout();
        nextIntent = new Intent(this, CommissioningStep4of5ErrorActivity.class);
        if (!paused) {
            navigateAfterDelay(nextIntent);
        }
    }

    //--------------------------------------------------------------------------------------------//
    // THREAD: Network sender
    //--------------------------------------------------------------------------------------------//

    private class NetworkSender implements Runnable {
        /**
         * Cleared by cancel and checked before each send attempt.
         */
        volatile boolean running = true;
        /**
         * The thread running this sender, recorded so cancel can interrupt a pending sleep.
         */
        private volatile Thread worker;
        /**
         * An interrupted Thread.sleep throws, and run's catch swallows it. A sender cancelled
         * during its pause therefore ends without calling goToErrorScreen.
         */
        public void cancel() {
            running = false;
            if (worker != null) {
                worker.interrupt();
            }
        }

        @Override
        public void run() {
            worker = Thread.currentThread();
            // Stays empty unless the phone is on a module network, in which case the password
            // saved under ACMPWD is used.
            String modulePassword = "";
            try {
                // Get current network SSID
                String currentSsid = WifiUtils.getSsid(getApplicationContext());

                // Custom module networks need the stored ACM password
                if (currentSsid.toUpperCase().startsWith("GE_MODULE_")) {
                    modulePassword = DataManager.LoadDataFromLocal(getApplicationContext(), "ACMPWD");
                }

                // The router SSID and password go inside CDATA, escaped so they cannot end the
                // section early. The security mode is inserted unescaped.
                String sendMessage = "<commissioningNetworksAvailableUriType>" +
                        "<networks>" +
                        "<ssid><![CDATA[" + escapeCdata(ssid) + "]]></ssid>" +
                        "<securityMode>" + securityType + "</securityMode>" +
                        "<passphrase><![CDATA[" + escapeCdata(routerPassword) + "]]></passphrase>" +
                        "</networks>" +
                        "</commissioningNetworksAvailableUriType>";

                // At most 3 attempts, with a 1-second pause after each failed one. A true result
                // ends the loop; the module's reply itself arrives in httpsListener.
                boolean sent = false;
                int retries = 3;

                while (retries > 0 && running) {
                    sent = HttpsAsyncSocket.getInstance().sendHttpsRequest("POST", "chooseNetwork", modulePassword, sendMessage);
                    if (sent)
                        break;

                    retries--;
                    Thread.sleep(1000);
                }

                // Reached when every attempt failed, or when the sender was cancelled before its
                // first send.
                if (!sent) {
                    goToErrorScreen();
                }

            } catch (Exception e) {
            }
        }

        /**
         * For example, a]]>b becomes a]]]]><![CDATA[>b, which an XML parser reads back as a]]>b.
         * null is returned unchanged.
         */
        private String escapeCdata(String value) {
            // Split any "]]>" so the value cannot close the CDATA section
            return value == null ? null : value.replace("]]>", "]]]]><![CDATA[>");
        }

    }

    //--------------------------------------------------------------------------------------------//
    // THREAD: APT sender
    //--------------------------------------------------------------------------------------------//

    private class AptSender implements Runnable {
        /**
         * Same cancel mechanism as NetworkSender: the flag stops further attempts, and the
         * interrupt ends a pending sleep.
         */
        volatile boolean running = true;
        private volatile Thread worker;
        public void cancel() {
            running = false;
            if (worker != null) {
                worker.interrupt();
            }
        }

        @Override
        public void run() {
            worker = Thread.currentThread();

            String modulePassword = "";
            try {
                // The APT saved locally under apt is inserted into the XML as is, without CDATA or
                // escaping.
                String apt = DataManager.LoadDataFromLocal(getApplicationContext(), "apt");


                // Get current network SSID
                String currentSsid = WifiUtils.getSsid(getApplicationContext());

                // Custom module networks need the stored ACM password
                if (currentSsid.toUpperCase().startsWith("GE_MODULE_")) {
                    modulePassword = DataManager.LoadDataFromLocal(getApplicationContext(), "ACMPWD");
                }

                String message = "<aptUriType><apt>" + apt + "</apt></aptUriType>";


                boolean sent = false;
                int retries = 3;
                // Same retry rule as NetworkSender: up to 3 attempts, 1 second apart.
                while (retries > 0 && running) {
                    sent = HttpsAsyncSocket.getInstance().sendHttpsRequest("POST", "sendAPT", modulePassword, message);
                    if (sent)
                        break;

                    retries--;
                    Thread.sleep(1000);
                }

                // If no attempt succeeded, or the sender was cancelled before sending, the error
                // screen follows.
                if (!sent) {
                    goToErrorScreen();
                }

            } catch (Exception e) {

            }
        }
    }


    /**
     * Back is ignored, so the flow leaves only through navigateAfterDelay or the test buttons.
     */
    @Override
    public void onBackPressed() {
        // NO BACK ACTION
    }

    /**
     * No toolbar back arrow, matching the disabled back key.
     */
    @Override
    protected boolean showsBackArrow() {
        return false;
    }



    //--------------------------------------------------------------------------------------------//
    // TIMER
    //--------------------------------------------------------------------------------------------//
    private void startTimeout(int timeoutLength) {
        // a couple minute timer in case this goes on forever
        timeoutTimer = new Timer();
        // The delay is timeoutLength minutes; the only caller passes 3, which gives 180000 ms.
        timeoutTask = new CommissioningConnectingActivity.TimeoutTask();
        timeoutTimer.schedule(timeoutTask, 1000 * 60 * timeoutLength);
    }

    /**
     * Each field is checked for null before use, so calling this again after a cancel does nothing
     * more.
     */
    private void cancelTimeout() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
    }


    //--------------------------------------------------------------------------------------------//
    // UI
    //--------------------------------------------------------------------------------------------//

    private final static int STEP_LOGIN_TO_XMPP_SERVER = 0; //IMG_SPINNER
    /**
     * Steps 1 to 3 advance the three progress rows, and steps 4 to 6 mark one row as failed.
     */
    private final static int STEP_FINDING_APPLIANCE = 1; //IMG_PASSED
    private final static int STEP_REQUESTING_APPLIANCE_CACHE = 2; //IMG_PASSED
    private final static int STEP_RECEIVED_APPLIANCE_CACHE = 3; //IMG_PASSED
    private final static int STEP_UNABLE_TO_LOGIN = 4; //IMG_FAILED
    private final static int STEP_UNABLE_TO_FIND_APPLIANCE = 5; //IMG_FAILED
    private final static int STEP_UNABLE_TO_GET_CACHE = 6; //IMG_FAILED
    /**
     * Records the step and shows it on the rows. Each success step hides a row's spinner and shows
     * its check image, then starts the next row's spinner unless it is the last row. Each failure
     * step swaps that row's image for the error check. STEP_LOGIN_TO_XMPP_SERVER changes no views.
     * It touches views, so it must run on the UI thread.
     */
    private void updateStep(int step) {
        DebugLog.debug(getClass(), "[passStep] > step: " + step);

        currentStep = step;
        switch (step) {
            case STEP_LOGIN_TO_XMPP_SERVER:
                DebugLog.debug(getClass(), "  [passStep] LOGIN_TO_XMPP_SERVER");
                break;
            case STEP_FINDING_APPLIANCE:
                DebugLog.debug(getClass(), "  [passStep] FINDING_APPLIANCE");
                findViewById(R.id.progress_step1).setVisibility(View.GONE);
                findViewById(R.id.img_step1).setVisibility(View.VISIBLE);
                findViewById(R.id.progress_step2).setVisibility(View.VISIBLE);
                break;
            case STEP_REQUESTING_APPLIANCE_CACHE:
                DebugLog.debug(getClass(), "  [passStep] REQUESTING_APPLIANCE_CACHE");
                findViewById(R.id.progress_step2).setVisibility(View.GONE);
                findViewById(R.id.img_step2).setVisibility(View.VISIBLE);
                findViewById(R.id.progress_step3).setVisibility(View.VISIBLE);
                break;
            case STEP_RECEIVED_APPLIANCE_CACHE:
                DebugLog.debug(getClass(), "  [passStep] RECEIVED_APPLIANCE_CACHE");
                findViewById(R.id.progress_step3).setVisibility(View.GONE);
                findViewById(R.id.img_step3).setVisibility(View.VISIBLE);
                break;
            case STEP_UNABLE_TO_LOGIN:
                DebugLog.debug(getClass(), "  [passStep] UNABLE_TO_LOGIN");
                findViewById(R.id.progress_step1).setVisibility(View.GONE);
                ImageView img_step1 = ((ImageView)findViewById(R.id.img_step1));
                img_step1.setImageResource(R.drawable.img_check_error);
                img_step1.setVisibility(View.VISIBLE);
                break;
            case STEP_UNABLE_TO_FIND_APPLIANCE:
                DebugLog.debug(getClass(), "  [passStep] UNABLE_TO_FIND_APPLIANCE");
                findViewById(R.id.progress_step2).setVisibility(View.GONE);
                ImageView img_step2 = ((ImageView)findViewById(R.id.img_step2));
                img_step2.setImageResource(R.drawable.img_check_error);
                img_step2.setVisibility(View.VISIBLE);
                break;
            case STEP_UNABLE_TO_GET_CACHE:
                DebugLog.debug(getClass(), "  [passStep] UNABLE_TO_GET_CACHE");
                findViewById(R.id.progress_step3).setVisibility(View.GONE);
                ImageView img_step3 = ((ImageView)findViewById(R.id.img_step3));
                img_step3.setImageResource(R.drawable.img_check_error);
                img_step3.setVisibility(View.VISIBLE);
                break;
            default:
                DebugLog.error(getClass(), "  [passStep] Not defined step: " + step);
        }

        DebugLog.debug(getClass(), "[passStep] < step: " + step);
    }

    /**
     * Detaches the XMPP listener at once. Only if nextButton is still set does it clear that
     * reference and post the start of the target 3 seconds later. Later calls then schedule
     * nothing until onResume looks the button up again.
     */
    private void navigateAfterDelay(final Intent intent) {
        DebugLog.debug(getClass(), "[delayedTransition] > ");

        // Remove the xmppListener so that any incoming messages do not cause screen transitions
        XmppManager.getInstance().removeListener(xmppListener);

        // Guard against scheduling the transition more than once
        if (nextButton != null) {
            nextButton = null;

        // Transition to next screen after 3 seconds
        MainThreadHelper.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The oops screen, and the error screen when the saved appliance is GasCooktop,
                // are started for a result with request code 200, which lets onActivityResult
                // close this screen. Every other target is started plainly.
                String componentClassName = intent.getComponent().getClassName();
                DebugLog.debug(getClass(), "  [delayedTransition] componentClassName: " + componentClassName);

                if (componentClassName.equals(CommissioningOopsFailedActivity.class.getName())) {
                    startActivityForResult(intent, 200);
                }
                else {
                    CommissioningSelectApplianceActivity.Appliance2 selectedAppliance = CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext());
                    DebugLog.debug(getClass(), "  [delayedTransition] appliance: " + selectedAppliance);

                    if (selectedAppliance == CommissioningSelectApplianceActivity.Appliance2.GasCooktop && componentClassName.equals(CommissioningStep4of5ErrorActivity.class.getName())) {
                        startActivityForResult(intent, 200);
                        return;
                    }
                    else {
                        startActivity(intent);
                    }
                }

                DebugLog.debug(getClass(), "[delayedTransition] < ");
            }
        }, 3000);

        }
    }

    //--------------------------------------------------------------------------------------------//
    // LANGUAGE SETTING
    //--------------------------------------------------------------------------------------------//

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the saved locale, so resources resolve in the chosen
        // language.
        super.attachBaseContext(LocaleHelper.wrapWithSavedLocale(newBase));
    }



    /**
     * Fires when no available appliance was seen in time. It reports the roster flags if the
     * finding step is current, marks the second row failed and heads to the oops screen.
     */
    private class TimeoutTask extends TimerTask {
        @Override
        public void run() {
            // this runs in a thread that isn't the UI thread, so it needs to get back to the
            // UI thread in order to do stuff with windows and Views
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if(currentStep == STEP_FINDING_APPLIANCE) {
                        AnalyticsTracker.getInstance().trackRosterCheck(applianceFound, applianceAvailable);
                    }
                    cancelTimeout();
                    updateStep(STEP_UNABLE_TO_FIND_APPLIANCE);

                    nextIntent = new Intent(CommissioningConnectingActivity.this, CommissioningOopsFailedActivity.class);

                    if (!paused) {
                        navigateAfterDelay(nextIntent);
                    }

                    AnalyticsTracker.getInstance().sendPendingEvent();
                }
            });
        }
    }

    /**
     * Test mode shows the panel on top of the progress view. button3 and button4 are hidden,
     * leaving Complete and OopsFailed as the only visible buttons.
     */
    private void setTestModeVisible(boolean isVisible) {
        testMode.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if(isVisible) {
            testMode.bringToFront();
            button1.setText("Complete");
            button2.setText("OopsFailed");
            button4.setText("Error");

            button3.setVisibility(View.GONE);
            button4.setVisibility(View.GONE);
        }
    }

    /**
     * Test buttons open a result screen directly, without the delay or the paused handling.
     */
    @OnClick(R.id.button1)
    public void onClickButton1() {
        startActivity(new Intent(this, CommissioningConnectedActivity.class));
    }

    @OnClick(R.id.button2)
    public void onClickButton2() {
        startActivity(new Intent(this, CommissioningOopsFailedActivity.class));
    }
    @OnClick(R.id.button3)
    public void onClickButton3() {
    }
    @OnClick(R.id.button4)
    public void onClickButton4() {
        startActivity(new Intent(this, CommissioningStep4of5ErrorActivity.class));
    }

}
