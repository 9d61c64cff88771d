package com.ge.monogram.commissioning;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ge.commonframework.dataModel.WifiNetworkInfo;
import com.ge.commonframework.https.HttpsAsyncSocket;
import com.ge.commonframework.https.HttpsListener;
import com.ge.commonframework.https.HttpsResponse;
import com.ge.commonframework.systemUtility.DataManager;
import com.ge.commonframework.systemUtility.DebugLog;
import com.ge.commonframework.xmlParsers.NetworkListXmlParserHandler;
import com.ge.monogram.DebugFlags;
import com.ge.monogram.LocaleHelper;
import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.commissioning.adapters.WifiNetworkAdapter;
import com.ge.monogram.viewUtility.ActivityHelper;
import com.ge.monogram.viewUtility.ConfirmDialog;
import com.ge.monogram.viewUtility.MessageDialog;
import com.ge.monogram.viewUtility.ProgressDialog2;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class CommissioningStepHomeNetworkList extends ToolbarActivity
{

    private static final Class<?> logTag = CommissioningStepHomeNetworkList.class;
    @BindView(R.id.commissioning_list)
    ListView homeNetListView;
    @BindView(R.id.testMode)
    LinearLayout testMode;
    @BindView(R.id.button1)
    Button button1;
    @BindView(R.id.button2)
    Button button2;
    @BindView(R.id.button3)
    Button button3;
    @BindView(R.id.button4)
    Button button4;
    private ArrayAdapter<WifiNetworkInfo> adapter;
    private ArrayList<WifiNetworkInfo> networkList = new ArrayList<>();
    private String selectedSsid = "";
    private String selectedSecurityMode = "";
    private CommissioningSelectApplianceActivity.Appliance2 applianceType = null;

    private HttpsListener networkListener = new HttpsListener()
    {
        @Override
        public void onReceivedNetworkList(HttpsResponse response)
        {
            DebugLog.debug(logTag, "[METHOD] > CommissioningStepHomeNetworkList.onReceivedNetworkList()");

            try
            {
                if(response.getStatusCode().equals("200"))
                {
                    String xmlResponse = response.getData();
                    String xmlSanitized = sanitizeXml(xmlResponse);
                    parseNetworkList(xmlSanitized);

                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            updateNetworkList(parsedNetworks);
                        }
                    });
                    
                    // fails on a null list, which leads to the error screen
                    for(WifiNetworkInfo n : parsedNetworks)
                    {
                    }                    
                }
                else
                {
                    showErrorScreen();
                }
            }
            catch(Exception ex)
            {
                showErrorScreen();
            }
        }

        @Override
        public void onError(HttpsResponse response)
        {
            // a status other than 2xx comes here, not to onReceivedNetworkList
            showErrorScreen();
        }
    };
    private ProgressDialog2 progressDialog;
    public CommissioningStepHomeNetworkList.NetworkPollTask networkTask;
    public Handler handler = null;
    public ArrayList<WifiNetworkInfo> parsedNetworks = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_commissioning_home_network_list);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            getWindow().setSoftInputMode(23);
        }

        setToolbarTitleRes(R.string.step5of5);

        ActivityHelper.applyForwardTransition(this);

        applianceType = CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext());

        switch(applianceType)
        {
            

            case Dishwasher:
            case Touch:
            case FridgeConnectPlus:
            case Range:
            case PizzaOven:
            case Knob:
            case GasCooktop:
                setToolbarTitleRes(R.string.step5of5);
                break;
            
            case FridgeLCD:
                setToolbarTitleRes(R.string.step3of3);
                break;               
        }
        
        homeNetListView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {

                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                v.onTouchEvent(event);


                return true;
            }
        });

        if (DebugFlags.enabled)
        {
            DebugFlags.enabled = false;
        }

        homeNetListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        setNetworkList((ArrayList<WifiNetworkInfo>)getIntent().getSerializableExtra(""));


        View refreshButton = findViewById(R.id.commissioning_button_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                networkList.clear();
                adapter.notifyDataSetChanged();

                switch(applianceType)
                {
                    case FridgeLCD:
                        progressDialog = new ProgressDialog2(CommissioningStepHomeNetworkList.this, getString(R.string.popup_please_wait), getString(R.string.communicating_with_appliance));
                        break;
                    case FridgeConnectPlus:
                        progressDialog = new ProgressDialog2(CommissioningStepHomeNetworkList.this, getString(R.string.popup_please_wait), getString(R.string.communicating_with_connect_plus));
                        break;

                    case GasCooktop:
                    case Range:
                    case Dishwasher:
                    case PizzaOven:
                    case Knob:
                    case Touch:
                        progressDialog = new ProgressDialog2(CommissioningStepHomeNetworkList.this, getString(R.string.popup_please_wait), getString(R.string.communicating_with_your_appliance_));
                        break;
                }
                progressDialog.show();

                networkTask = new NetworkPollTask();
                new Thread(networkTask).start();
            }
        });

        String text = getResources().getString(R.string.cannot_find_home_network);
        SpannableString ss = new SpannableString(text);

        //image loading
        Drawable drawable = getResources().getDrawable(R.drawable.vector_ic_help_outline);
        drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width), getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width));

        // replace the '@' placeholder with the help icon
        int index = text.indexOf('@');
        ImageSpan imageSpan = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
        ss.setSpan(imageSpan, index, index + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // make the icon clickable
        ClickableSpan clickableSpan = new ClickableSpan()
        {
            @Override
            public void onClick(View widget)
            {
                new MessageDialog(CommissioningStepHomeNetworkList.this, R.string.popup_HomeNetwork, R.string.popup_HomeNetwork_contents, R.string.popup_button_OK, null).show();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        ss.setSpan(clickableSpan, index, index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView description = findViewById(R.id.commissioning_question);
        description.setText(ss);

        description.setMovementMethod(LinkMovementMethod.getInstance());

        adapter = new WifiNetworkAdapter(this, networkList);
        homeNetListView.setAdapter(adapter);
        homeNetListView.setOnItemClickListener(new NetworkItemClickListener());

        setTestMode(MonogramApplication.getInstance().commissioningTestMode);
    }

    private void setNetworkList(ArrayList<WifiNetworkInfo> wifiList)
    {
        if (wifiList == null)
        {
            wifiList = new ArrayList<WifiNetworkInfo>();
        }

        networkList = (ArrayList<WifiNetworkInfo>)wifiList.clone();
        networkList.add(new WifiNetworkInfo(MonogramApplication.getInstance().getString(R.string.other), ""));
    }

    public void rebuildAdapter()
    {
        adapter = new WifiNetworkAdapter(this, networkList);
        homeNetListView.setAdapter(adapter);
        homeNetListView.setOnItemClickListener(new NetworkItemClickListener());
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        if (networkTask != null)
        {
            networkTask.cancel();
        }

        ActivityHelper.applyBackTransition(this);
    }

    public void updateNetworkList(ArrayList<WifiNetworkInfo> wifiList)
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }

        setNetworkList(wifiList);
        rebuildAdapter();
        adapter.notifyDataSetChanged();
    }

    private class NetworkItemClickListener implements AdapterView.OnItemClickListener
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long itemId)
        {
            CheckBox checkBox = (CheckBox)view.getTag(R.id.selected);
            for (int i = 0; i < adapter.getCount(); i++)
            {
                adapter.getItem(i).setSelected(false);
            }
            adapter.getItem(position).setSelected(true);
            adapter.notifyDataSetChanged();
            selectedSsid = adapter.getItem(position).getSsid();
            selectedSecurityMode = adapter.getItem(position).getSecurityMode();

            if(selectedSsid.equals(MonogramApplication.getInstance().getString(R.string.other)))
            {
                openOtherNetworkScreen();
            }
            else
            {
                // check security type
                if (selectedSecurityMode.equals("WEP"))
                {
                    new MessageDialog(CommissioningStepHomeNetworkList.this, R.string.popup_OpenNetwork, R.string.popup_WEPNetwork_contents, R.string.popup_button_OK, new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback()
                    {
                        @Override
                        public void onPositive(com.afollestad.materialdialogs.MaterialDialog dialog)
                        {
                            openPasswordScreen();
                        }
                    }).show();
                }
                else if (selectedSecurityMode.equals("Disabled"))
                {
                    new ConfirmDialog(CommissioningStepHomeNetworkList.this, R.string.popup_OpenNetwork, R.string.popup_NonSecureNetwork_contents, R.string.popup_button_OK, R.string.Cancel,
                            new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback()
                            {
                                @Override
                                public void onPositive(com.afollestad.materialdialogs.MaterialDialog dialog)
                                {
                                    moveToConnectingScreen(selectedSsid, selectedSecurityMode,"");
                                }
                                @Override
                                public void onNegative(com.afollestad.materialdialogs.MaterialDialog dialog)
                                {
                                }
                            }).show();
                }
                else
                {
                    openPasswordScreen();
                }
            }
        }
    }

    /**
     * Request list of available networks every second until the request is sent, the retries
     * run out or the task is canceled.
     */
    private class NetworkPollTask implements Runnable
    {
        private volatile boolean running = true;
        private volatile Thread worker = null;

        public void cancel()
        {
            running = false;
            Thread w = worker;
            if (w != null)
            {
                w.interrupt();
            }
        }

        @Override
        public void run()
        {
            worker = Thread.currentThread();
            boolean requestSent = false;
            try
            {
                // only a few retries for the request
                int retries = 3;
                while (retries > 0 && running)
                {
                    if (!requestSent)
                    {
                        String password = DataManager.LoadDataFromLocal(getApplicationContext(), "ACMPWD");
                        requestSent = HttpsAsyncSocket.getInstance().sendHttpsRequest("GET", "networks", password, "");
                    }

                    if (requestSent)
                    {
                        break;
                    }

                    retries--;
                    Thread.sleep(1000);
                }

                if (!requestSent)
                {
                    showErrorScreen();
                }
            }
            catch (Exception e)
            {
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        HttpsAsyncSocket.getInstance().removeListener();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        HttpsAsyncSocket.getInstance().addListener(networkListener);
        // an answer to a refresh that came while paused was dropped; ask again
        if (progressDialog != null)
        {
            networkTask = new NetworkPollTask();
            new Thread(networkTask).start();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 200)
        {
            if (resultCode == 40)
            {
                setResult(40);
                finish();
                return;
            }
        }
        else if (requestCode == 201)
        {
            if (resultCode == Activity.RESULT_OK && data != null)
            {
                moveToConnectingScreen(data.getStringExtra("ssid"), data.getStringExtra("securityType"), data.getStringExtra("routerPassword"));
                return;
            }
        }
        else if (requestCode == 202)
        {
            DebugLog.debug(logTag, "[METHOD] >  REQUEST_PASSWORD -> " + resultCode + ", " + (data != null));

            if (resultCode == Activity.RESULT_OK && data != null)
            {
                String routerPassword = data.getStringExtra("routerPassword");
                moveToConnectingScreen(selectedSsid, selectedSecurityMode, routerPassword);
                return;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private String sanitizeXml(String xml)
    {
        // removes characters that are not allowed in XML
        Pattern xmlPattern = Pattern.compile("[^\\u0009\\u000A\\u000D -\\uD7FF\\uE000-\\uFFFD\\x{10000}-\\x{10FFFF}]+");
        Matcher m = xmlPattern.matcher(xml);
        return m.replaceAll("");
    }

    /** SAX Parser to translate XML response to list of networks */
    private void parseNetworkList(String xmlData)
    {
        try
        {
            SAXParserFactory saxfac = SAXParserFactory.newInstance();
            SAXParser saxpar = saxfac.newSAXParser();
            NetworkListXmlParserHandler networkListParser = new NetworkListXmlParserHandler();
            saxpar.parse(new InputSource(new StringReader(xmlData)), networkListParser);
            parsedNetworks = networkListParser.getResult();
        }
        catch (Exception ex)
        {
            parsedNetworks = null;
        }
    }

    public void showErrorScreen()
    {
        if (networkTask != null)
        {
            networkTask.cancel();
        }

        this.startActivity(new Intent(this, CommissioningStep4of5ErrorActivity.class));
        HttpsAsyncSocket.getInstance().removeListener();
    }

    private void moveToConnectingScreen(String ssid, String securityType, String password)
    {


        DebugLog.debug(logTag, "[METHOD] > CommissioningStepHomeNetworkList.moveToConnectingScreen(" + ssid  + ", "+securityType +", ***)");

        Intent i = new Intent(this, CommissioningConnectingActivity.class);
        i.putExtra("ssid", ssid);
        i.putExtra("securityType", securityType);
        i.putExtra("routerPassword", password);

        if ( applianceType != CommissioningSelectApplianceActivity.Appliance2.GasCooktop )
        {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            this.startActivity(i);
        }
        else {
            startActivityForResult(i, 200);
        }

        HttpsAsyncSocket.getInstance().removeListener();


    }

    private void openPasswordScreen()
    {
        Intent intent = new Intent(this, CommissioningStepHomeNetworkPassword.class);
        intent.putExtra("securityType", selectedSecurityMode);
        startActivityForResult(intent, 202);

        HttpsAsyncSocket.getInstance().removeListener();
    }

    private void openOtherNetworkScreen()
    {
        Intent intent = new Intent(this, CommissioningStepOtherNetwork.class);
        startActivityForResult(intent, 201);

        HttpsAsyncSocket.getInstance().removeListener();
    }
    
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrapWithSavedLocale(base));
    }

    // test
    private void setTestMode(boolean visible)
    {
        if (visible)
        {
            testMode.setVisibility(View.VISIBLE);
            testMode.bringToFront();

            button1.setText("Next");
            button4.setText("Error");

            button2.setVisibility(View.GONE);
            button3.setVisibility(View.GONE);

        }
        else
        {
            testMode.setVisibility(View.GONE);
        }
    }

    @OnClick (R.id.button1)
    public void onClickButton1()
    {
          Intent intent = new Intent(this, CommissioningStepHomeNetworkPassword.class);
            intent.putExtra("ssid", selectedSsid);
            intent.putExtra("securityType",selectedSecurityMode);
            this.startActivity(intent);
            HttpsAsyncSocket.getInstance().removeListener();        
    }
    @OnClick (R.id.button2)
    public void onClickButton2()
    {
        
    }
    @OnClick (R.id.button3)
    public void onClickButton3()
    {
        
    }
    @OnClick (R.id.button4)
    public void onClickButton4()
    {
            this.startActivity(new Intent(this, CommissioningStep4of5ErrorActivity.class));
            HttpsAsyncSocket.getInstance().removeListener();
    }
}
