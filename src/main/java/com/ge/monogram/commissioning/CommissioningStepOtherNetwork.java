/*
 * Collects a Wi-Fi network name, a security type and a password, and passes them on once all three
 * are usable. The security type can come from the spinner or from the list filled by
 * addDefaultNetworks. In the spinner, position 0 is a header and positions 1 to 7 map to mode
 * strings. Both paths set securityType and the readiness flags. The text watchers and both
 * selection listeners update hasNetworkName, hasSecuritySelected and hasPassword, then call
 * updateNextButton. Pressing the button sends ssid, securityType and routerPassword as intent
 * extras; "Disabled" is the one mode that needs no password.
 */
package com.ge.monogram.commissioning;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.ge.commonframework.dataModel.WifiNetworkInfo;
import com.ge.monogram.LocaleHelper;
import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.commissioning.adapters.WifiNetworkAdapter;
import com.ge.monogram.viewUtility.ActivityHelper;
import com.ge.monogram.viewUtility.MessageDialog;
import com.ge.monogram.viewUtility.ViewStyler;

import java.util.ArrayList;

public class CommissioningStepOtherNetwork extends ToolbarActivity {

    @BindView(R.id.commissioning_button_next) Button nextButton;

    @BindView(R.id.commissioning_securitylist) ListView securityListView;

    @BindView(R.id.commissioning_othernetwork_security) Spinner spinnerSecurity;

    /**
     * Adapter over securityOptions that backs securityListView; its items carry the selected flag
     * that NetworkItemClickListener toggles.
     */
    private ArrayAdapter<WifiNetworkInfo> networkAdapter;
    private ArrayList<WifiNetworkInfo> knownNetworks = new ArrayList<>();
    private ArrayList<WifiNetworkInfo> securityOptions = new ArrayList<>();

    /**
     * One entry per supported mode. addDefaultNetworks fills them in and stores them in
     * securityOptions in this order.
     */
    private WifiNetworkInfo openNetwork = new WifiNetworkInfo();
    private WifiNetworkInfo wepNetwork = new WifiNetworkInfo();
    private WifiNetworkInfo wpaAesNetwork = new WifiNetworkInfo();
    private WifiNetworkInfo wpaTkipNetwork = new WifiNetworkInfo();
    private WifiNetworkInfo wpa2AesNetwork = new WifiNetworkInfo();
    private WifiNetworkInfo wpa2TkipNetwork = new WifiNetworkInfo();
    private WifiNetworkInfo wpa2MixedNetwork = new WifiNetworkInfo();

    @BindView(R.id.commissioning_othernetworkname) EditText otherNetwork;
    @BindView(R.id.commissioning_otherpassword) EditText password;
    /**
     * Mode string sent as the securityType extra. It stays empty until spinner position 1 to 7 or
     * a list item is chosen, and only the value "Disabled" lifts the password rule.
     */
    private String securityType = "";
    /**
     * Readiness flags combined by updateNextButton. Each is recomputed by the listeners that touch
     * it, not read back from the views when needed.
     */
    public boolean hasNetworkName = false;
    public boolean hasSecuritySelected = false;
    public boolean hasPassword = false;
    private CommissioningSelectApplianceActivity.Appliance2 applianceType = null;


    @OnTextChanged(R.id.commissioning_othernetworkname)
    void onNetworkNameChanged(Editable s) {
        // Any non-empty text counts, whitespace included, because the text is not trimmed.
        hasNetworkName = !s.toString().isEmpty();
        updateNextButton();
    }

    /**
     * The flag is on once the text is five or more characters, or always for an open network.
     * Shortening the text below that clears it again.
     */
    @OnTextChanged(R.id.commissioning_otherpassword)
    void onPasswordChanged(Editable s) {
        // securityType is read as it is at the moment of typing; while it is still empty, only the
        // length counts.
        hasPassword = "Disabled".equals(securityType) || s.toString().length() > 4;
        updateNextButton();
    }

    @OnClick(R.id.commissioning_button_next)
    void onClickConnect() {
        // Returns the entered values to the activity that started this one for a result, then
        // closes. The generated binding wires this as the button's click handler.
        String networkName = otherNetwork.getText().toString();
        String rPassword = password.getText().toString();
        // A password made only of whitespace, for example three spaces, is sent as an empty
        // string; any other password, such as " abc ", is sent untrimmed.
        rPassword = (rPassword.trim().isEmpty()) ? "" : rPassword;
        Intent intent = new Intent();
        intent.putExtra("ssid", networkName);
        intent.putExtra("securityType", securityType);
        intent.putExtra("routerPassword", rPassword);
        CommissioningStepOtherNetwork.this.setResult(RESULT_OK, intent);
        CommissioningStepOtherNetwork.this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate runs, so whatever the base class does
        // there already sees this layout's views.
        setContentView(R.layout.activity_commissioning_other_network);
        super.onCreate(savedInstanceState);

        // Only on API level 17 is the soft keyboard forced visible, with the window resizing
        // around it.
        if (android.os.Build.VERSION.SDK_INT == 17) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        ActivityHelper.applyForwardTransition(this);

        // The saved appliance choice sets the toolbar's step title. Dishwasher, Touch, Knob,
        // Range, PizzaOven and FridgeConnectPlus get step5of5 and FridgeLCD gets step3of3; any
        // other value leaves the title unchanged.
        applianceType = CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext());
        switch(applianceType) {
            case Dishwasher:
            case Touch:
            case Knob:
            case Range:
            case PizzaOven:
                setToolbarTitleRes(R.string.step5of5);
                break;
            case FridgeConnectPlus:
                setToolbarTitleRes(R.string.step5of5);
                break;
            case FridgeLCD:
                setToolbarTitleRes(R.string.step3of3);
                break;
            default:
                break;
        }

        // The button starts disabled and only becomes usable when updateNextButton sees all three
        // flags true.
        nextButton = (Button) findViewById(R.id.commissioning_button_next);
        nextButton.setText(MonogramApplication.getAppContext().getString(R.string.connect));
        nextButton.setEnabled(false);
        // setOnClickListener replaces any click listener the button already had. While this one is
        // in place, a press starts CommissioningConnectingActivity instead of returning a result.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent   = new Intent(CommissioningStepOtherNetwork.this, CommissioningConnectingActivity.class);
                String networkName = otherNetwork.getText().toString();
                String rPassword = password.getText().toString();
                rPassword = rPassword == null ? "" : rPassword;
                intent.putExtra("ssid", networkName);
                intent.putExtra("securityType", securityType);
                intent.putExtra("routerPassword", rPassword);
                // NEW_TASK together with CLEAR_TASK clears the current task, so Back from the
                // connecting screen doesn't return to this or earlier steps.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                CommissioningStepOtherNetwork.this.startActivity(intent);
            }
        });

        otherNetwork = (EditText) findViewById(R.id.commissioning_othernetworkname);
        otherNetwork.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                hasNetworkName = !s.toString().isEmpty();
                updateNextButton();
            }
        });
        // Hides the keyboard when the name field loses focus, for example when the spinner
        // requests focus after a selection.
        FocusHideKeyboardListener focusHideKeyboardListener = new FocusHideKeyboardListener();
        otherNetwork.setOnFocusChangeListener(focusHideKeyboardListener);

        securityListView = (ListView) findViewById(R.id.commissioning_securitylist);

        spinnerSecurity = (Spinner) findViewById(R.id.commissioning_othernetwork_security);
        password = (EditText) findViewById(R.id.commissioning_otherpassword);
        String[] networkSecurity = this.getResources().getStringArray(R.array.network_security);
        // Both view methods go through the helpers below. In the open drop-down, position 0 is
        // collapsed so it can't be seen or picked; in the closed spinner, position 0 shows the
        // prompt text. headerPosition is 0, the same index the drop-down helper already hides.
        ArrayAdapter<String> spinnerSecurityAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, networkSecurity) {
            private int headerPosition = 0;
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // super.getDropDownView gets a null convertView, so ArrayAdapter inflates a fresh
                // row each time and the zero-height header view is never reused for a real item.
                return styleDropDownView(position, convertView, parent, this.getContext(), super.getDropDownView(position, null, parent), headerPosition);
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return styleHeaderView(position, convertView, parent, this.getContext(), super.getView(position, convertView, parent), "Select security type");
            }
        };

        // Fills securityOptions before the list adapter is built over it at the end of this
        // method.
        addDefaultNetworks();

        spinnerSecurityAdapter.setDropDownViewResource(R.layout.adapter_security_type_list_view);
        spinnerSecurity.setAdapter(spinnerSecurityAdapter);
        spinnerSecurity.setOnItemSelectedListener(securitySelectedListener);
        // Starts on the header row, so no real mode is chosen until the user picks one.
        spinnerSecurity.setSelection(0);

        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                hasPassword = "Disabled".equals(securityType) || s.toString().length() > 4;
                updateNextButton();
            }
        });

        // The list and the spinner both write securityType, so whichever was used last decides the
        // mode that is sent.
        networkAdapter = new WifiNetworkAdapter(this, securityOptions);
        securityListView.setAdapter(networkAdapter);
        securityListView.setOnItemClickListener(new NetworkItemClickListener());
    }

    /**
     * Indices 0 to 6 hold the same modes as spinner positions 1 to 7; for example, spinner
     * position 3 and list index 2 both give WPA_AES_PSK. The first two labels come from string
     * resources and the rest are literals.
     */
    private void addDefaultNetworks() {
        openNetwork.setSsid(MonogramApplication.getInstance().getString(R.string.node));
        openNetwork.setSecurityMode("Disabled");
        securityOptions.add(0, openNetwork);

        wepNetwork.setSsid(MonogramApplication.getInstance().getString(R.string.wep));
        wepNetwork.setSecurityMode("WEP");
        securityOptions.add(1, wepNetwork);

        wpaAesNetwork.setSsid("WPA(AES)");
        wpaAesNetwork.setSecurityMode("WPA_AES_PSK");
        securityOptions.add(2, wpaAesNetwork);

        wpaTkipNetwork.setSsid("WPA(TKIP)");
        wpaTkipNetwork.setSecurityMode("WPA_TKIP_PSK");
        securityOptions.add(3, wpaTkipNetwork);

        wpa2AesNetwork.setSsid("WPA2(AES)");
        wpa2AesNetwork.setSecurityMode("WPA2_AES_PSK");
        securityOptions.add(4, wpa2AesNetwork);

        wpa2TkipNetwork.setSsid("WPA2(TKIP)");
        wpa2TkipNetwork.setSecurityMode("WPA2_TKIP_PSK");
        securityOptions.add(5, wpa2TkipNetwork);

        wpa2MixedNetwork.setSsid("WPA2(Mixed)");
        wpa2MixedNetwork.setSecurityMode("WPA2_MIXED_PSK");
        securityOptions.add(6, wpa2MixedNetwork);
    }

    private AdapterView.OnItemSelectedListener securitySelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

            // Position 0 is the header row, so it leaves securityType and hasSecuritySelected as
            // they were. The checks below still run for it, which with an empty securityType shows
            // no dialog and sets hasPassword from the current password length.
            if(position != 0){
                spinnerSecurity.requestFocus();
                hasSecuritySelected = true;
                // Recolours the text of the closed spinner's shown view once a real choice is
                // made.
                int color = CommissioningStepOtherNetwork.this.getResources().getColor(R.color.commissioning_contenttext_color);
                ((TextView)adapterView.getChildAt(0)).setTextColor(color);

                switch (position){
                    case 1:
                        securityType = "Disabled";
                        break;
                    case 2:
                        securityType = "WEP";
                        break;
                    case 3:
                        securityType = "WPA_AES_PSK";
                        break;
                    case 4:
                        securityType = "WPA_TKIP_PSK";
                        break;
                    case 5:
                        securityType = "WPA2_AES_PSK";
                        break;
                    case 6:
                        securityType = "WPA2_TKIP_PSK";
                        break;
                    case 7:
                        securityType = "WPA2_MIXED_PSK";
                        break;
                }

            }

            // Open and WEP choices each show a dialog with the same title and their own message,
            // before the password flag is recomputed.
            if(securityType != null){
                if(securityType.equals("Disabled")){
                    new MessageDialog(CommissioningStepOtherNetwork.this, R.string.popup_OpenNetwork, R.string.popup_OpenNetwork_contents, R.string.popup_button_OK, null).show();
                } else if (securityType.equals("WEP")){
                    new MessageDialog(CommissioningStepOtherNetwork.this, R.string.popup_OpenNetwork, R.string.popup_WEPNetwork_contents, R.string.popup_button_OK, null).show();
                }
                // An open network needs no password, so the flag is forced on. Otherwise it is
                // set only when the password already typed has five or more characters.
                if(securityType.equals("Disabled")){
                    hasPassword = true;
                } else {
                    hasPassword = password.getText().length() > 4;
                }
                updateNextButton();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
            //do nothing
        }
    };

    public class NetworkItemClickListener implements android.widget.AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

            //Get the reference to the checkbox
            CheckBox checkBox = (CheckBox) view.getTag(R.id.selected);

            // Only one item is marked at a time: every item's flag is cleared before the clicked
            // one is set, and notifyDataSetChanged redraws the rows.
            for (int i = 0; i < networkAdapter.getCount(); i++) {
                networkAdapter.getItem(i).setSelected(false);
            }

            //Mark selected
            networkAdapter.getItem(position).setSelected(true);
            networkAdapter.notifyDataSetChanged();

            //This flag is used to tell when the user has selected a security type
            hasSecuritySelected = true;
            //Grab the security type of the selected network
            securityType = networkAdapter.getItem(position).getSecurityMode();
            // Same dialogs as the spinner path, for the same two modes.
            if (securityType.equals("Disabled")) {
                new MessageDialog(CommissioningStepOtherNetwork.this,R.string.popup_OpenNetwork,
                        R.string.popup_OpenNetwork_contents, R.string.popup_button_OK, null).show();
            }
            else if (securityType.equals("WEP")){
                new MessageDialog(CommissioningStepOtherNetwork.this, R.string.popup_OpenNetwork,
                        R.string.popup_WEPNetwork_contents, R.string.popup_button_OK, null).show();
            }

            // Unlike the spinner path, text already typed is not counted here. For any mode other
            // than Disabled, hasPassword is false until the password field changes again.
            hasPassword = (securityType.equals("Disabled")) ? true : false;
            updateNextButton();
        }
    }

    private class FocusHideKeyboardListener implements android.view.View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only the network name field hides the keyboard, and only when it loses focus.
            if(v.getId() == R.id.commissioning_othernetworkname && !hasFocus){
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    /**
     * The header row (position 0 or headerPosition) becomes an empty, disabled, zero-height
     * TextView, so it takes no space in the open list; other rows use the adapter's view. Both
     * kinds get the text style, the editor background and the side margins, and the parent's
     * vertical scroll bar is turned off.
     */
    private View styleDropDownView(int pos, View v, ViewGroup parent, Context ctx, View superView, int headerPosition){
        TextView tv;
        if(pos == 0 || pos == headerPosition){
            tv = new TextView(ctx);
            tv.setHeight(0);
            tv.setEnabled(false);
        } else {
            tv = (TextView) superView;
        }


        parent.setVerticalScrollBarEnabled(false);

        ViewStyler.applyTextStyle(this, tv);
        tv.setBackground(ContextCompat.getDrawable(ctx, R.drawable.background_editor));
        tv.setPadding(getResources().getDimensionPixelSize(R.dimen.commissioning_left_margin), 0,
                getResources().getDimensionPixelSize(R.dimen.commissioning_right_margin), 0);

        return tv;
    }

    /**
     * In the closed spinner, position 0 shows headerString with a leading space in the primary
     * text colour; other positions use the adapter's view. Both get the text style, an 18sp size
     * and the side margins.
     */
    private View styleHeaderView(int pos, View v, ViewGroup parent, Context ctx, View superView, String headerString){
        TextView tv;

        if(pos == 0){
            tv = new TextView(ctx);
            tv.setText(" " + headerString);
            tv.setTextColor(ContextCompat.getColor(ctx, R.color.colorPrimaryText));
        } else {
            tv = (TextView) superView;
        }

        ViewStyler.applyTextStyle(this, tv);

        int textSize = 18;
        tv.setTextSize(textSize);
        tv.setPadding(getResources().getDimensionPixelSize(R.dimen.commissioning_left_margin), 0,
                getResources().getDimensionPixelSize(R.dimen.commissioning_right_margin), 0);

        return tv;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void updateNextButton() {
        // All three flags must be true. Any listener that clears one of them disables the button
        // again on its next call here.
        nextButton.setEnabled(hasNetworkName && hasSecuritySelected && hasPassword);
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
        // Plays the backward animation that matches the forward one applied in onCreate.
        ActivityHelper.applyBackTransition(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the saved locale, so this screen's resources, including the
        // strings above, resolve in that locale.
        super.attachBaseContext(LocaleHelper.wrapWithSavedLocale(newBase));
    }
}
