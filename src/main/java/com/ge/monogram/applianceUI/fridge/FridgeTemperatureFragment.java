/*
 * Lets the user pick fresh-food and freezer set temperatures for the appliance whose id arrives as
 * the "SelectedJid" intent extra, and writes the choice back through ApplianceStore. onResume
 * reads the compartment type from cluster "0x101d" to decide which panels show. It then reads
 * clusters "0x1005" and "0x100b" for the current settings and limits, converts them to display
 * units, and fills each picker with one entry per degree. The save click turns picker indices back
 * into device temperatures, clamps them to the same limits, writes them as two hex bytes to
 * "0x1005", and pops the back stack. tempLimits and the min fields are shared by the load and save
 * paths, so a save depends on onResume having loaded them.
 */
package com.ge.monogram.applianceUI.fridge;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ge.commonframework.appliance.ApplianceStore;
import com.ge.commonframework.systemUtility.StringCodec;
import com.ge.monogram.R;
import com.ge.monogram.applianceUI.ApplianceMainActivity;
import com.ge.monogram.base.StatusDecoder;
import com.ge.monogram.compartment.CompartmentType;
import com.ge.monogram.compartment.IntPair;
import com.ge.monogram.compartment.IntQuad;
import com.ge.monogram.base2.TrackedFragment;
import com.ge.monogram.viewUtility.StyledNumberPicker;

import java.util.ArrayList;
import java.util.List;

public class FridgeTemperatureFragment extends TrackedFragment {

    private static final String TAG = FridgeTemperatureFragment.class.getSimpleName();

    /**
     * Bounds in display units, filled by loadTemperatureSettings; each picker's index 0 stands for
     * its Min value, so the save handler adds the Min back to the index.
     */
    private int freshMaxTemp = 0;
    private int freshMinTemp = 0;
    private int freezerMaxTemp = 0;
    private int freezerMinTemp = 0;
    /**
     * Limits in device units parsed from "0x100b". start and end bound fresh-food values, step and
     * count bound freezer values, both when the pickers are built and when a save is clamped.
     */
    IntQuad tempLimits;

    private NumberPicker freshPicker;
    private StyledNumberPicker freezerPicker;
    private Button saveButton;
    private TextView recommendedFreshText;
    private TextView recommendedFreezerText;
    private TextView freshUnitText;
    private TextView freezerUnitText;

    @BindView(R.id.layoutRefrigerator) LinearLayout layoutFresh;
    @BindView(R.id.layoutFreezer) LinearLayout layoutFreezer;
    @BindView(R.id.imageDivider) ImageView imageDivider;
    @BindView(R.id.relativeFreezer) RelativeLayout relativeFreezer;
    @BindView(R.id.layoutSpace) LinearLayout layoutSpace;

    private Unbinder unbinder = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getActivity().setTitle("TEMPERATURE");
        View v = inflater.inflate(R.layout.fragment_fridge_temperature, container, false);
        // Fills the @BindView fields; the unbinder is kept so onDestroyView can release them.
        unbinder = ButterKnife.bind(this, v);

        Intent intent = getActivity().getIntent();
        String appJid = intent.getStringExtra("SelectedJid");

        freshPicker = (NumberPicker) v.findViewById(R.id.referPicker);
        freezerPicker = (StyledNumberPicker) v.findViewById(R.id.freezPicker);
        saveButton = (Button) v.findViewById(R.id.saveButton);
        recommendedFreshText = (TextView) v.findViewById(R.id.textRecommendedFF);
        recommendedFreezerText = (TextView) v.findViewById(R.id.textRecommendedFZ);
        freshUnitText = (TextView) v.findViewById(R.id.referPickerUnit);
        freezerUnitText = (TextView) v.findViewById(R.id.freezPickerUnit);

        // Placeholder range only; loadTemperatureSettings replaces it with the real range on every
        // resume.
        freshPicker.setMinValue(0);
        freshPicker.setMaxValue(100);
        freezerPicker.setMinValue(0);
        freezerPicker.setMaxValue(100);

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = getActivity().getIntent();
                String appJid = intent.getStringExtra("SelectedJid");

                // The readFlag result picks the unit conversion; "01" is the value that
                // loadTemperatureSettings labels as Celsius.
                String strJid = StatusDecoder.readFlag(appJid);
                // The picker holds an offset from the minimum, so index plus freshMinTemp gives
                // the shown degree: with a minimum of 34, index 3 gives 37, which is then
                // converted to device units.
                int iInternalFreshFood = StringCodec.toDeviceTemperature(strJid, freshPicker.getValue() + freshMinTemp);
                int iInternalFreezer = StringCodec.toDeviceTemperature(strJid, freezerPicker.getValue() + freezerMinTemp);

                // Clamps the fresh-food value into the device range [start, end] read from
                // "0x100b".
                if (iInternalFreshFood > tempLimits.end) {
                    iInternalFreshFood = tempLimits.end;
                } else if (iInternalFreshFood < tempLimits.start) {
                    iInternalFreshFood = tempLimits.start;
                }

                // Freezer values are clamped with count as the upper bound and step as the lower
                // bound.
                if (iInternalFreezer > tempLimits.count) {
                    iInternalFreezer = tempLimits.count;
                } else if (iInternalFreezer < tempLimits.step) {
                    iInternalFreezer = tempLimits.step;
                }

                // negative temperatures are sent as a single two's complement byte
                if(iInternalFreshFood < 0) iInternalFreshFood = iInternalFreshFood & 0xFF;
                if(iInternalFreezer < 0) iInternalFreezer = iInternalFreezer & 0xFF;

                // Writes two uppercase hex digits per value, fresh-food first: internal values 3
                // and -18 become 3 and 238 after the masking above, giving "03EE".
                String value = String.format("%02X%02X",iInternalFreshFood,iInternalFreezer);

                final ApplianceStore store = ApplianceStore.getInstance();
                // Same cluster that loadTemperatureSettings reads the current settings from.
                store.setValue(appJid, "0x1005", value);

                // Leaves the screen as soon as setValue returns; no reply from the appliance is
                // read here.
                getFragmentManager().popBackStack();
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast requires the host to be an ApplianceMainActivity; the drawer icon is swapped
        // for a back chevron while this screen shows.
        ApplianceMainActivity activity = (ApplianceMainActivity) getActivity();
        ActionBarDrawerToggle actionBar = activity.getDrawerToggle();
        actionBar.setDrawerIndicatorEnabled(false);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.vector_ic_chevron_left_24dp);
        // Reloaded on each resume, so the panels and pickers reflect the store's values at that
        // moment.
        loadCompartmentData();
    }

    @Override
    public void onDestroyView() {

        // The unbinder stays null if onCreateView never ran, so there is nothing to release.
        if (unbinder != null) {
            unbinder.unbind();
        }

        super.onDestroyView();
    }

    private void showCompartments( String compartmentType )
    {
        // Any other name leaves the layout's visibility unchanged. "fresh_compartment" hides the
        // freezer panel with INVISIBLE, so it keeps its space. "regular_compartment" shows both
        // panels and leaves the divider and spacer as they were.
        switch (compartmentType) {
            case "fresh_compartment":
                layoutFreezer.setVisibility(View.INVISIBLE);
                layoutFresh.setVisibility(View.VISIBLE);
                imageDivider.setVisibility(View.GONE);
                break;
            case "freezer_compartment":
                layoutFreezer.setVisibility(View.VISIBLE);
                layoutFresh.setVisibility(View.GONE);
                imageDivider.setVisibility(View.GONE);
                layoutSpace.setVisibility(View.VISIBLE);
                break;
            case "regular_compartment":
                layoutFreezer.setVisibility(View.VISIBLE);
                layoutFresh.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void loadTemperatureSettings(String jid)
    {
        final ApplianceStore store = ApplianceStore.getInstance();
        // Current settings come from "0x1005" and limits from "0x100b"; the casts below expect
        // parseByCluster to return an IntPair and an IntQuad for those clusters.
        String temperature = store.getValue(jid, "0x1005");
        String freezerTemperature = store.getValue(jid, "0x100b");
        String strJid = StatusDecoder.readFlag(jid);
        tempLimits = (IntQuad) StatusDecoder.parseByCluster("0x100b", freezerTemperature);
        IntPair limits = (IntPair) StatusDecoder.parseByCluster("0x1005", temperature);
        // All four limits are converted to display units so the picker labels read in the unit
        // chosen by the flag.
        freshMaxTemp = StringCodec.toDisplayTemperature(strJid, tempLimits.end);
        freshMinTemp = StringCodec.toDisplayTemperature(strJid, tempLimits.start);
        freezerMaxTemp = StringCodec.toDisplayTemperature(strJid, tempLimits.count);
        freezerMinTemp = StringCodec.toDisplayTemperature(strJid, tempLimits.step);

        // Flag "01" gets Celsius labels; any other flag gets Fahrenheit labels.
        if (strJid.equals("01")) {
            recommendedFreshText.setText("Recommended 3" + getActivity().getResources().getString(R.string.celciues_unit_no_space));
            recommendedFreezerText.setText(getString(R.string.recommended_minus18) + getActivity().getResources().getString(R.string.celciues_unit_no_space));
            freshUnitText.setText(getActivity().getResources().getString(R.string.celciues_unit));
            freezerUnitText.setText(getActivity().getResources().getString(R.string.celciues_unit));
        } else {
            recommendedFreshText.setText(getString(R.string.recommended_37) + getActivity().getResources().getString(R.string.farehenheit_unit_no_space));
            recommendedFreezerText.setText(getString(R.string.recommended_0) + getActivity().getResources().getString(R.string.farehenheit_unit_no_space));
            freshUnitText.setText(getActivity().getResources().getString(R.string.farehenheit_unit));
            freezerUnitText.setText(getActivity().getResources().getString(R.string.farehenheit_unit));
        }

        // One label per whole degree, both ends included: a range of 34 to 42 gives 9 labels, "34"
        // through "42", and picker index i shows min plus i.
        List<String> strList = new ArrayList<>();

        for(int i=freshMinTemp; i<=freshMaxTemp; i++) {
            strList.add(i+"");
        }
        String[] listArray =  strList.toArray(new String[strList.size()]);

        // The old labels are cleared before the range changes, so a shorter earlier array is not
        // matched against the new, wider range.
        freshPicker.setDisplayedValues(null);
        freshPicker.setMinValue(0);
        freshPicker.setMaxValue(freshMaxTemp - freshMinTemp);
        freshPicker.setWrapSelectorWheel(false);
        freshPicker.setDisplayedValues(listArray);

        // limits.min holds the current fresh-food setting; after conversion, subtracting
        // freshMinTemp turns it into a picker index.
        freshPicker.setValue(StringCodec.toDisplayTemperature(strJid, limits.min) - freshMinTemp);

        // The list is reused for the freezer labels, so it must be emptied first.
        strList.clear();

        for(int i=freezerMinTemp; i<=freezerMaxTemp; i++) {
            strList.add(i+"");
        }
        String[] listArrayFz =  strList.toArray(new String[strList.size()]);

        freezerPicker.setDisplayedValues(null);
        freezerPicker.setMinValue(0);
        freezerPicker.setMaxValue(freezerMaxTemp - freezerMinTemp);
        freezerPicker.setWrapSelectorWheel(false);
        freezerPicker.setDisplayedValues(listArrayFz);

        // limits.max holds the current freezer setting, turned into an index the same way as the
        // fresh-food value.
        freezerPicker.setValue(StringCodec.toDisplayTemperature(strJid, limits.max) - freezerMinTemp);
    }

    private void loadCompartmentData() {
        // Get SelectedJid
        Intent intent = getActivity().getIntent();
        String appJid = intent.getStringExtra("SelectedJid");

        final ApplianceStore store = ApplianceStore.getInstance();
        // The compartment type read here decides which of the two pickers the user sees.
        CompartmentType compartmentType = (CompartmentType) StatusDecoder.parseByCluster("0x101d", store.getValue(appJid, "0x101d"));
        showCompartments(compartmentType.getCompartmentName());

        loadTemperatureSettings(appJid);
    }
}
