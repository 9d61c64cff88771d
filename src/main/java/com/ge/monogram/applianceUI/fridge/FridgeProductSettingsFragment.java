/*
 * Shows and edits three on/off settings plus the temperature unit for the appliance whose id
 * arrives in the activity intent as "SelectedJid". Each switch writes "01" or "00" under its own
 * key through ApplianceStore, and the unit popup writes "00" or "01" under "0x0007".
 * refreshControls reads stored values back through StatusDecoder and sets the views. It runs once
 * when the view is built and again whenever the XMPP listener sees cache or publish traffic; that
 * listener is registered only between onResume and onPause. The refreshingControls flag keeps
 * those programmatic switch updates from being written back to the store.
 */
package com.ge.monogram.applianceUI.fridge;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.commonframework.appliance.ApplianceStore;
import com.ge.commonframework.xmpp.XmppDataResponse;
import com.ge.commonframework.xmpp.XmppListener;
import com.ge.commonframework.xmpp.XmppManager;
import com.ge.monogram.R;
import com.ge.monogram.base.StatusDecoder;
import com.ge.monogram.status.basic.LabelOption;
import com.ge.monogram.compartment.FreezerCompartmentInfo;
import com.ge.monogram.compartment.FreshCompartmentInfo;
import com.ge.monogram.base2.TrackedFragment;
import com.ge.monogram.viewUtility.TemperatureUnitPopup;

/**
 * FridgeProductSettingsFragment
 * Screen displays product settings for the fridge
 */
public class FridgeProductSettingsFragment extends TrackedFragment {
    private Switch sabbathSwitch;
    private Switch turboCoolSwitch;
    private Switch turboFreezeSwitch;
    private TextView temperatureUnitText;
    private TemperatureUnitPopup temperatureUnitPopup;
    private View sabbathLayout;
    private View turboCoolLayout;
    private View turboFreezeLayout;
    /**
     * True only while refreshControls is calling setChecked on the switches.
     */
    private boolean refreshingControls;

    /**
     * Called to have the fragment instantiate its user interface view. This will be called between onCreate(Bundle) and onActivityCreated(Bundle).
     *
     * @param inflater           The LayoutInflater object that can be used to inflate any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's UI should be attached to. The fragment
     *                           should not add the view itself, but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state as given here.
     * @return Return the View for the fragment's UI, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(getString(R.string.product_settings_capital));

        View rootView;
        rootView = inflater.inflate(R.layout.fragment_fridge_product_settings, container, false);

        // Kept as fields so refreshControls can hide a whole row when its setting reports "NA".
        turboCoolLayout = rootView.findViewById(R.id.layoutTurboCool);
        turboFreezeLayout = rootView.findViewById(R.id.layoutTurboFreeze);

        // Loaded from the app's assets and applied to all three switches below.
        Typeface boldText = Typeface.createFromAsset(getActivity().getAssets(), "fonts/FrutigerLTStd-Bold.ttf");

        RelativeLayout temperatureUnitLayout = (RelativeLayout) rootView.findViewById(R.id.layoutTemperature);
        temperatureUnitText = (TextView) rootView.findViewById(R.id.temperatureUnit);
        temperatureUnitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selection;
                // The id is read from the intent on each click rather than cached, so it always
                // matches the current activity intent.
                String jid = getActivity().getIntent().getStringExtra("SelectedJid");
                // Preselects the popup row: "00" selects index 0, any other flag value selects
                // index 1, matching the order onSelection uses below.
                if (StatusDecoder.readFlag(jid).equals("00")) {
                    selection = 0;
                } else {
                    selection = 1;
                }

                temperatureUnitPopup = new TemperatureUnitPopup(getActivity(),
                        R.string.popup_temperature_unit,
                        R.array.array_temperature_unit,
                        selection,
                        R.string.popup_button_OK,
                        new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View v, int which, CharSequence text) {
                                String jid = getActivity().getIntent().getStringExtra("SelectedJid");
                                // Index 0 writes "00" and shows the Fahrenheit label; any other
                                // index writes "01" and shows Celsius. The label is set at once,
                                // and the next refreshControls overwrites it from
                                // StatusDecoder.readFlag.
                                if (which == 0) {
                                    ApplianceStore.getInstance().setValue(jid, "0x0007", "00");
                                    temperatureUnitText.setText(getActivity().getResources().getString(R.string.farehenheit_unit));
                                } else {
                                    ApplianceStore.getInstance().setValue(jid, "0x0007", "01");
                                    temperatureUnitText.setText(getActivity().getResources().getString(R.string.celciues_unit));
                                }
                                // Returning true accepts the chosen row.
                                return true;
                            }
                        });
                temperatureUnitPopup.show();
            }
        });

        sabbathSwitch = (Switch) rootView.findViewById(R.id.sabbathValue);
        sabbathSwitch.setTypeface(boldText);
        // These listeners are attached before refreshControls runs. A setChecked call there also
        // lands here, but nothing is written while refreshControls is updating the switches.
        sabbathSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String jid = getActivity().getIntent().getStringExtra("SelectedJid");
                String value = isChecked ? "01" : "00";
                if (refreshingControls) return;
                ApplianceStore.getInstance().setValue(jid, "0x0009", value);
            }
        });

        turboCoolSwitch = (Switch) rootView.findViewById(R.id.turboCoolValue);
        turboCoolSwitch.setTypeface(boldText);
        // Same pattern as the sabbath switch, writing under "0x100f".
        turboCoolSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String jid = getActivity().getIntent().getStringExtra("SelectedJid");
                String value = isChecked ? "01" : "00";
                if (refreshingControls) return;
                ApplianceStore.getInstance().setValue(jid, "0x100f", value);
            }
        });

        turboFreezeSwitch = (Switch) rootView.findViewById(R.id.turboFreezeValue);
        turboFreezeSwitch.setTypeface(boldText);
        // Same pattern again, writing under "0x100e".
        turboFreezeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String jid = getActivity().getIntent().getStringExtra("SelectedJid");
                String value = isChecked ? "01" : "00";
                if (refreshingControls) return;
                ApplianceStore.getInstance().setValue(jid, "0x100e", value);
            }
        });

        // Every view field must be assigned before refreshControls runs below, since it
        // dereferences all of them.
        sabbathLayout = rootView.findViewById(R.id.layout_sabbath_mode);

        // Fills the controls from stored values. The listeners are already attached, so the
        // refreshingControls guard is what keeps this first fill from writing back.
        refreshControls();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is added here and removed in onPause(). Every add needs the matching remove,
        // or later XMPP data keeps refreshing these views.
        XmppManager.getInstance().addListener(xmppListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        XmppManager.getInstance().removeListener(xmppListener);
    }

    /**
     * Not filtered by appliance: any cache or publish message rereads the values of the appliance
     * selected in the intent.
     */
    private XmppListener xmppListener = new XmppListener() {
        @Override
        public void onReceivedData(XmppDataResponse dataResponse) {
            // Matches a URI containing "cache", or a method equal to "publish" in any letter case.
            if (dataResponse.getUri().contains("cache") || dataResponse.getMethod().toLowerCase().equals("publish")) {
                refreshControls();
            }
        }
    };

    /**
     * Reads every setting fresh on each call. It changes only views and the guard flag, never the
     * store.
     */
    private void refreshControls() {
        String jid = getActivity().getIntent().getStringExtra("SelectedJid");
        ApplianceStore store = ApplianceStore.getInstance();
        String temperatureUnit = StatusDecoder.readFlag(jid);
        String sabbathMode = store.getValue(jid, "0x0009");
        String turboCool = store.getValue(jid, "0x100f");
        String turboFreeze = store.getValue(jid, "0x100e");

        // The casts assume parseByCluster returns these exact types for these keys. Any other type
        // throws ClassCastException.
        LabelOption lockFlagStatus = (LabelOption) StatusDecoder.parseByCluster("0x0009", sabbathMode);
        FreshCompartmentInfo turboCoolStatus = (FreshCompartmentInfo) StatusDecoder.parseByCluster("0x100f", turboCool);
        FreezerCompartmentInfo turboFreezeStatus = (FreezerCompartmentInfo) StatusDecoder.parseByCluster("0x100e", turboFreeze);

        // "00" shows the Fahrenheit label; every other value shows Celsius. This is set outside
        // the guard because the text view has no listener.
        if (temperatureUnit.equals("00")) {
            temperatureUnitText.setText(getActivity().getResources().getString(R.string.farehenheit_unit));
        } else {
            temperatureUnitText.setText(getActivity().getResources().getString(R.string.celciues_unit));
        }

        refreshingControls = true;
        // "NA" hides the whole row and leaves the switch's checked state untouched.
        if (lockFlagStatus.text.equals("NA")) {
            sabbathLayout.setVisibility(View.GONE);
        } else {
            sabbathLayout.setVisibility(View.VISIBLE);
            // Checked only when the decoded text equals StatusDecoder.enable. Any other text
            // except "NA" unchecks the switch.
            sabbathSwitch.setChecked(lockFlagStatus.text.equals(StatusDecoder.enable));
        }

        if (turboCoolStatus.text.equals("NA")) {
            turboCoolLayout.setVisibility(View.GONE);
        } else {
            turboCoolLayout.setVisibility(View.VISIBLE);
            turboCoolSwitch.setChecked(turboCoolStatus.text.equals(StatusDecoder.enable));
        }

        if (turboFreezeStatus.text.equals("NA")) {
            turboFreezeLayout.setVisibility(View.GONE);
        } else {
            turboFreezeLayout.setVisibility(View.VISIBLE);
            turboFreezeSwitch.setChecked(turboFreezeStatus.text.equals(StatusDecoder.enable));
        }
        // Cleared after all three switches are set, so user taps from here on write to the store
        // again.
        refreshingControls = false;
    }
}
