package com.ge.monogram.commissioning;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ge.commonframework.dataModel.WifiNetworkInfo;
import com.ge.commonframework.https.HttpsAsyncSocket;
import com.ge.commonframework.https.HttpsListener;
import com.ge.commonframework.https.HttpsResponse;
import com.ge.commonframework.systemUtility.DataManager;
import com.ge.commonframework.xmlParsers.NetworkListXmlParserHandler;
import com.ge.commonframework.xmlParsers.SingleDataXmlParserHandler;
import com.ge.monogram.LocaleHelper;
import com.ge.monogram.MainThreadHelper;
import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.viewUtility.ActivityHelper;
import com.ge.monogram.viewUtility.MessageDialog;
import com.ge.monogram.viewUtility.ProgressDialog2;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class CommissioningStepGEnetwork extends ToolbarActivity {

    /**
     * Tag for logging
     */
    private final String tag = CommissioningStepGEnetwork.class.getSimpleName();
    private final String modulePrefix = "GE_MODULE_";
    private final String defaultVersion = "1";
    private TimerTask ssidPollTask;
    private Runnable ssidCheckRunnable;
    @BindView(R.id.button1)
    Button button1;
    @BindView(R.id.button2)
    Button button2;
    @BindView(R.id.button3)
    Button button3;
    @BindView(R.id.button4)
    Button button4;
    @BindView(R.id.testMode)
    LinearLayout testMode;
    private ProgressDialog2 loadingDialog;
    public Thread pendingThread;
    public Thread macIdThread;
    public Thread networkThread;
    public Thread versionThread;
    public ArrayList<WifiNetworkInfo> networkList = null;
    public Handler handler = null;
    private ConnectivityManager connectivityManager = null;
    private ConnectivityManager.NetworkCallback networkCallback = null;

    /**
     * {@link Timer} that periodically checks the connected Wi-Fi network
     */
    private Timer pollTimer = null;
    /**
     * Boolean telling if the network list thread has been cancelled.
     */
    private Boolean cancelRequested = false;

    /**
     * Boolean telling if the activity has been paused
     */
    private Boolean paused = false;

    /**
     * Boolean telling if the MAC address has been received.
     */
    private Boolean macReceived = false;

    public final String sourceName = "GEnetwork";

    /**
     * Next button instance
     */
    private Button nextButton;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_commissioning_ge_network);


        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        ActivityHelper.applyForwardTransition(this);

        CommissioningSelectApplianceActivity.Appliance2 loadedAppliance = CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext());
        switch (loadedAppliance) {
            case PizzaOven:
                setToolbarTitleRes(R.string.commissioning4of5_Title);
                ((ImageView) findViewById(R.id.commissioning_rect_image)).setImageResource(R.drawable.img_commissioning_c5_monogram);
                setHelpText(getResources().getString(R.string.dishwasher_commissioning4of5_Content), Gravity.START);
                findViewById(R.id.textshowmehow).setVisibility(View.VISIBLE);
                findViewById(R.id.textshowmehow).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HttpsAsyncSocket.getInstance().removeListener();
                        Intent showMeHowIntent = new Intent(CommissioningStepGEnetwork.this,
                                CommissioningFridgeCE5ShowMeHowActivity.class);
                        startActivity(showMeHowIntent);
                    }
                });
                break;
            case Dishwasher:
                setToolbarTitleRes(R.string.step4of5);
                ((ImageView) findViewById(R.id.commissioning_rect_image)).setImageResource(R.drawable.img_commissioning_c5_monogram);
                setHelpText(getResources().getString(R.string.dishwasher_commissioning4of5_Content), Gravity.START);
                findViewById(R.id.textshowmehow).setVisibility(View.VISIBLE);
                findViewById(R.id.textshowmehow).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HttpsAsyncSocket.getInstance().removeListener();
                        Intent showMeHowIntent = new Intent(CommissioningStepGEnetwork.this,
                                CommissioningFridgeCE5ShowMeHowActivity.class);
                        startActivity(showMeHowIntent);
                    }
                });
                break;
            case Knob:
            case Touch:
                setToolbarTitleRes(R.string.step4of5);
                setHelpText(getResources().getString(R.string.commissioning4of5_oven_contents ), Gravity.START);
                ((ImageView) findViewById(R.id.commissioning_rect_image)).setImageResource(R.drawable.img_commissioning_c5_oven_monogram);

                findViewById(R.id.textshowmehow).setVisibility(View.VISIBLE);

                findViewById(R.id.textshowmehow).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HttpsAsyncSocket.getInstance().removeListener();
                        Intent showMeHowIntent = new Intent(CommissioningStepGEnetwork.this,
                                CommissioningFridgeCE5ShowMeHowActivity.class);
                        startActivity(showMeHowIntent);
                    }
                });
                break;
        }
        nextButton = findViewById(R.id.commissioning_button_next);
        nextButton.setText(MonogramApplication.getAppContext().getString(R.string.commissioning4of5_Button));
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelPolling();

                switch (CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext())) {
                    case PizzaOven:
                    case Dishwasher:
                        loadingDialog = new ProgressDialog2(CommissioningStepGEnetwork.this, getString(
                                R.string.popup_please_wait),
                                getString(R.string.popup_content_communicating_with_appliance));
                        loadingDialog.show();

                        networkThread = new Thread(new NetworkListPoller());
                        cancelRequested = false;
                        networkThread.start();
                        macReceived = false;
                        break;
                    case Knob:
                    case Touch:
                    case Range:

                        if(getCurrentSsid().toUpperCase().startsWith("GE_OVEN_")) {
                            loadingDialog = new ProgressDialog2(CommissioningStepGEnetwork.this, getString(
                                    R.string.popup_please_wait),
                                    getString(R.string.please_wait_content));
                            loadingDialog.show();

                            versionThread = new Thread(new VersionPoller());
                            versionThread.start();
                            macReceived = false;
                        }
                        else{
                            HttpsAsyncSocket.getInstance().removeListener();
                            Intent nextStepIntent = new Intent(CommissioningStepGEnetwork.this,
                                    CommissioningStepAfterOcr.class);
                            startActivity(nextStepIntent);
                        }
                        break;
                }
            }
        });
        nextButton.setEnabled(false);

        // Test only code
        setTestModeVisible(MonogramApplication.getInstance().commissioningTestMode);
    }

    private void setHelpText(String text, int gravity){
        SpannableString ss = new SpannableString(text);

        Drawable helpIcon = getResources().getDrawable(R.drawable.vector_ic_help_outline);
        int helpIconSize = getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width);
        helpIcon.setBounds(0, 0, helpIconSize, helpIconSize);

        int locationOfAt = text.indexOf('@');

        ImageSpan iconSpan = new ImageSpan(helpIcon, ImageSpan.ALIGN_BASELINE);
        ss.setSpan(iconSpan, locationOfAt, locationOfAt+1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                new MessageDialog(CommissioningStepGEnetwork.this,
                        R.string.popup_autoNetwork, R.string.popup_autoNetwork_contents,
                        R.string.popup_button_OK, null)
                        .show();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };

        ss.setSpan(clickableSpan, locationOfAt, locationOfAt+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        TextView tv = findViewById(R.id.comissiongeconnectcontent);
        tv.setText(ss);


        tv.setGravity(gravity);

        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * Cancels the current timer task if there is one
     */
    public void cancelPolling() {
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    /**
     * Cancels the current callbacks from the main thread handler if one exists
     */
    private void cancelSsidCheck() {
        MainThreadHelper.cancel(ssidCheckRunnable);
    }

    /**
     * Initializes and starts the Wi-Fi network polling
     */
    public void startPolling() {
        pollTimer = new Timer();

        createPollTask();
        pollTimer.schedule(ssidPollTask, 2000, 7000);
    }

    /**
     * Enables the next button after 5 seconds of delay
     */
    public void enableNextAfterDelay() {
        MainThreadHelper.postDelayed(new Runnable() {
            @Override
            public void run() {
                nextButton.setEnabled(true);
                bindWifiNetwork();
            }
        }, 5000);
    }

    /**
     * Creates the task that checks the connected Wi-Fi network
     */
    public void createPollTask() {
        ssidPollTask = new TimerTask() {
            @Override
            public void run() {
                if (ssidCheckRunnable == null) {
                    ssidCheckRunnable = new Runnable() {
                        @Override
                        public void run() {
                            String ssid = getCurrentSsid();
                            switch (CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext())) {
                                case PizzaOven:
                                case Dishwasher:
                                case FridgeLCD:
                                case FridgeConnectPlus:
                                    if (ssid.contains(modulePrefix)) {
                                        enableNextAfterDelay();
                                    } else {
                                        // we failed to find the GE Access Point
                                        nextButton.setEnabled(false);
                                    }
                                    break;
                                case Knob:
                                case Touch:
                                case Range:
                                    if(ssid.toUpperCase().startsWith("GE_OVEN_")) {
                                        if (ssid.contains("GE_OVEN_")) {
                                            CommissioningStep3of5Activity.moduleSsidPrefix = "GE_OVEN_";
                                            enableNextAfterDelay();
                                        } else {
                                            // we failed to find the GE Access Point
                                            nextButton.setEnabled(false);
                                        }
                                    }
                                    else {
                                        if (ssid.contains(modulePrefix)) {
                                            CommissioningStep3of5Activity.moduleSsidPrefix = modulePrefix;
                                            enableNextAfterDelay();
                                        } else {
                                            // we failed to find the GE Access Point
                                            nextButton.setEnabled(false);
                                        }
                                    }
                                    break;
                            }
                        }
                    };
                }

                // cancel and post again
                MainThreadHelper.cancel(ssidCheckRunnable);
                MainThreadHelper.post(ssidCheckRunnable);
            }
        };
    }

    @Override
    public void onPause() {
        paused = true;
        super.onPause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
        HttpsAsyncSocket.getInstance().addListener(httpsListener);

        // start polling if polling isn't started
        if(pollTimer == null) {
            startPolling();
        }

        MainThreadHelper.postDelayed(new Runnable() {
            @Override
            public void run() {
                String ssid = getCurrentSsid();

                if(CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext())== null) return;

                switch (CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext())) {
                    case PizzaOven:
                    case Dishwasher:
                    case FridgeLCD:
                    case FridgeConnectPlus:
                        if (ssid.contains(modulePrefix)) {
                            enableNextAfterDelay();
                        } else {
                            // we failed to find the GE Access Point
                            nextButton.setEnabled(false);
                        }
                        break;
                    case Knob:
                    case Touch:
                    case Range:
                        if (ssid.contains("GE_OVEN_")) {
                            enableNextAfterDelay();
                        } else {
                            // we failed to find the GE Access Point
                            nextButton.setEnabled(false);
                        }
                        break;
                }
            }
        }, 1000);

        // if we are resuming, check if the MAC address was received while paused
        if (paused) {
            if (macReceived) {
                // call delayed to ensure coming to foreground
                MainThreadHelper.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openNetworkList();
                    }
                }, 200);
            }
        }
        paused = false;
    }

    /**
     * Binds the process to the wifi network
     */
    private void bindWifiNetwork() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            connectivityManager =
                    (ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);

            if (networkCallback != null) {
                return;
            }
            networkCallback = new ConnectivityManager.NetworkCallback() {
                        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                        @Override
                        public void onAvailable(Network network) {
                            String ssid = getCurrentSsid();
                            switch (CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext())) {
                                case PizzaOven:
                                case Dishwasher:
                                case FridgeLCD:
                                case FridgeConnectPlus:
                                    if(ssid.contains(modulePrefix)) {
                                        ConnectivityManager.setProcessDefaultNetwork(network);
                                    }
                                    break;
                                case Knob:
                                case Touch:
                                case Range:
                                if(ssid.contains("GE_OVEN_")) {
                                    ConnectivityManager.setProcessDefaultNetwork(network);
                                }
                                    break;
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
                    };
            connectivityManager.registerNetworkCallback(builder.build(), networkCallback);
        }
    }

    /**
     * Retrieves the current SSID of the phone
     *
     * @return the SSID without quotes, or an empty string if there is none
     */
    public String getCurrentSsid() {
        WifiManager wifiManager = (WifiManager) MonogramApplication.getInstance()
                .getApplicationContext().getSystemService(WIFI_SERVICE);


        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        String ssid = wifiInfo.getSSID();
        if (ssid == null) {
            ssid = "";
        }

        ssid = ssid.replace("\"", "");

        return ssid;
    }

    /**
     * Long running background thread to poll the network list
     */
    class NetworkListPoller implements Runnable {
        @Override
        public void run() {
            int tryCount = 3;
            boolean worked = false;

            try {
                while (tryCount > 0) {
                    if (cancelRequested) {
                        cancelRequested = false;
                        return;
                    }
                    String password;
                    switch (CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext())) {
                        case PizzaOven:
                        case Dishwasher:
                        case FridgeLCD:
                        case FridgeConnectPlus:
                            password = DataManager.LoadDataFromLocal(CommissioningStepGEnetwork.this.getApplicationContext(), "ACMPWD");
                            if (!worked) {
                                worked = HttpsAsyncSocket.getInstance().sendHttpsRequest("GET",
                                        "networks", password, "");
                            }
                            break;
                        case Knob:
                        case Touch:
                        case Range:
                            if("GE_OVEN_".equals(CommissioningStep3of5Activity.moduleSsidPrefix)) {
                                password = "";
                                if (!worked) {
                                    worked = HttpsAsyncSocket.getInstance().sendHttpsRequest("GET",
                                            "networks", password, "");
                                }
                            }
                            else {
                                password = DataManager.LoadDataFromLocal(CommissioningStepGEnetwork.this.getApplicationContext(), "ACMPWD");
                                if (!worked) {
                                    worked = HttpsAsyncSocket.getInstance().sendHttpsRequest("GET",
                                            "networks", password, "");
                                }
                            }
                            break;
                    }

                    if (worked) {
                        break;
                    }

                    tryCount--;
                    Thread.sleep(1000);
                }

                if(!worked) {
                    handleError(true);
                }
            } catch (Exception e) {
                // trap interrupt exception,we expect this
            }
        }
    }

    /**
     * Long running background thread to request the oven version
     */
    class VersionPoller implements Runnable {
        @Override
        public void run() {
            int tryCount = 3;
            boolean worked = false;

            try {
                while (tryCount > 0) {
                    String password;
                    switch (CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext())) {
                        case Knob:
                        case Touch:
                        case Range:
                            password = "";
                            if (!worked) {
                                worked = HttpsAsyncSocket.getInstance().sendHttpsRequest("GET",
                                        "currentVersion", password, "");
                            }
                            break;
                    }

                    if (worked) {
                        break;
                    }

                    tryCount--;
                    Thread.sleep(1000);
                }

                if(!worked) {
                    handleError(false);
                }
            } catch (Exception e) {
                // trap interrupt exception,we expect this
            }
        }
    }

    /**
     * Long running background thread to request the MAC address
     */
    class MacAddressPoller implements Runnable {
        @Override
        public void run() {

            int tryCount = 3;
            boolean worked = false;

            try {
                while (tryCount > 0) {
                    String password;

                    switch (CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext())) {
                    case PizzaOven:
                    case Dishwasher:
                    case FridgeLCD:
                    case FridgeConnectPlus:
                        if (!worked) {
                            password = DataManager.LoadDataFromLocal(CommissioningStepGEnetwork.this.getApplicationContext(), "ACMPWD");
                            worked = HttpsAsyncSocket.getInstance().sendHttpsRequest("GET",
                                    "macid", password, "");
                        }
                        break;
                    case Knob:
                    case Touch:
                    case Range:
                        if("GE_OVEN_".equals(CommissioningStep3of5Activity.moduleSsidPrefix)) {
                            password = "";
                            if (!worked) {
                                worked = HttpsAsyncSocket.getInstance().sendHttpsRequest("GET",
                                        "macid", password, "");
                            }
                        }
                        else {
                            if (!worked) {
                                password = DataManager.LoadDataFromLocal(CommissioningStepGEnetwork.this.getApplicationContext(), "ACMPWD");
                                worked = HttpsAsyncSocket.getInstance().sendHttpsRequest("GET",
                                        "macid", password, "");
                            }
                        }
                        break;
                    }

                    if (worked) {
                        break;
                    }

                    tryCount--;
                    Thread.sleep(1000);
                }

                if(!worked) {
                    handleError(true);
                }
            } catch (Exception e) {
                // trap interrupt exception,we expect this
            }
        }
    }



    /**
     * Retrieves the network list
     */
    public void startNetworkListing() {
        networkThread = new Thread(new NetworkListPoller());
        cancelRequested = false;
        networkThread.start();
    }

    /**
     * Starts the threaded MAC address request
     */
    public void startMacRequest() {
        macIdThread = new Thread(new MacAddressPoller());
        macIdThread.start();
    }

    /**
     * Closes the loading dialog if it is open and shows an error page
     */
    public void handleError(boolean notifyUser) {
        stopThreads();
        cancelPolling();
        CommissioningSelectApplianceActivity.Appliance2 loadedAppliance = CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext());
        switch (loadedAppliance) {
            case PizzaOven:
            case Dishwasher:
            case FridgeLCD:
            case FridgeConnectPlus:
                HttpsAsyncSocket.getInstance().removeListener();
                startActivity(new Intent(CommissioningStepGEnetwork.this,
                        CommissioningStep4of5ErrorActivity.class));
                break;
            case Knob:
            case Touch:
            case Range:
                if(notifyUser) {
                    CommissioningStepGEnetwork.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new MessageDialog(CommissioningStepGEnetwork.this,
                                    R.string.popup_modelNumberOops, R.string.commissioning4of5_Popup,
                                    R.string.popup_button_OK, null)
                                    .show();
                        }
                    });
                }
                else{
                    HttpsAsyncSocket.getInstance().removeListener();
                    CommissioningGlobals.flashFailedSource = "GEnetwork";
                    startActivity(new Intent(CommissioningStepGEnetwork.this,
                            CommissioningFlashFailedActivity.class));
                }
                break;
        }
    }

    /**
     * Stops all active threads
     */
    private void stopThreads() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        if (macIdThread != null) {
            macIdThread.interrupt();
            macIdThread = null;
        }

        if (networkThread != null) {
            networkThread.interrupt();
            cancelRequested = true;
            networkThread = null;
        }

        if (versionThread != null) {
            versionThread.interrupt();
            versionThread = null;
        }

        if (pendingThread != null) {
            pendingThread.interrupt();
            pendingThread = null;
        }
    }

    /**
     * Opens up the network list to begin next step in commissioning
     */
    public void openNetworkList() {
        // close all threads
        stopThreads();
        macReceived = false;
        cancelPolling();

        // show the network list
        Intent networkListIntent = new Intent(CommissioningStepGEnetwork.this, CommissioningStepHomeNetworkList.class);
        networkListIntent.putExtra("", networkList);
        HttpsAsyncSocket.getInstance().removeListener();
        startActivity(networkListIntent);
    }

    /**
     * Listener used to handle the appliance responses and begin the next activity
     */
    private HttpsListener httpsListener = new HttpsListener() {
        @Override
        public void onReceivedGetCurrentVersion(HttpsResponse response) {
            try {
                String code = response.getStatusCode();
                if (code.equals("200")) {
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();

                    SingleDataXmlParserHandler xmlHandler = new SingleDataXmlParserHandler();
                    xmlHandler.setTag("version");

                    String xmlResponse = response.getData();
                    InputSource inputSource = new InputSource(new StringReader(xmlResponse));
                    sp.parse(inputSource, xmlHandler);

                    String version = xmlHandler.getResult();
                    String[] values = version.replace(".", "/").split("/");
                    if (values.length > 0) {
                        if (values[2].equals(defaultVersion)) {
                            handleError(false);
                        } else {
                            startNetworkListing();
                        }
                    } else {
                        handleError(false);
                    }
                }
            }catch(Exception ex){
                handleError(false);
            }
        }

        @Override
        public void onReceivedNetworkList(HttpsResponse response) {
            try {

                String code = response.getStatusCode();
                if (code.equals("200")) {
                    String content = response.getData();
                    // remove invalid characters
                    String sanitized = sanitizeXml(content);
                    // send contents for xml parsing
                    parseNetworkList(sanitized);

                    if (networkList.size() > 0) {
                        Thread.sleep(1000);
                        startMacRequest();
                    } else {
                        handleError(true);
                    }
                }
            } catch (Exception e) {
                handleError(true);
            }
        }

        @Override
        public void onReceivedMacAddress(HttpsResponse response) {
            try {
                String code = response.getStatusCode();
                if (code.equals("200")) {
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();

                    SingleDataXmlParserHandler xmlHandler = new SingleDataXmlParserHandler();
                    xmlHandler.setTag("macid");

                    String xmlResponse = response.getData();
                    InputSource inputSource = new InputSource(new StringReader(xmlResponse));
                    sp.parse(inputSource, xmlHandler);

                    String macId = xmlHandler.getResult().toString();

                    DataManager.StoreDataToLocal(CommissioningStepGEnetwork.this.getApplicationContext(), "macid", macId);

                    macReceived = true;

                    if (!paused) {
                        openNetworkList();
                    }
                }
            } catch (Exception ex) {
                handleError(true);
            }
        }

        @Override
        public void onError(HttpsResponse response) {
            stopThreads();
            cancelPolling();
            HttpsAsyncSocket.getInstance().removeListener();
            Intent errorScreenIntent = new Intent(CommissioningStepGEnetwork.this, CommissioningStep4of5ErrorActivity.class);
            startActivity(errorScreenIntent);
        }
    };

    /**
     * Removes all potentially problematic string characters from the given string
     *
     * @param xml the xml text to clean
     * @return the xml text without characters that are invalid in xml
     */
    private String sanitizeXml(final String xml) {
        // remove the invalid xml character range
        final Pattern INVALID_XML = Pattern.compile("[^" + //
                "\u0009\r\n" + //
                "\u0020-\uD7FF" + //
                "\uE000-\uFFFD" + //
                "\ud800\udc00-\udbff\udfff" + //
                "]+");

        return INVALID_XML.matcher(xml).replaceAll("");
    }

    /**
     * Parses the given string for the network list
     *
     * @param xml the network list xml
     */
    private void parseNetworkList(String xml) {
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            NetworkListXmlParserHandler xmlHandler = new NetworkListXmlParserHandler();

            InputSource inputSource = new InputSource(new StringReader(xml));
            sp.parse(inputSource, xmlHandler);

            networkList = xmlHandler.getResult();
        } catch (Exception ex) {
        }
    }



    /**
     * Stops background work when going back
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();
        stopThreads();
        cancelPolling();
        ActivityHelper.applyBackTransition(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelPolling();
        cancelSsidCheck();
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleHelper.wrapWithSavedLocale(context));
    }

    // Test only code section
    private void setTestModeVisible(boolean isVisible) {
        testMode.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if (isVisible) {
            testMode.bringToFront();
            button1.setText("Next");
            button4.setText("Error");
            button2.setVisibility(View.GONE);
            button3.setVisibility(View.GONE);
            CommissioningSelectApplianceActivity.Appliance2 loadedAppliance = CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext());
            switch (loadedAppliance) {
                case Knob:
                case Touch:
                case Range:
                    button2.setVisibility(loadedAppliance.equals(CommissioningSelectApplianceActivity.Appliance2.Range) ? View.VISIBLE : View.GONE);
                    break;

            }
        }
    }

    @OnClick(R.id.button1)
    public void onClickButton1() {
        CommissioningSelectApplianceActivity.Appliance2 loadedAppliance = CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext());
        switch (loadedAppliance) {
            case PizzaOven:
            case Dishwasher:
            case FridgeLCD:
            case FridgeConnectPlus:
                HttpsAsyncSocket.getInstance().removeListener();
                Intent networkListIntent = new Intent(this, CommissioningStepHomeNetworkList.class);
                networkListIntent.putExtra("", networkList);
                startActivity(networkListIntent);
                break;
            case Knob:
            case Touch:
                startActivity(new Intent(this, CommissioningStepAfterOcr.class));
                break;
            case Range:
                startActivity(new Intent(this, CommissioningStepAfterOcr.class));
                break;
        }
    }

    @OnClick(R.id.button2)
    public void onClickButton2() {
        Intent networkListIntent = new Intent(this, CommissioningStepHomeNetworkList.class);
        networkList = new ArrayList<>();
        networkListIntent.putExtra("", networkList);
        HttpsAsyncSocket.getInstance().removeListener();
        startActivity(networkListIntent);
    }

    @OnClick(R.id.button3)
    public void onClickButton3() {

    }

    @OnClick(R.id.button4)
    public void onClickButton4() {
        CommissioningSelectApplianceActivity.Appliance2 loadedAppliance = CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext());
        switch (loadedAppliance) {
            case PizzaOven:
            case Dishwasher:
            case FridgeLCD:
            case FridgeConnectPlus:
                HttpsAsyncSocket.getInstance().removeListener();
                startActivity(new Intent(this, CommissioningStep4of5ErrorActivity.class));
                break;
            case Knob:
            case Touch:
            case Range:
                HttpsAsyncSocket.getInstance().removeListener();
                CommissioningGlobals.flashFailedSource = sourceName;
                startActivity(new Intent(this, CommissioningFlashFailedActivity.class));
                break;
        }
    }

}
