/*
 * Lets the user set the estimated number of detergent pods left in a dishwasher. A NumberPicker
 * ranging from 0 to 200 is seeded from the "currentPodValue" extra, and Save writes the chosen
 * value as four hex digits to ApplianceStore key "0x301f" for SelectedJid and then closes. While
 * the activity is resumed, an XMPP listener refreshes the picker from the store on cache or
 * publish responses and then removes itself, so only the first such refresh applies. Roster
 * updates request the cache for available appliances.
 */
package com.ge.monogram.applianceUI.dishwasher;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ge.commonframework.appliance.ApplianceStore;
import com.ge.commonframework.systemUtility.StringCodec;
import com.ge.commonframework.xmpp.XmppDataResponse;
import com.ge.commonframework.xmpp.XmppListener;
import com.ge.commonframework.xmpp.XmppManager;
import com.ge.commonframework.xmpp.XmppRosterResponse;
import com.ge.monogram.LocaleHelper;
import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.applianceUI.BaseActivity;

import java.util.ArrayList;

public class UpdatePodsRemainingActivity extends BaseActivity {
    private NumberPicker podsPicker = null;
    private Toolbar toolbar = null;

    private XmppListener xmppListener = new XmppListener() {
        @Override
        public void onReceivedData(XmppDataResponse response) {

            if (response.getUri().contains("cache") || response.getMethod().toLowerCase().equals("publish"))
            {
                //Refresh data from cache
                refreshPodsValue();
            }

        }

        @Override
        public void onRosterUpdated(ArrayList<XmppRosterResponse> response) {
            // Requests the cache for every available roster entry, not only for the selected
            // appliance.
            for (XmppRosterResponse r : response) {
                if (r.getPresence().equals("available") ) {
                    XmppManager.getInstance().requestCache(r.getJid());
                }
            }
        }
    };
    @Override
    protected void onPause() {
        super.onPause();
        XmppManager.getInstance().removeListener(xmppListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        XmppManager.getInstance().addListener(xmppListener);
    }

    /**
     * Reads the stored hex value, converts it to decimal, and updates both the estimate text and
     * the picker. Removing the listener afterwards means later responses no longer move the picker
     * away from the user's choice.
     */
    private void refreshPodsValue()
    {
        String jid = getIntent().getStringExtra("SelectedJid");

        // StringCodec.hexToDecimal must yield a decimal integer, or parseInt throws.
        String podCount = StringCodec.hexToDecimal(ApplianceStore.getInstance().getValue(jid, "0x301f"));
        TextView infoText = (TextView)findViewById(R.id.pods_remaining_value_txt);
        infoText.setText(getString(R.string.estimate) + podCount);
        NumberPicker curPicker = (NumberPicker) findViewById(R.id.podsPicker);
        // Because wrapping is off, NumberPicker clamps any value outside 0 to 200 to the nearest
        // bound.
        curPicker.setValue(Integer.parseInt(podCount.trim()));

        XmppManager.getInstance().removeListener(xmppListener);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_update_pods_remaining);

        toolbar = (Toolbar) findViewById(R.id.app_bar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        toolbar.setNavigationIcon(R.drawable.vector_ic_arrow_left_24dp);
        ((TextView)toolbar.findViewById(R.id.toolbar_title)).setText(MonogramApplication.getAppContext().getString(R.string.dishwasher_pod_entry_chooser_title));

        setTheme(R.style.AppTheme);


        // Must be a decimal integer string, because it is parsed with parseInt below.
        String currentPodValue = getIntent().getStringExtra("currentPodValue");

        podsPicker = (NumberPicker) findViewById(R.id.podsPicker);
        podsPicker.setMinValue(0);
        podsPicker.setMaxValue(200);
        podsPicker.setWrapSelectorWheel(false);
        podsPicker.setValue(Integer.parseInt(currentPodValue.trim()));

        //To show a estimate text in the current view
        TextView infoText = (TextView)findViewById(R.id.pods_remaining_value_txt);
        infoText.setText(getString(R.string.estimate) + currentPodValue);

        Button saveButtonView = (Button)findViewById(R.id.saveButton);
        saveButtonView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String jid = getIntent().getStringExtra("SelectedJid");
                // Converts the picker value to lower-case hex, which padHex then pads; for example
                // 37 becomes "25" and then "0025", and 200 becomes "c8" and then "00c8".
                String hex = Integer.toString(podsPicker.getValue(), 16);
                hex = padHex(hex);
                ApplianceStore.getInstance().setValue(jid, "0x301f", hex);
                finish();
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Left-pads with zeros to four characters, and returns input of any other length unchanged.
     * Picker values from 0 to 200 give at most two hex digits, so only the one- and two-digit
     * cases are reached from Save.
     */
    private String padHex(String input)
    {
        String retVal = input;
        switch (input.length()) {
            case 1:
                retVal = "000" + input;
                break;
            case 2:
                retVal = "00" + input;
                break;
            case 3:
                retVal = "0" + input;
                break;
        }

        return retVal;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapWithSavedLocale(newBase));
    }
}
