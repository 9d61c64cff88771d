/*
 * Lets the user describe a Wi-Fi network by hand: a name field, a security type chosen either from
 * a spinner or from a list of seven preset entries, and a password. Three flags, networkNameSet,
 * securitySet and passwordValid, are updated by the text watchers and the two selection listeners,
 * and updateNextButton enables Connect only when all three are true. The spinner listener and the
 * list click listener both write the shared securityMode, so whichever fired last decides it.
 * Connect hands the SSID, password and securityMode to the host activity and moves it to the next
 * step.
 */
package com.ge.monogram.commissioning.fridgeCapTouchFragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ge.commonframework.dataModel.WifiNetworkInfo;
import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.base2.TrackedFragment;
import com.ge.monogram.commissioning.CommissioningStepView;
import com.ge.monogram.commissioning.adapters.WifiNetworkAdapter;
import com.ge.monogram.viewUtility.MessageDialog;
import com.ge.monogram.viewUtility.ViewStyler;

import java.util.ArrayList;

/**
 * Allows user to specify a network (SSID, security level and password) by hand
 */
public class OtherNetworkFragment extends TrackedFragment {

    /**
     * Host activity seen as CommissioningStepView; valid between onAttach and onDetach, and used
     * by onViewCreated and the Connect handler.
     */
    private CommissioningStepView commissioningHost;
    private EditText networkNameInput;
    private Spinner securitySpinner;
    private EditText passwordInput;
    private Button nextButton;
    private ArrayAdapter<WifiNetworkInfo> networkAdapter;
    /**
     * Backing list for networkAdapter; populateDefaultNetworks fills it with the seven preset
     * entries.
     */
    private ArrayList<WifiNetworkInfo> networkList = new ArrayList<>();

    /**
     * The seven preset entries live in fields, so each populateDefaultNetworks call reuses and
     * resets the same objects instead of creating new ones.
     */
    private WifiNetworkInfo openNetwork = new WifiNetworkInfo();
    private WifiNetworkInfo wepNetwork = new WifiNetworkInfo();
    private WifiNetworkInfo wpaAesNetwork = new WifiNetworkInfo();
    private WifiNetworkInfo wpaTkipNetwork = new WifiNetworkInfo();
    private WifiNetworkInfo wpa2AesNetwork = new WifiNetworkInfo();
    private WifiNetworkInfo wpa2TkipNetwork = new WifiNetworkInfo();
    private WifiNetworkInfo wpa2MixedNetwork = new WifiNetworkInfo();

    /**
     * Together these three flags are the only input to updateNextButton; each starts false,
     * matching the disabled Connect button.
     */
    public boolean networkNameSet = false;
    public boolean securitySet = false;
    public boolean passwordValid = false;
    /**
     * Starts empty, not null, so the equals calls in both listeners can run before any security
     * type is chosen.
     */
    private String securityMode = "";

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_commissioning_other_network, container, false);

        networkNameInput = (EditText) view.findViewById(R.id.commissioning_othernetworkname);
        networkNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text sets the flag, so a name of a single space counts as set.
                networkNameSet = !(s.toString().isEmpty());
                updateNextButton();
            }
        });
        // The listener also checks the view id, so it acts only for the network name field.
        HideKeyboardOnFocusLost focusListener = new HideKeyboardOnFocusLost();
        networkNameInput.setOnFocusChangeListener(focusListener);

        ListView networkListView = (ListView) view.findViewById(R.id.commissioning_securitylist);

        securitySpinner = (Spinner) view.findViewById(R.id.commissioning_othernetwork_security);
        // Spinner positions 1 to 7 of this array are mapped to security modes in
        // securitySelectedListener; position 0 is never shown as an array item.
        final String[] securityTypes = getResources().getStringArray(R.array.network_security);

        ArrayAdapter<String> securityTypeAdapter = new ArrayAdapter<String>
                (getContext(), android.R.layout.simple_spinner_item, securityTypes)
        {
            // Always 0, so styleDropDownItem hides only position 0.
            final private int selectedPosition = 0;

            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {

                // Passes null instead of convertView, so the base adapter builds a fresh drop-down
                // view each time instead of reusing one.
                return styleDropDownItem(position, convertView, parent, getContext(),
                        super.getDropDownView(position, null, parent), selectedPosition);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // Styles the closed spinner; at position 0 it shows "Select security type" in
                // place of the array's first item.
                return styleSpinnerItem(position, convertView, parent, getContext(),
                        super.getView(position, convertView, parent), "Select security type");
            }
        };

        // Called before the list adapter is created, so the adapter starts with all seven presets.
        populateDefaultNetworks();
        securityTypeAdapter.setDropDownViewResource(R.layout.adapter_security_type_list_view);
        securitySpinner.setAdapter(securityTypeAdapter);
        // Position 0 makes the closed spinner show the placeholder text.
        securitySpinner.setSelection(0);

        // Both the adapter and this fragment hold networkList, so the selected flags set in
        // NetworkItemClickListener are read back through the adapter.
        networkAdapter = new WifiNetworkAdapter(getActivity(), networkList);
        networkListView.setAdapter(networkAdapter);
        networkListView.setOnItemClickListener(new NetworkItemClickListener());

        passwordInput = (EditText) view.findViewById(R.id.commissioning_otherpassword);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Five or more characters set the flag. Shorter text clears it unless the network
                // is open.
                passwordValid = s.toString().length() > 4 || securityMode.equals("Disabled");
                updateNextButton();
            }
        });

        nextButton = (Button) view.findViewById(R.id.commissioning_button_next);
        nextButton.setText(MonogramApplication.getAppContext().getString(R.string.connect));
        // Starts disabled because all three flags are false until the listeners change them.
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taken as typed, without trimming, so leading or trailing spaces go to the host.
                String selectedSSID = networkNameInput.getText().toString();
                String password = passwordInput.getText().toString();

                if (password == null)
                    password = "";
                // The host receives the SSID, password and security mode through its selected-SSID,
                // passphrase and security-mode setters, and then moves to the next step.
                commissioningHost.setSelectedSsid(selectedSSID);
                commissioningHost.setPassphrase(password);
                commissioningHost.setSecurityMode(securityMode);
                // The values are passed before moveToNextStep, so the next step can already read
                // them.
                commissioningHost.moveToNextStep();
            }
        });
        // Set once the fields it uses exist, as a selection may be reported at once.
        securitySpinner.setOnItemSelectedListener(securitySelectedListener);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            this.commissioningHost = (CommissioningStepView) getActivity();
        } catch (ClassCastException ignored) {
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.commissioningHost = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Title for the third and last step.
        commissioningHost.setToolbarTitle(getString(R.string.step3of3));
    }

    /**
     * Maps spinner positions to security mode strings and resets passwordValid for the chosen
     * mode.
     */
    private AdapterView.OnItemSelectedListener securitySelectedListener =
            new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // Ignore "Select security type" position
                    if (position != 0) {
                        // Moving focus to the spinner takes it from the name field when the
                        // spinner can take focus, which lets HideKeyboardOnFocusLost hide the
                        // keyboard.
                        securitySpinner.requestFocus();
                        securitySet = true;

                        // Child 0 of the spinner is the closed item view, which is recolored to
                        // the normal content color once a real type is picked.
                        int textColor = getResources().getColor(R.color.commissioning_contenttext_color);
                        ((TextView) parent.getChildAt(0)).setTextColor(textColor);

                        // Positions follow the order of the presets in populateDefaultNetworks
                        // shifted by one: for example, position 5 gives "WPA2_AES_PSK", the preset
                        // at list index 4.
                        switch (position) {

                            case 1:
                                securityMode = "Disabled";
                                break;
                            case 2:
                                securityMode = "WEP";
                                break;
                            case 3:
                                securityMode = "WPA_AES_PSK";
                                break;
                            case 4:
                                securityMode = "WPA_TKIP_PSK";
                                break;
                            case 5:
                                securityMode = "WPA2_AES_PSK";
                                break;
                            case 6:
                                securityMode = "WPA2_TKIP_PSK";
                                break;
                            case 7:
                                securityMode = "WPA2_MIXED_PSK";
                                break;
                        }
                    }

                    // Also runs for position 0, including the report caused by setSelection(0);
                    // securityMode then keeps its last value, so an earlier "Disabled" choice
                    // shows its dialog again.
                    if (securityMode != null) {

                        if (securityMode.equals("Disabled")) {
                            // Open and WEP choices share the popup_OpenNetwork title and differ
                            // only in their content text.
                            new MessageDialog(getContext(),
                                R.string.popup_OpenNetwork,
                                R.string.popup_OpenNetwork_contents,
                                R.string.popup_button_OK, null).show();

                        } else if (securityMode.equals("WEP")) {
                            new MessageDialog(getContext(),
                                R.string.popup_OpenNetwork,
                                R.string.popup_WEPNetwork_contents,
                                R.string.popup_button_OK, null).show();
                        }

                        // An open network needs no password. For other modes the password typed
                        // so far counts only with five or more characters.
                        if (securityMode.equals("Disabled"))
                            passwordValid = true;
                        else
                            passwordValid = passwordInput.getText().length() > 4;

                        // Called for every selection, so Connect follows the mode change at once.
                        updateNextButton();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            };

    /**
     * Picks a preset from the list: marks it as the only selected entry and copies its security
     * mode, which also counts as setting the security type.
     */
    public class NetworkItemClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Clear the previous selection.
            for(int i=0; i < networkAdapter.getCount(); i++)
                networkAdapter.getItem(i).setSelected(false);

            // Update selection for the current view
            networkAdapter.getItem(position).setSelected(true);
            // Makes the list redraw so the changed selected flags show.
            networkAdapter.notifyDataSetChanged();

            securitySet = true;
            // Always one of the seven preset mode strings, so exactly one of the branches below
            // applies.
            securityMode = networkAdapter.getItem(position).getSecurityMode();

            if (securityMode.equals("Disabled")) {
                new MessageDialog(getContext(),
                        R.string.popup_OpenNetwork,
                        R.string.popup_OpenNetwork_contents,
                        R.string.popup_button_OK, null).show();

            } else if (securityMode.equals("WEP")) {
                new MessageDialog(getContext(),
                        R.string.popup_OpenNetwork,
                        R.string.popup_WEPNetwork_contents,
                        R.string.popup_button_OK, null).show();
            }

            // Unlike the spinner, any mode other than open clears passwordValid whatever was
            // typed: with "abcdef" already entered, tapping WPA2(AES) disables Connect until the
            // password is edited again.
            if (securityMode.equals("Disabled")) {
                passwordValid = true;
            } else {
                passwordValid = false;
            }
            updateNextButton();
        }
    }

    /**
     * Hides keyboard when the network name field loses focus.
     */
    private class HideKeyboardOnFocusLost implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            // Acts only when the name field loses focus; gaining focus leaves the keyboard as it
            // is.
            if ((v.getId() == R.id.commissioning_othernetworkname) && !hasFocus) {

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    /**
     * Clearing first means each call leaves exactly seven entries; the explicit indices 0 to 6
     * match the order of appending.
     */
    private void populateDefaultNetworks() {
        networkList.clear();
        // The first two entries take their names from string resources, the other five use fixed
        // labels.
        openNetwork.setSsid(getString(R.string.node));
        openNetwork.setSecurityMode("Disabled");
        networkList.add(0, openNetwork);

        wepNetwork.setSsid(getString(R.string.wep));
        wepNetwork.setSecurityMode("WEP");
        networkList.add(1, wepNetwork);

        wpaAesNetwork.setSsid("WPA(AES)");
        wpaAesNetwork.setSecurityMode("WPA_AES_PSK");
        networkList.add(2, wpaAesNetwork);

        wpaTkipNetwork.setSsid("WPA(TKIP)");
        wpaTkipNetwork.setSecurityMode("WPA_TKIP_PSK");
        networkList.add(3, wpaTkipNetwork);

        wpa2AesNetwork.setSsid("WPA2(AES)");
        wpa2AesNetwork.setSecurityMode("WPA2_AES_PSK");
        networkList.add(4, wpa2AesNetwork);

        wpa2TkipNetwork.setSsid("WPA2(TKIP)");
        wpa2TkipNetwork.setSecurityMode("WPA2_TKIP_PSK");
        networkList.add(5, wpa2TkipNetwork);

        wpa2MixedNetwork.setSsid("WPA2(Mixed)");
        wpa2MixedNetwork.setSecurityMode("WPA2_MIXED_PSK");
        networkList.add(6, wpa2MixedNetwork);
    }

    /**
     * Styles selected item shown in drop down
     * @param position position selected in drop down
     * @param convertView drop down view element
     * @param parent view group for drop down element
     * @param context context
     * @param superView superView of drop down element
     * @param selectedPosition position selected
     * @return selected drop down view element
     */
    private View styleDropDownItem(final int position, View convertView,
                                   ViewGroup parent, Context context, View superView,
                                   int selectedPosition) {

        TextView v;

        // Position 0 becomes a disabled TextView of zero height, so the placeholder takes no space
        // in the drop-down list.
        if (position == 0 || position == selectedPosition) {

            // Force item to be hidden
            v = new TextView(context);
            v.setHeight(0);
            v.setEnabled(false);
        } else {

            v = (TextView) superView;
        }

        // The vertical scroll bar of the drop-down list is turned off.
        parent.setVerticalScrollBarEnabled(false);
        ViewStyler.applyTextStyle(getContext(), v);
        v.setBackground(ContextCompat.getDrawable(context, R.drawable.background_editor));

        int margin = getResources().getDimensionPixelSize
                (R.dimen.commissioning_left_margin);
        int finalMargin = getResources().getDimensionPixelSize
                (R.dimen.commissioning_right_margin);
        // Only horizontal padding is set; top and bottom padding are 0.
        v.setPadding(margin, 0, finalMargin, 0);

        return v;
    }

    /**
     * Styles spinner item which is shown on spinner when not selected
     * @param position position selected in drop down
     * @param convertView drop down view element
     * @param parent view group for drop down element
     * @param context context
     * @param superView superView of drop down element
     * @param text text to set to spinner item
     * @return selected spinner item view element
     */
    private View styleSpinnerItem(final int position, View convertView, ViewGroup parent,
                                  Context context, View superView, String text) {

        TextView v;
        // The placeholder is a new TextView with a leading space before the text; other positions
        // reuse the view built by the base adapter.
        if (position == 0) {
            v = new TextView(context);
            v.setText(" " + text);
            v.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryText));
        } else {
            v = (TextView) superView;
        }
        ViewStyler.applyTextStyle(getContext(), v);
        // TextView.setTextSize with one argument uses scaled pixels, so this is 18sp.
        v.setTextSize(18);

        int margin = getResources().getDimensionPixelSize
                (R.dimen.commissioning_left_margin);
        int finalMargin = getResources().getDimensionPixelSize
                (R.dimen.commissioning_right_margin);
        v.setPadding(margin, 0, finalMargin, 0);


        return v;
    }

    public void updateNextButton() {
        // All three flags must hold: for example, a name and WPA2(AES) with the password "abcd"
        // keep it disabled until a fifth character is typed.
        nextButton.setEnabled(networkNameSet && securitySet && passwordValid);
    }
}
