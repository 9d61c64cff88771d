/*
 * Lets the user pick an oven mode, a temperature, and either a cook timer or a probe target. The
 * pickers start from the appliance's current status, and the result is written back as hex-encoded
 * strings. onAttach stores the host OvenMainActivity, and onCreateView binds the views and wires
 * the listeners. onViewCreated then runs loadSettings, which decodes status with StatusDecoder,
 * builds the pickers in setupPickers and presets them with setDefaults, applySettings or
 * applyTimerOnly, chosen by the current mode name. Per-oven status addresses come from 0x51xx when
 * the activity's currentTitle is "Upper" or the single-oven string, and from 0x52xx otherwise. On
 * save, sendProbeSettings or sendTimerSettings (chosen by hasProbe) writes through ApplianceStore
 * and pops the back stack.
 */
package com.ge.monogram.applianceUI.oven;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.commonframework.appliance.ApplianceStore;
import com.ge.commonframework.systemUtility.StringCodec;
import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.applianceUI.ApplianceMainActivity;
import com.ge.monogram.base.StatusDecoder;
import com.ge.monogram.cooking.OvenFunctionOptions;
import com.ge.monogram.cooking.OvenLightFlag;
import com.ge.monogram.cooking.OvenModeCode;
import com.ge.monogram.cooking.OvenModeName;
import com.ge.monogram.cooking.OvenOptions;
import com.ge.monogram.cooking.OvenTimePair;
import com.ge.monogram.cooking.OvenTimeSetting;
import com.ge.monogram.cooking.OvenTimerCode;
import com.ge.monogram.base2.TrackedFragment;
import com.ge.monogram.viewUtility.MessageDialog;

import java.util.ArrayList;

public class OvenSetModeTempFragment extends TrackedFragment {

    @BindView(R.id.picker_mode) NumberPicker pickerMode;
    @BindView(R.id.picker_temp) NumberPicker pickerTemp;
    @BindView(R.id.picker_hour) NumberPicker pickerHour;
    @BindView(R.id.picker_min) NumberPicker pickerMin;
    @BindView(R.id.picker_probe_temp) NumberPicker pickerProbeTemp;

    @BindView(R.id.layout_mode) View layoutMode;
    @BindView(R.id.layout_temp) View layoutTemp;

    @BindView(R.id.text_selected_mode) TextView textSelectedMode;
    @BindView(R.id.text_selected_temp) TextView textSelectedTemp;
    @BindView(R.id.text_selected_probe) TextView textSelectedProbe;
    @BindView(R.id.text_selected_time) TextView textSelectedTime;

    @BindView(R.id.layout_timer) View layoutTimer;
    @BindView(R.id.text_explanation) TextView textExplanation;
    @BindView(R.id.radio_turn_off) View radioTurnOff;
    @BindView(R.id.radio_stay_on) View radioStayOn;
    @BindView(R.id.switch_timer_on) Switch switchTimerOn;
    @BindView(R.id.layout_explanation) View layoutExplanation;
    @BindView(R.id.radio_group_timer_end) RadioGroup radioGroupTimerEnd;

    @BindView(R.id.text_temp_unit) TextView textTempUnit;
    @BindView(R.id.text_probe_temp_unit) TextView textProbeTempUnit;

    @BindView(R.id.btn_cycle_info) View btnCycleInfo;

    @BindView(R.id.layout_mode_detail) View layoutModeDetail;
    @BindView(R.id.layout_temp_detail) View layoutTempDetail;
    @BindView(R.id.layout_timer_detail) View layoutTimerDetail;
    @BindView(R.id.layout_probe_detail) View layoutProbeDetail;

    @BindView(R.id.divider_mode_temp) View dividerModeTemp;
    @BindView(R.id.layout_bottom) View layoutBottom;
    @BindView(R.id.layout_probe) View layoutProbe;

    private Unbinder unbinder = null;
    /**
     * Holds the detailMode value that setDetailMode last applied, not whether the summary is
     * shown. It starts true, so the first setDetailMode(false) rebuilds the layout, while an early
     * setDetailMode(true) does nothing.
     */
    private boolean summaryMode=true;
    private OvenMainActivity ovenActivity;

    /**
     * Unit string set by setupPickers from the status flag. showTemp and showProbe append it, and
     * sendProbeSettings compares it with the Celsius string to decide whether to convert the probe
     * value.
     */
    private String tempUnit = "";

    /**
     * Parallel arrays built from OvenFunctionOptions: position i of the mode picker shows
     * modeLabels[i] and stands for mode code modeValues[i].
     */
    private String[] modeLabels = null;
    private Integer[] modeValues = null;

    /**
     * setupPickers fills both with one entry per 5-degree step. tempLabels holds the display-unit
     * numbers shown on pickerTemp and searched by setDefaults and applySettings. tempValues holds
     * the numbers that getTempValue parses for writing, which are passed through
     * StringCodec.toFahrenheit when the flag is "01".
     */
    private String[] tempValues = null;
    private String[] tempLabels = null;

    /**
     * Set from the decoded light flag's enabled field. It chooses the probe row over the timer row
     * in setupPickers, the probe layout in setDetailMode and sendProbeSettings on save.
     */
    private boolean hasProbe;
    /**
     * loadSettings sets this true for the off, bake and roast modes and false for broil,
     * convection broil, proof and warm. When it is false, getTempValue returns 0,
     * getCurrentModeCode reads the mode from status, and the send methods skip their gated mode
     * and temperature writes.
     */
    private boolean modeSelectable = false;
    /**
     * Only used in onCreateView, compared case-insensitively with "upper" to pick the title. Any
     * other value, including the empty default, gives the lower-oven title.
     */
    private String ovenPosition = "";

    /**
     * Must be called before onCreateView, since the title is set only there.
     */
    public void setOvenPosition(String ovenPosition) {
        this.ovenPosition = ovenPosition;
    }

    /**
     * Tapping the mode or temperature row returns to the summary layout, where those two pickers
     * are expanded.
     */
    @OnClick(R.id.layout_mode)
    public void onClickLayoutMode() { setDetailMode(false); }
    @OnClick(R.id.layout_temp) public void onclickLayoutTemp() {
        setDetailMode(false);}
    /**
     * The timer row expands only while the timer switch is on; the probe row always expands.
     */
    @OnClick(R.id.layout_timer) public void onClickLayoutTimer() {
        if(switchTimerOn.isChecked()) setDetailMode(true);
    }
    @OnClick(R.id.layout_probe) public void onClickLayoutProbe() {
        setDetailMode(true);
    }

    /**
     * hasProbe, set during loadSettings, decides which encoding is sent; both paths pop the back
     * stack afterwards.
     */
    @OnClick(R.id.btn_save) public void onClickSaveButtonRoot(){
        if(hasProbe) sendProbeSettings();
        else sendTimerSettings();
    }

    /**
     * Writes mode, temperature and probe target as one value to the setting address, but only
     * after comparing them with the decoded status. The mode goes through getModeCode, so a base
     * bake or roast code is sent as its probe variant.
     */
    private void sendProbeSettings() {
        // The appliance id comes from the host activity's launching intent under the "SelectedJid"
        // extra, and every status read and write in this method is keyed by it.
        String selectedJidString = ovenActivity.getIntent().getStringExtra("SelectedJid");

        int modeCode = getModeCode();
        int tempValue = getTempValue();
        // This picker's value is the temperature itself, not an index, because setupPickers sets
        // its min and max in display degrees.
        int probeTemp = pickerProbeTemp.getValue();

        // The picker works in the display unit, so in Celsius mode the value is converted before
        // it is compared and encoded.
        if(tempUnit.equals(this.getActivity().getResources().getString(R.string.celciues_unit)))
            probeTemp = StringCodec.toFahrenheit(probeTemp);

        OvenTimeSetting otwPocSetting = null;
        String otwPocAdd = "";
        //If upper pick up upper value otherwise others
        if(ovenActivity.currentTitle.equals("Upper") || ovenActivity.currentTitle.equals(getString(R.string.single)) ){
            // This decoded setting is used only for the change check below; the cast needs the
            // parser to return an OvenTimeSetting for this address.
            otwPocSetting = (OvenTimeSetting)StatusDecoder.parse(selectedJidString, "0x5100");
            otwPocAdd = "0x5100";
        }else {
            otwPocSetting = (OvenTimeSetting)StatusDecoder.parse(selectedJidString, "0x5200");
            otwPocAdd = "0x5200";
        }

        // The status's mode, temperature and probeTemperature fields are compared with the picked
        // values. Nothing is written when the device already holds these values or when
        // the mode isn't selectable. Example: mode 19, temperature 350 and probe 160 give
        // "13015e000000a0000000000000".
        if(modeSelectable && (otwPocSetting.mode != modeCode || otwPocSetting.temperature != tempValue || otwPocSetting.probeTemperature != probeTemp)){
            ApplianceStore.getInstance().setValue(selectedJidString,
                    otwPocAdd,
                    String.format("%02x%04x0000%04x000000000000", modeCode, tempValue, probeTemp));
        }
        // Popped whether or not anything was written, which closes this screen.
        this.getFragmentManager().popBackStack();
    }

    /**
     * Handles three cases. Timer on and ending by turning off writes mode, temperature, hours and
     * minutes as one value. Timer on and staying on writes mode and temperature if they changed,
     * plus a minute count to the timer address. Timer off writes changed mode and temperature and
     * clears any stored time.
     */
    private void sendTimerSettings() {
        String selectedJidString = ovenActivity.getIntent().getStringExtra("SelectedJid");

        // Unlike sendProbeSettings, this sends the base mode code unchanged, or the status mode
        // when modes can't be picked.
        int modeCode = getCurrentModeCode();
        int tempValue = getTempValue();

        // Hours run from 0 to 9 and minutes from 0 to 59, as set up in setupPickers.
        int timerEndType1 = pickerHour.getValue();
        int timerEndType2 = pickerMin.getValue();

        boolean timerOn = switchTimerOn.isChecked();
        // Only the turn-off radio counts as ending the cook; any other checked id, including none
        // (-1), takes the stay-on path.
        boolean timerOnEnd = this.radioGroupTimerEnd.getCheckedRadioButtonId() == R.id.radio_turn_off;

        OvenTimeSetting otwPocSetting = null;
        OvenModeCode otwPocMode = null;
        OvenTimerCode otwPocTimerCode = null;

        String otwPocAdd = "";
        String otwPocTimerAdd = "";

        //If upper pick up upper value otherwise others
        if(ovenActivity.currentTitle.equals("Upper") || ovenActivity.currentTitle.equals(getString(R.string.single))) {
            otwPocSetting = (OvenTimeSetting)StatusDecoder.parse(selectedJidString, "0x5100");
            otwPocMode = (OvenModeCode)StatusDecoder.parse(selectedJidString, "0x5104");
            otwPocTimerCode = (OvenTimerCode) OvenTimerCode.parse(selectedJidString, "0x5105");
            otwPocAdd = "0x5100";
            otwPocTimerAdd = "0x5105";

        }else{
            otwPocSetting = (OvenTimeSetting)StatusDecoder.parse(selectedJidString, "0x5200");
            otwPocMode = (OvenModeCode)StatusDecoder.parse(selectedJidString, "0x5204");
            otwPocTimerCode = (OvenTimerCode) OvenTimerCode.parse(selectedJidString, "0x5205");
            otwPocAdd = "0x5200";
            otwPocTimerAdd = "0x5205";

        }

        if(timerOn){
            if(timerOnEnd){ //Turn off
                // Sent without the modeSelectable or change check. Example: mode 18, temperature
                // 350 and 1 hour 35 minutes give "12015e0123" followed by sixteen zeros.
                ApplianceStore.getInstance().setValue(selectedJidString,
                        otwPocAdd,
                        String.format("%02x%04x"+  //Mode, temperature
                                "%02x" +          //Hours
                                "%02x"+           //Minutes
                                "0000" +
                                "0000" +
                                "00000000", modeCode, tempValue, timerEndType1, timerEndType2));
            }else{  //Stay on
                // Mode and temperature go to the setting address with zeroed time fields, only
                // when they can be picked and differ from status; the time itself goes to the
                // timer address below.
                if(modeSelectable && ( otwPocSetting.mode != modeCode || otwPocSetting.temperature != tempValue)) {
                    ApplianceStore.getInstance().setValue(selectedJidString,
                            otwPocAdd,
                            String.format("%02x%04x" +
                                    "00000000" +
                                    "0000" +
                                    "0000" +
                                    "0000", modeCode, tempValue)
                    );
                }
                // Always written in this branch, as total minutes in four hex digits. Example: 1
                // hour 35 minutes is 95, sent as "005f".
                ApplianceStore.getInstance().setValue(selectedJidString,
                        otwPocTimerAdd,
                        String.format("%04x", timerEndType1 * 60 + timerEndType2));
            }
        }else{
            // With the timer off, mode and temperature are written whenever they differ from the
            // status. In non-selectable modes nothing is written here.
            if(modeSelectable && (otwPocSetting.mode != modeCode || otwPocSetting.temperature != tempValue)) {
                ApplianceStore.getInstance().setValue(selectedJidString,
                        otwPocAdd,
                        String.format("%02x%04x" +
                                "00000000" +
                                "0000" +
                                "0000" +
                                "0000", modeCode, tempValue));
            }

            // applySettings reads a non-zero value at either address as a minute count, so such a
            // value is cleared here. For selectable modes the setting is rewritten with zeroed
            // time fields and the timer address is zeroed; otherwise only the timer address is
            // zeroed.
            if (otwPocMode.code != 0 || otwPocTimerCode.code != 0) {
                if(modeSelectable) {
                    ApplianceStore.getInstance().setValue(selectedJidString,
                            otwPocAdd,
                            String.format("%02x%04x" +
                                    "00000000" +
                                    "0000" +
                                    "0000" +
                                    "0000", modeCode, tempValue)
                    );
                    ApplianceStore.getInstance().setValue(selectedJidString, otwPocTimerAdd, "0000");
                }else{
                    ApplianceStore.getInstance().setValue(selectedJidString, otwPocTimerAdd, "0000");
                }
            }
        }

        getFragmentManager().popBackStack();
    }

    // Maps the selected mode to its probe variant
    private int getModeCode(){
        // The picker index maps through modeValues. Codes 1, 18, 27 and 36 become 2, 19, 28 and
        // 37, the same pairs that applySettings maps back when a probe is present; any other code
        // is returned as is.
        int modeCode = modeValues[pickerMode.getValue()];

        switch(modeCode){
            case 1:
                modeCode = 2;
                break;
            case 18:
                modeCode = 19;
                break;
            case 27:
                modeCode = 28;
                break;
            case 36:
                modeCode = 37;
                break;
        }

        return modeCode;
    }

    private int getTempValue(){
        // Parses the tempValues entry at the picker's index; in non-selectable modes the
        // temperature is sent as 0 instead.
        return modeSelectable ? Integer.parseInt(tempValues[pickerTemp.getValue()]) : 0;
    }

    /**
     * In non-selectable modes the mode row is hidden, so the current mode is read back from the
     * selected oven's setting status instead of the picker.
     */
    private int getCurrentModeCode(){
        int retval;

        if(modeSelectable)
            retval = modeValues[pickerMode.getValue()];
        else{
            String selectedJidString = ovenActivity.getIntent().getStringExtra("SelectedJid");
            OvenTimeSetting otwPocSetting;

            //If upper pick up upper value otherwise others
            if(ovenActivity.currentTitle.equals("Upper") || ovenActivity.currentTitle.equals(getString(R.string.single))){
                otwPocSetting = (OvenTimeSetting)StatusDecoder.parse(selectedJidString, "0x5100");
            }else{
                otwPocSetting = (OvenTimeSetting)StatusDecoder.parse(selectedJidString, "0x5200");
            }
            retval = otwPocSetting.mode;
        }

        return retval;
    }

    /**
     * The title and body strings are chosen by the base mode code at the picker index; codes other
     * than 27, 18 and 36 leave both ids at 0.
     */
    @OnClick(R.id.btn_cycle_info) public void onClickCycleInfo(){
        int titleResource=0, contentResource=0;
        int mode = modeValues[pickerMode.getValue()];
        switch (mode){
            case 27:
                titleResource = R.string.popup_cycle_conv_multi_bake_titie;
                contentResource = R.string.popup_cycle_conv_multi_bake_content;
                break;
            case 18:
                titleResource = R.string.popup_cycle_conv_bake_titie;
                contentResource = R.string.popup_cycle_conv_bake_content;
                break;
            case 36:
                titleResource = R.string.popup_cycle_conv_roast_titie;
                contentResource = R.string.popup_cycle_conv_roast_content;
                break;
        }

        new MessageDialog(ovenActivity, titleResource, contentResource,
                R.string.popup_button_OK, null).show();
    }

    /**
     * Stores the host as OvenMainActivity for the intent and currentTitle lookups. If the host is
     * another type, the ClassCastException is caught and the field stays null.
     */
    @Override public void onAttach(Context context) {
        super.onAttach(context);
        try{
            ovenActivity = (OvenMainActivity)this.getActivity();
        }catch(ClassCastException e){

        }
    }
	
	 /**
	  * Binds the views, sets the title and attaches the listeners; picker ranges and values come
	  * later from loadSettings in onViewCreated. The switch listener set here also runs when
	  * loadSettings changes the switch with setChecked.
	  */
	 @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_oven_set_mode_temp, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The title depends only on ovenPosition, while the status addresses follow
        // ovenActivity.currentTitle.
        if(ovenPosition.toLowerCase().equalsIgnoreCase("upper"))
            this.getActivity().setTitle(MonogramApplication.getAppContext().getString(R.string.upper_oven).toUpperCase());
        else
            this.getActivity().setTitle(MonogramApplication.getAppContext().getString(R.string.lower_oven).toUpperCase());

        // Blocking descendant focus keeps each picker's inner text field from taking focus, so
        // values change by scrolling.
        pickerMode.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        pickerTemp.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        pickerHour.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        pickerMin.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        pickerProbeTemp.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // Without wrapping, scrolling past the last entry stops there instead of jumping back to
        // the first.
        pickerMode.setWrapSelectorWheel(false);
        pickerTemp.setWrapSelectorWheel(false);
        pickerHour.setWrapSelectorWheel(false);
        pickerMin.setWrapSelectorWheel(false);
        pickerProbeTemp.setWrapSelectorWheel(false);

        pickerMode.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                // newVal is the newly selected index.
                String modeName = modeLabels[newVal];
                textSelectedMode.setText(modeName);

                // onClickCycleInfo has no entry for mode code 1, so its info button is hidden for
                // that mode.
                if(modeValues[newVal] == 1) btnCycleInfo.setVisibility(View.GONE);
                else btnCycleInfo.setVisibility(View.VISIBLE);
            }
        });

        // newVal is an index into tempLabels, which showTemp turns into text with the unit.
        pickerTemp.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                showTemp(newVal);
            }
        });

        // The summary time text is rebuilt from both pickers on each change, in the form hours, hr
        // string, minutes, min string.
        pickerHour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                textSelectedTime.setText(newVal + " " + getString(R.string.dialog_oven_set_mode_temp_hr) + " " + pickerMin.getValue() +  " " + getString(R.string.dialog_oven_set_mode_temp_min));
            }
        });

        pickerMin.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                textSelectedTime.setText(pickerHour.getValue() + " " + getString(R.string.dialog_oven_set_mode_temp_hr) + " " + newVal +  " " + getString(R.string.dialog_oven_set_mode_temp_min));
            }
        });

        pickerProbeTemp.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                showProbe(newVal);
            }
        });

        // Turning the timer on expands the timer section, and turning it off collapses it only if
        // it is currently expanded. The time text is hidden on every change, so applySettings sets
        // its visibility after calling setChecked.
        switchTimerOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton compoundButton, boolean b ) {
                if(b) setDetailMode(true);
                else if(summaryMode) setDetailMode(false);
                textSelectedTime.setVisibility(View.GONE);
            }
        });

        return view;
    }

    /**
     * loadSettings needs the views and listeners bound in onCreateView. The final
     * setDetailMode(false) makes the screen open in the summary layout, even where loadSettings or
     * the switch listener had switched to the detail layout.
     */
    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadSettings();
        this.setDetailMode(false);
    }


    /**
     * Replaces the drawer icon with a back chevron on every resume; the host must be an
     * ApplianceMainActivity, because this cast has no guard.
     */
    @Override public void onResume() {
        super.onResume();

        ApplianceMainActivity systemMainActivity = (ApplianceMainActivity) getActivity();
        ActionBarDrawerToggle actionBar = systemMainActivity.getDrawerToggle();
        actionBar.setDrawerIndicatorEnabled(false);
        systemMainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.vector_ic_chevron_left_24dp);
    }

    /**
     * Releases the ButterKnife bindings; unbinder stays null only if onCreateView never ran.
     */
    @Override public void onDestroyView() {
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroyView();
    }

    /**
     * Drops the activity reference, so methods that read ovenActivity must not run after this.
     */
    @Override public void onDetach() {
        super.onDetach();
        ovenActivity = null;
    }

    /**
     * Decodes mode name, function options and light flag for the selected oven, sets hasProbe,
     * builds the pickers, then presets the screen by mode name. Off gets defaults, bake and roast
     * modes get the stored values, and broil, convection broil, proof and warm show only the timer
     * with an explanation. A name that matches none of these leaves the pickers unpreset and
     * modeSelectable unchanged.
     */
    private void loadSettings(){
        String selectedJidString = ovenActivity.getIntent().getStringExtra("SelectedJid");
        OvenFunctionOptions functionOptions = null;
        OvenOptions ovenOptions = null;
        OvenLightFlag lightFlag = null;
        OvenModeName currModeName = null;

        // Decides whether the stay-on end may be offered: always for the 0x51xx oven, and from the
        // oven options' grill flag for the other.
        Boolean settingStayOn = false;

        //If upper pick up upper value otherwise others
        if(ovenActivity.currentTitle.equals("Upper") || ovenActivity.currentTitle.equals(getString(R.string.single))){
            currModeName = (OvenModeName)StatusDecoder.parse(selectedJidString, "0x5101");
            functionOptions = (OvenFunctionOptions)StatusDecoder.parse(selectedJidString, "0x510b");
            lightFlag = (OvenLightFlag)StatusDecoder.parse(selectedJidString, "0x5107");
            settingStayOn = true;
        }else{
            currModeName = (OvenModeName)StatusDecoder.parse(selectedJidString, "0x5201");
            functionOptions = (OvenFunctionOptions)StatusDecoder.parse(selectedJidString, "0x520b");
            ovenOptions = (OvenOptions)StatusDecoder.parse(selectedJidString, "0x5007");
            lightFlag = (OvenLightFlag)StatusDecoder.parse(selectedJidString, "0x5207");
            settingStayOn = ovenOptions.grill;
        }

        // Must be set before setupPickers, which reads it to choose between the probe row and the
        // timer row.
        hasProbe = false;
        if(lightFlag.enabled) hasProbe = true;

        setupPickers(functionOptions, settingStayOn);

        // When the oven is off, mode and temperature can be picked and start from setDefaults,
        // with the turn-off end preselected.
        if(currModeName.modeText.equalsIgnoreCase(OvenModeName.offText)) {
            layoutMode.setVisibility(View.VISIBLE);
            layoutTemp.setVisibility(View.VISIBLE);
            dividerModeTemp.setVisibility(View.VISIBLE);

            radioTurnOff.setVisibility(View.VISIBLE);
            radioGroupTimerEnd.check(R.id.radio_turn_off);
            layoutExplanation.setVisibility(View.GONE);
            this.setDetailMode(false);

            setDefaults();
            modeSelectable = true;
        }else if(currModeName.modeText.equalsIgnoreCase(OvenModeName.ovenBakeText)
                || currModeName.modeText.equalsIgnoreCase(OvenModeName.convBakeText)
                || currModeName.modeText.equalsIgnoreCase(OvenModeName.convMultiBakeText)
                || currModeName.modeText.equalsIgnoreCase(OvenModeName.convRoastText)){

            layoutMode.setVisibility(View.VISIBLE);
            layoutTemp.setVisibility(View.VISIBLE);
            dividerModeTemp.setVisibility(View.VISIBLE);

            radioTurnOff.setVisibility(View.VISIBLE);
            radioGroupTimerEnd.check(R.id.radio_turn_off);
            layoutExplanation.setVisibility(View.GONE);
            this.setDetailMode(false);

            // Presets from the stored setting, mode-code and timer status; the radio it checks can
            // replace the turn-off default chosen just above.
            applySettings(currModeName);
            modeSelectable = true;

        }else if(currModeName.modeText.equalsIgnoreCase(OvenModeName.broilText)) {

            layoutMode.setVisibility(View.GONE);
            layoutTemp.setVisibility(View.GONE);
            switchTimerOn.setChecked(true);

            dividerModeTemp.setVisibility(View.GONE);
            radioTurnOff.setVisibility(View.GONE);
            radioGroupTimerEnd.check(R.id.radio_stay_on);
            // With the turn-off radio gone and stay-on not offered, no end option is left, so the
            // timer row and bottom bar are made invisible while still taking their space.
            if(!settingStayOn) {
                layoutBottom.setVisibility(View.INVISIBLE);
                layoutTimer.setVisibility(View.INVISIBLE);
            }
            layoutExplanation.setVisibility(View.VISIBLE);
            layoutTimerDetail.setVisibility(View.VISIBLE);

            this.setDetailMode(true);
            textExplanation.setText(MonogramApplication.getAppContext().getString(R.string.dialog_oven_set_mode_temp_expl_broil));

            // Runs after setChecked(true) above and may turn the switch back off when no time is
            // stored.
            applyTimerOnly();
            modeSelectable = false;
        }else if(currModeName.modeText.equalsIgnoreCase(OvenModeName.convBroilText)) {
            layoutMode.setVisibility(View.GONE);
            layoutTemp.setVisibility(View.GONE);
            switchTimerOn.setChecked(true);

            dividerModeTemp.setVisibility(View.GONE);
            radioTurnOff.setVisibility(View.GONE);
            radioGroupTimerEnd.check(R.id.radio_stay_on);
            if(!settingStayOn) {
                layoutBottom.setVisibility(View.INVISIBLE);
                layoutTimer.setVisibility(View.INVISIBLE);
            }
            layoutExplanation.setVisibility(View.VISIBLE);
            layoutTimerDetail.setVisibility(View.VISIBLE);

            this.setDetailMode(true);
            textExplanation.setText(MonogramApplication.getAppContext().getString(R.string.dialog_oven_set_mode_temp_expl_conv_broil));

            applyTimerOnly();
            modeSelectable = false;
        }else if(currModeName.modeText.equalsIgnoreCase(OvenModeName.proofText)) {
            layoutMode.setVisibility(View.GONE);
            layoutTemp.setVisibility(View.GONE);
            switchTimerOn.setChecked(true);

            dividerModeTemp.setVisibility(View.GONE);
            radioTurnOff.setVisibility(View.GONE);
            radioGroupTimerEnd.check(R.id.radio_stay_on);
            if(!settingStayOn) {
                layoutBottom.setVisibility(View.INVISIBLE);
                layoutTimer.setVisibility(View.INVISIBLE);
            }
            layoutExplanation.setVisibility(View.VISIBLE);
            layoutTimerDetail.setVisibility(View.VISIBLE);

            this.setDetailMode(true);
            textExplanation.setText(MonogramApplication.getAppContext().getString(R.string.dialog_oven_set_mode_temp_expl_proof));

            applyTimerOnly();
            modeSelectable = false;
        }else if(currModeName.modeText.equalsIgnoreCase(OvenModeName.warmText)) {
            layoutMode.setVisibility(View.GONE);
            layoutTemp.setVisibility(View.GONE);
            switchTimerOn.setChecked(true);

            dividerModeTemp.setVisibility(View.GONE);
            radioTurnOff.setVisibility(View.GONE);
            radioGroupTimerEnd.check(R.id.radio_stay_on);
            if(!settingStayOn) {
                layoutBottom.setVisibility(View.INVISIBLE);
                layoutTimer.setVisibility(View.INVISIBLE);
            }
            layoutExplanation.setVisibility(View.VISIBLE);
            layoutTimerDetail.setVisibility(View.VISIBLE);

            this.setDetailMode(true);
            textExplanation.setText(MonogramApplication.getAppContext().getString(R.string.dialog_oven_set_mode_temp_expl_warm));

            applyTimerOnly();
            modeSelectable = false;
        }
    }

    /**
     * Builds the picker ranges from the function options and the 0x5008 temperature pair, sets
     * tempUnit from the status flag, offers the stay-on radio according to settingStayOn, and
     * shows either the probe row or the timer row.
     */
    private void setupPickers(OvenFunctionOptions functionOptions, Boolean settingStayOn){
        String selectedJidString = ovenActivity.getIntent().getStringExtra("SelectedJid");
        // The flag "01" selects the Celsius unit string and Fahrenheit conversion below; any other
        // value uses the Fahrenheit unit string.
        String tempFlag = StatusDecoder.readFlag(selectedJidString);
        OvenTimePair ovenTimePair = (OvenTimePair)StatusDecoder.parse(selectedJidString, "0x5008");

        // modeValues is indexed by mode picker positions, which run over modeLabels, so it needs
        // at least as many entries as modeLabels.
        modeLabels = functionOptions.ovenModeNames.toArray(new String[functionOptions.ovenModeNames.size()]);
        modeValues = functionOptions.ovenModeValues.toArray(new Integer[functionOptions.ovenModeValues.size()]);

        pickerMode.setDisplayedValues(modeLabels);
        pickerMode.setMinValue(0);
        pickerMode.setMaxValue(modeLabels.length - 1);
        pickerMode.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        pickerMode.setWrapSelectorWheel(false);

        ArrayList<String> arTempLabels = new ArrayList<>();
        ArrayList<String> arTempValues = new ArrayList<>();

        // The 0x5008 pair is read as the minimum (lowTemperature) and maximum (highTemperature)
        // oven temperature, converted to the display unit.
        int min = StringCodec.toDisplayTemperature(tempFlag, ovenTimePair.lowTemperature);
        int max = StringCodec.toDisplayTemperature(tempFlag, ovenTimePair.highTemperature);

        // Rounds the minimum up to a multiple of 5 so every entry lies on a 5-degree step. A
        // minimum of 171 starts at 175 and 170 stays 170; the loop then includes max, so a max of
        // 180 gives 175 and 180.
        int start = (int)(Math.ceil(min/5f) * 5);

        for (int i = start; i <= max; i = i + 5) {
            // With flag "01", this list holds StringCodec.toFahrenheit of each step, while the
            // other list keeps the display number.
            if (tempFlag.equals("01"))   arTempLabels.add("" + StringCodec.toFahrenheit(i));
            else   arTempLabels.add(i + "");

            arTempValues.add(i + "");
        }

        // The display-unit list becomes tempLabels, used for the picker and the lookups, and the
        // possibly converted list becomes tempValues, parsed by getTempValue for writing.
        tempLabels = arTempValues.toArray(new String[arTempValues.size()]);
        tempValues = arTempLabels.toArray(new String[arTempLabels.size()]);

        pickerTemp.setMinValue(0);
        pickerTemp.setMaxValue(tempLabels.length - 1);
        pickerTemp.setDisplayedValues(tempLabels);
        pickerTemp.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        pickerTemp.setWrapSelectorWheel(false);

        pickerHour.setMinValue(0);
        // The longest timer is 9 h 59 min = 599 minutes, which fits the four-digit minute field
        // and the two-digit hour field sent by sendTimerSettings.
        pickerHour.setMaxValue(9);
        pickerHour.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        pickerHour.setWrapSelectorWheel(false);

        pickerMin.setMinValue(0);
        pickerMin.setMaxValue(59);
        pickerMin.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        pickerMin.setWrapSelectorWheel(false);

        if (tempFlag.equals("01")) tempUnit = this.getActivity().getResources().getString(R.string.celciues_unit);
        else tempUnit = this.getActivity().getResources().getString(R.string.farehenheit_unit);

        if(settingStayOn) radioStayOn.setVisibility(View.VISIBLE);
        else radioStayOn.setVisibility(View.GONE);

        // The probe range is the display equivalent of 100 to 200, and its picker holds degrees
        // rather than indexes, which applySettings and sendProbeSettings rely on. Showing the
        // probe row hides the timer row.
        if(hasProbe) {
            pickerProbeTemp.setMinValue(StringCodec.toDisplayTemperature(tempFlag, 100));
            pickerProbeTemp.setMaxValue(StringCodec.toDisplayTemperature(tempFlag, 200));
            pickerProbeTemp.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            pickerProbeTemp.setWrapSelectorWheel(false);
            layoutProbe.setVisibility(View.VISIBLE);
            layoutTimer.setVisibility(View.GONE);
        }else {
            layoutProbe.setVisibility(View.GONE);
            layoutTimer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Presets an oven that is off: the first mode, the temperature entry for 350 in display units
     * rounded up to a step, and a 0 h 1 min timer whose text stays hidden.
     */
    private void setDefaults(){
        String selectedJidString = ovenActivity.getIntent().getStringExtra("SelectedJid");
        String tempFlag = StatusDecoder.readFlag(selectedJidString);

        pickerMode.setValue(0);
        textSelectedMode.setText(modeLabels[0]);

        // Rounding up follows the picker's 5-degree steps; a display value of 177 gives ceil(35.4)
        // * 5 = 180. If no entry matches, the picker keeps its index and the selected-temperature
        // text is not filled.
        int target = (int)(Math.ceil(StringCodec.toDisplayTemperature(tempFlag, 350)/5f) * 5) ;
        for(int i=0 ; i < tempLabels.length ; i++){
            if(Integer.parseInt(tempLabels[i]) == target) {
                pickerTemp.setValue(i);
                showTemp(i);
                break;
            }
        }

        textTempUnit.setText(tempUnit);
        textProbeTempUnit.setText(tempUnit);

        pickerHour.setValue(0);
        pickerMin.setValue(1);

        textSelectedTime.setText(pickerHour.getValue() + " " + getString(R.string.dialog_oven_set_mode_temp_hr) + " " + pickerMin.getValue() +  " " + getString(R.string.dialog_oven_set_mode_temp_min));
        textSelectedTime.setVisibility(View.GONE);
    }

    /**
     * Presets the mode (mapped back from its probe variant when a probe is present), the
     * temperature rounded to a step, the timer and the probe target from the stored status.
     */
    private void applySettings(OvenModeName currModeName){
        String selectedJidString = ovenActivity.getIntent().getStringExtra("SelectedJid");
        String tempFlag = StatusDecoder.readFlag(selectedJidString);

        OvenTimeSetting otwPocSetting = null;
        OvenModeCode otwPocMode = null;
        OvenTimerCode otwPocTimerCode = null;

        //If upper pick up upper value otherwise others
        if(ovenActivity.currentTitle.equals("Upper") || ovenActivity.currentTitle.equals(getString(R.string.single))) {
            otwPocMode = (OvenModeCode)StatusDecoder.parse(selectedJidString, "0x5104");
            otwPocTimerCode = (OvenTimerCode) StatusDecoder.parse(selectedJidString, "0x5105");
            otwPocSetting =  (OvenTimeSetting)StatusDecoder.parse(selectedJidString, "0x5100");
        } else {
            otwPocMode = (OvenModeCode)StatusDecoder.parse(selectedJidString, "0x5204");
            otwPocTimerCode = (OvenTimerCode) StatusDecoder.parse(selectedJidString, "0x5205");
            otwPocSetting =  (OvenTimeSetting)StatusDecoder.parse(selectedJidString, "0x5200");
        }

        // With a probe, map the probe variant back to its base mode
        int mode = 0;
        if(hasProbe){
            switch (otwPocSetting.mode) {
                case 2:
                    mode = 1;
                    break;
                case 19:
                    mode = 18;
                    break;
                case 28:
                    mode = 27;
                    break;
                case 37:
                    mode = 36;
                    break;
            }
        }else {
            mode = otwPocSetting.mode;
        }

        // toDisplayTemperature returns an int, so the division truncates and this rounds down to a multiple of
        // 5. For example, 177 gives 35 * 5 = 175, while setDefaults rounds up instead. If no label
        // equals the result, the temperature picker keeps its current index.
        int temp = Math.round(StringCodec.toDisplayTemperature(tempFlag, otwPocSetting.temperature)/5) * 5;

        // The first matching index wins; with no match the picker and its text stay as they were.
        for(int i=0 ; i < modeValues.length ; i++){
            if(modeValues[i] == mode) {
                pickerMode.setValue(i);
                textSelectedMode.setText(modeLabels[i]);
                break;
            }
        }

        for(int i=0 ; i < tempLabels.length ; i++){
            if(Integer.parseInt(tempLabels[i]) == temp) {
                pickerTemp.setValue(i);
                showTemp(i);
                break;
            }
        }

        textTempUnit.setText(tempUnit);
        textProbeTempUnit.setText(tempUnit);

        // With no stored time, the pickers show 0 h 1 min, the same as setDefaults.
        int time = 0 , timeMin = 1;
        // A non-zero mode code is read as minutes and selects the turn-off end; otherwise a
        // non-zero timer code selects stay on. For example, 95 gives 95 / 60 = 1 hour and 95 % 60
        // = 35 minutes.
        if(otwPocMode.code > 0) {
            time = otwPocMode.code / 60;
            timeMin = otwPocMode.code % 60;
            switchTimerOn.setChecked(true);
            radioGroupTimerEnd.check(R.id.radio_turn_off);
            // Set after setChecked because the switch listener hides the time text.
            textSelectedTime.setVisibility(View.VISIBLE);
        } else if(otwPocTimerCode.code > 0) {
            switchTimerOn.setChecked(true);
            radioGroupTimerEnd.check(R.id.radio_stay_on);
            time = otwPocTimerCode.code / 60;
            timeMin = otwPocTimerCode.code % 60;
            textSelectedTime.setVisibility(View.VISIBLE);
        }  else {
            switchTimerOn.setChecked(false);
            timeMin = 1;
            textSelectedTime.setVisibility(View.GONE);
        }

        pickerHour.setValue(time);
        pickerMin.setValue(timeMin);
        textSelectedTime.setText(time + " " + getString(R.string.dialog_oven_set_mode_temp_hr) + " " + timeMin +  " " + getString(R.string.dialog_oven_set_mode_temp_min));

        // The stored probe temperature is converted to display units and used directly as the
        // picker value, since that picker's range is in degrees.
        if(hasProbe) {
            int probeTemp = StringCodec.toDisplayTemperature(tempFlag, otwPocSetting.probeTemperature) ;
            pickerProbeTemp.setValue(probeTemp);
            showProbe(probeTemp);
        }
    }

    /**
     * Timer preset for the non-selectable modes, which reads only the two time addresses. A
     * non-zero mode code leaves the pickers at 0 h 0 min without touching the switch that
     * loadSettings has just turned on.
     */
    private void applyTimerOnly() {
        String selectedJidString = ovenActivity.getIntent().getStringExtra("SelectedJid");

        OvenModeCode otwPocMode = null;
        OvenTimerCode otwPocTimerCode = null;

        //If upper pick up upper value otherwise others
        if(ovenActivity.currentTitle.equals("Upper") || ovenActivity.currentTitle.equals(getString(R.string.single))) {
            otwPocMode = (OvenModeCode)StatusDecoder.parse(selectedJidString, "0x5104");
            otwPocTimerCode = (OvenTimerCode) StatusDecoder.parse(selectedJidString, "0x5105");
        } else {
            otwPocMode = (OvenModeCode)StatusDecoder.parse(selectedJidString, "0x5204");
            otwPocTimerCode = (OvenTimerCode) StatusDecoder.parse(selectedJidString, "0x5205");
        }

        int time = 0 , timeMin = 0;
        if(otwPocMode.code > 0) {
            time = 0;
            timeMin =0;
        }else if(otwPocTimerCode.code > 0) {
            switchTimerOn.setChecked(true);
            radioGroupTimerEnd.check(R.id.radio_stay_on);
            time = otwPocTimerCode.code / 60;
            timeMin = otwPocTimerCode.code % 60;
            textSelectedTime.setVisibility(View.VISIBLE);
        } else {
            switchTimerOn.setChecked(false);
            timeMin = 1;
            textSelectedTime.setVisibility(View.GONE);
        }

        pickerHour.setValue(time);
        pickerMin.setValue(timeMin);
        textSelectedTime.setText(time + " " + getString(R.string.dialog_oven_set_mode_temp_hr) + " " + timeMin +  " " + getString(R.string.dialog_oven_set_mode_temp_min));
    }

    /**
     * position indexes tempLabels, so it must lie inside the pickerTemp range built in
     * setupPickers.
     */
    private void showTemp(int position){
        String t = tempLabels[position] + tempUnit;
        textSelectedTemp.setText(t);
    }

    /**
     * value is already a display temperature, not an index.
     */
    private void showProbe(int value){
        textSelectedProbe.setText(value + tempUnit);
    }

    /**
     * With false, this applies the summary layout: the mode and temperature pickers are expanded.
     * With true, it applies the detail layout: those two rows collapse to their selected-value
     * text and the probe or timer section takes the remaining space. A call with the value last
     * applied returns without changes.
     */
    public void setDetailMode(boolean detailMode){
        if(hasProbe){
            if(this.summaryMode != detailMode){
                if(detailMode) {
                    textSelectedMode.setVisibility(View.VISIBLE);
                    textSelectedTemp.setVisibility(View.VISIBLE);
                    textSelectedProbe.setVisibility(View.GONE);
                    layoutProbeDetail.setVisibility(View.VISIBLE);
                    layoutModeDetail.setVisibility(View.GONE);
                    layoutTempDetail.setVisibility(View.GONE);
                    // Zero height with weight 1 lets the expanded section fill the remaining
                    // space, while the other rows wrap their content.
                    layoutMode.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    layoutTemp.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    layoutProbe.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
                }else{
                    textSelectedMode.setVisibility(View.GONE);
                    textSelectedTemp.setVisibility(View.GONE);
                    textSelectedProbe.setVisibility(View.VISIBLE);
                    layoutProbeDetail.setVisibility(View.GONE);
                    layoutModeDetail.setVisibility(View.VISIBLE);
                    layoutTempDetail.setVisibility(View.VISIBLE);
                    layoutMode.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
                    layoutTemp.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
                    layoutProbe.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                this.summaryMode = detailMode;
            }
        }else {
            if (this.summaryMode != detailMode) {
                if (detailMode) {
                    textSelectedMode.setVisibility(View.VISIBLE);
                    textSelectedTemp.setVisibility(View.VISIBLE);
                    textSelectedTime.setVisibility(View.GONE);
                    layoutTimerDetail.setVisibility(View.VISIBLE);
                    layoutModeDetail.setVisibility(View.GONE);
                    layoutTempDetail.setVisibility(View.GONE);
                    layoutMode.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    layoutTemp.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    layoutTimer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

                } else {
                    textSelectedMode.setVisibility(View.GONE);
                    textSelectedTemp.setVisibility(View.GONE);
                    textSelectedTime.setVisibility(View.VISIBLE);
                    layoutTimerDetail.setVisibility(View.GONE);
                    layoutModeDetail.setVisibility(View.VISIBLE);
                    layoutTempDetail.setVisibility(View.VISIBLE);
                    layoutMode.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
                    layoutTemp.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
                    layoutTimer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                this.summaryMode = detailMode;
            }
        }
    }

    /**
     * Shows the meat suggestions layout in a cancelable dialog whose OK callback is empty.
     */
    @OnClick(R.id.layout_meat_suggestions) public void onClickMeatSuggestions(){
        new MaterialDialog.Builder(getActivity())
                .customView(R.layout.dialog_meat_suggestions, true)
                .positiveText(R.string.ok)
                .cancelable(true)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override public void onClick(MaterialDialog dialog, DialogAction which) {

                    }
                }).build().show();
    }

}
