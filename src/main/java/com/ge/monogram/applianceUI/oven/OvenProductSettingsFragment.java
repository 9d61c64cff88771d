/*
 * Shows and edits an oven's product settings, read from and written to the ApplianceStore entry
 * keyed by the selected appliance id, one hex-coded key per setting. onCreateView wires each row
 * to a dialog or switch and decides once, through updateSettingsReady, whether the settings may be
 * edited; if not, the content is hidden and a message sends the user back to menu 0. refreshViews
 * decodes every stored value with StatusDecoder and rewrites the controls, and it runs again
 * whenever the XMPP listener hears a cache or publish response. The refreshingViews flag, shared
 * by refreshViews and the switch listeners, keeps refreshes from writing values back to the store.
 */
package com.ge.monogram.applianceUI.oven;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.commonframework.appliance.ApplianceStore;
import com.ge.commonframework.xmpp.XmppDataResponse;
import com.ge.commonframework.xmpp.XmppListener;
import com.ge.commonframework.xmpp.XmppManager;
import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.base2.TrackedFragment;
import com.ge.monogram.base.StatusDecoder;
import com.ge.monogram.status.basic.CodeOption;
import com.ge.monogram.status.basic.LabelOption;
import com.ge.monogram.status.basic.LevelOption;
import com.ge.monogram.cooking.OvenFanCode;
import com.ge.monogram.cooking.OvenLabelList;
import com.ge.monogram.cooking.OvenLightCode;
import com.ge.monogram.cooking.OvenModeList;
import com.ge.monogram.cooking.OvenModeName;
import com.ge.monogram.cooking.OvenOptions;
import com.ge.monogram.cooking.OvenPowerLevel;
import com.ge.monogram.cooking.OvenTextCode;
import com.ge.monogram.viewUtility.MessageDialog;
import com.ge.monogram.viewUtility.TemperatureUnitPopup;

public class OvenProductSettingsFragment extends TrackedFragment {

	private TextView temperatureUnitView;
	private Switch shutoffSwitch;
	private Switch sabbathSwitch;
	private Switch lightBarSwitch;
	private Switch autoConversionSwitch;
	
	/**
	 * Largest temperature offset in either direction; the pickers and offsetLabels cover
	 * upperLimit down to minus upperLimit.
	 */
	private final int upperLimit = 35;
	private final int lowerLimit = -35;
	
	private TextView timeToneSetting;
	private TextView toneVolumeSetting;
	
	/**
	 * Appliance id taken from the activity's "SelectedJid" extra in onCreateView and passed as the
	 * key to every store read and write here.
	 */
	private String selectedJid = "";
	/**
	 * Written only by updateSettingsReady, which only onCreateView calls, so onResume and onPause
	 * see the same value and the listener add and remove stay paired.
	 */
	private boolean settingsReady = false;
	/**
	 * True only while refreshViews is setting the switches, so the switch listeners can tell a
	 * refresh from a user tap.
	 */
	private boolean refreshingViews = false;
	
	/**
	 * Each list popup is built on first use, then reused on later taps until onDestroy dismisses
	 * and releases it.
	 */
	private TemperatureUnitPopup temperatureUnitDialog = null;
	private TemperatureUnitPopup toneVolumeDialog = null;
	private TemperatureUnitPopup endToneDialog = null;
	private TemperatureUnitPopup clockDialog = null;

	/**
	 * Display labels for the offset pickers, where index i shows upperLimit - i, e.g. index 0 is
	 * "+35", index 35 is "+00" and index 70 is "-35".
	 */
	private String[] offsetLabels = null;
	
	private TextView adjustSetting;
	private TextView clockSetting;
	private NumberPicker firstAdjustPicker;
	private NumberPicker secondAdjustPicker;
	
	private View clockLayout;
	private View lightBarLayout;

	/**
	 * Any response whose URI contains "cache", or whose method is "publish" in any letter case,
	 * triggers a full refresh; the appliance id is not checked.
	 */
	private XmppListener xmppListener = new XmppListener() {
		
		@Override
		public void onReceivedData(XmppDataResponse response) {
			if(response.getUri().contains("cache")
					|| response.getMethod().toLowerCase().equals("publish")){
				refreshViews();					
			}
		}
	};

	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().setTitle(getString(R.string.product_settings_capital));
		View rootView = inflater.inflate(R.layout.fragment_oven_product_settings, container, false);
        Typeface frutigerLTStdBold = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/FrutigerLTStd-Bold.ttf");
        // Must be set before any listener or refresh below reads the store.
        selectedJid = getActivity().getIntent().getStringExtra("SelectedJid");
		
		//TemperatureUnitBox
		RelativeLayout layoutTemperature = (RelativeLayout) rootView.findViewById(R.id.layoutTemperature);
 		temperatureUnitView = (TextView) rootView.findViewById(R.id.temperatureUnit);
 		layoutTemperature.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) { showTemperatureUnitDialog();}
 			
 		});
		
		//shutoffBox
		shutoffSwitch = (Switch) rootView.findViewById(R.id.shoutoffValue);
		shutoffSwitch.setTypeface(frutigerLTStdBold);
		// The early return stops the setChecked calls in refreshViews from sending the refreshed
		// value straight back to the appliance; the same guard is used by the other three
		// switches.
		shutoffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (refreshingViews) return;
				setShutoff(arg1);
			}
		});
		
		//clockBox
		clockLayout = rootView.findViewById(R.id.layoutClock);
		clockSetting = (TextView) rootView.findViewById(R.id.clockValue);
		View layoutClock = rootView.findViewById(R.id.layoutClock);
		// Tapping the clock row opens the clock format list.
		layoutClock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showClockDialog();
			}
		});
		
		//toneOnComplete
		timeToneSetting = (TextView) rootView.findViewById(R.id.timeToneValue);
		View timerToneTitle = rootView.findViewById(R.id.layoutTimerTone);
		timerToneTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {showEndToneDialog();}
		});
	
		//toneVolume
		toneVolumeSetting = (TextView) rootView.findViewById(R.id.toneVolumeValue);
		View toneVolumeTitle = rootView.findViewById(R.id.layoutToneVolume);
		toneVolumeTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {showToneVolumeDialog();}
		});
		
		//sabbathBox
		sabbathSwitch = (Switch) rootView.findViewById(R.id.sabbathValue);
		sabbathSwitch.setTypeface(frutigerLTStdBold);
		sabbathSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (refreshingViews) return;
				setSabbath(arg1);
			}
		});	
		
	    lightBarLayout = rootView.findViewById(R.id.layout_lightbar);
		lightBarSwitch = (Switch) rootView.findViewById(R.id.lightBarValue);
		lightBarSwitch.setTypeface(frutigerLTStdBold);
		lightBarSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if (refreshingViews) return;
				setLightBar(b);
			}
		});




        //autoConversion
		autoConversionSwitch = (Switch) rootView.findViewById(R.id.autoConversionValue);
		autoConversionSwitch.setTypeface(frutigerLTStdBold);
		autoConversionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (refreshingViews) return;
				setAutoConversion(arg1);
			}
		});

        //adjust
		adjustSetting = (TextView) rootView.findViewById(R.id.adjustValue);
 		View layoutAdjust = rootView.findViewById(R.id.layoutAdjust);
 		layoutAdjust.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { showAdjustDialog(); }
		});
 		
 		//Generate offset labels
		offsetLabels = new String[(upperLimit*2)+1];
		int value = upperLimit;
		for(int x = 0; x < offsetLabels.length; x++){
			offsetLabels[x] = String.format("%+03d", value);
			value--;
		}
 		
	    // Readiness is checked only here, so a mode change on the oven while this screen is open
	    // does not hide or show the content.
	    updateSettingsReady();
	    
	    if(settingsReady){
			rootView.findViewById(R.id.layout_root).setVisibility(View.VISIBLE);
			refreshViews();
	    }else{
	    	rootView.findViewById(R.id.layout_root).setVisibility(View.GONE);
	    	// On OK the host activity is cast to OvenMainActivity, so this fragment needs that
	    	// activity as its host, and menu 0 is selected to leave this screen.
	    	MessageDialog msgDialog = new MessageDialog(getActivity(), R.string.popup_product_setting_nochange_content, R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
				@Override
				public void onPositive(MaterialDialog arg0) {
					((OvenMainActivity) getActivity()).notifyMenuSelected(0);
				}
				
			});
	    	msgDialog.show();
	    }
						
		return rootView;

	}
	
	
	//show temperature unit dialog
	private void showTemperatureUnitDialog() {		
		// Index 0 is Fahrenheit and index 1 Celsius, matching the "00" and "01" values the
		// selection handler writes to 0x0007.
		int curIndex = 0;
		// Any flag other than "00" selects Celsius.
		if(!StatusDecoder.readFlag(selectedJid).equals("00")) curIndex = 1;
		
		if(temperatureUnitDialog == null)
			temperatureUnitDialog = new TemperatureUnitPopup(getActivity(), R.string.popup_temperature_unit, R.array.array_temperature_unit, curIndex, R.string.popup_button_OK, new MaterialDialog.ListCallbackSingleChoice() {
				@Override
				public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
					if(which == 0){						
						ApplianceStore.getInstance().setValue(selectedJid, "0x0007", "00");
				        temperatureUnitView.setText(getActivity().getResources().getString(R.string.farehenheit_unit));
					}
					else{
						ApplianceStore.getInstance().setValue(selectedJid, "0x0007", "01");
				        temperatureUnitView.setText(getActivity().getResources().getString(R.string.celciues_unit));
					}
					// Returning true lets the popup accept the choice.
					return true;
				}
			});
		
		temperatureUnitDialog.show();
		
	}


	//set shutoff
	private void setShutoff(boolean $switch) {
		// Each on/off setting is stored as "01" for on and "00" for off.
		String $status = $switch ? "01" : "00"; 
		ApplianceStore.getInstance().setValue(selectedJid, "0x5000", $status);
	}


	//show clock dialog
	private void showClockDialog() {
		// The decoded clock code serves both as the initial list index and as the value written
		// back.
		CodeOption option = (CodeOption) StatusDecoder.parseByCluster("0x0006", ApplianceStore.getInstance().getValue(selectedJid, "0x0006"));
		
		if(clockDialog == null)
			clockDialog = new TemperatureUnitPopup(getActivity(),R.string.popup_setting_clock_title, R.array.oven_setting_clocks, option.code, R.string.popup_button_OK, new MaterialDialog.ListCallbackSingleChoice() {
				@Override
				public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
					// The chosen list position is stored as two decimal digits, e.g. position 1
					// becomes "01".
					ApplianceStore.getInstance().setValue(selectedJid, "0x0006", String.format("%02d", which));
					clockSetting.setText(text);
					return true;
				}
			});
		clockDialog.show();
	}


	//show end tone dialog
	private void showEndToneDialog() {
		// The decoded tone code is the position in oven_time_tones, used as the initial selection.
		OvenLightCode option = (OvenLightCode) StatusDecoder.parseByCluster("0x5001", ApplianceStore.getInstance().getValue(selectedJid, "0x5001"));
		
		if(endToneDialog == null)
			endToneDialog = new TemperatureUnitPopup(getActivity(), R.string.popup_setting_end_tone_title, R.array.oven_time_tones, option.code, R.string.popup_button_OK, new MaterialDialog.ListCallbackSingleChoice() {
				@Override
				public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
					ApplianceStore.getInstance().setValue(selectedJid, "0x5001", String.format("%02d", which));
					timeToneSetting.setText(text);
					return true;
				}
			});
		
		endToneDialog.show();
	}


	//show tone volume dialog
	private void showToneVolumeDialog() {		
		// Stored levels count in the opposite direction from the list, so list position = count -
		// 1 - code; with four levels, stored code 1 opens on position 2.
		LevelOption option = (LevelOption) StatusDecoder.parseByCluster("0x000a", ApplianceStore.getInstance().getValue(selectedJid, "0x000a"));
		// Captured as final so the selection callback can reverse the chosen position.
		final int soundLevelCount = getResources().getStringArray(R.array.sound_levels).length;
		
		if(toneVolumeDialog == null)
			toneVolumeDialog = new TemperatureUnitPopup(getActivity(), R.string.popup_setting_tone_volume_title, R.array.sound_levels, getResources().getStringArray(R.array.sound_levels).length-1-option.code, R.string.popup_button_OK, new MaterialDialog.ListCallbackSingleChoice() {
				@Override
				public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
					// the list shows levels in reverse order
					int wCorrect = soundLevelCount - 1 - which;
					ApplianceStore.getInstance().setValue(selectedJid, "0x000a", String.format("%02d", wCorrect));
					toneVolumeSetting.setText(text);
					return true;
				}
			});
		
		toneVolumeDialog.show();
	}

	
	//set sabbath
	private void setSabbath(boolean $switch) {
		String $status = $switch ? "01" : "00"; 
		ApplianceStore.getInstance().setValue(selectedJid, "0x0009", $status);
	}


	//set lightBar
	private void setLightBar(boolean $switch) {
		String $status = $switch ? "01" : "00"; 
		ApplianceStore.getInstance().setValue(selectedJid, "0x5002", $status);
	}

	
	//set auto conversion
	private void setAutoConversion(boolean $switch) {
		String $status = $switch ? "01" : "00"; 
		ApplianceStore.getInstance().setValue(selectedJid, "0x5003", $status);

	}


	private void showAdjustDialog() {	
		// The convection flag chooses a two-picker layout for upper and lower offsets or a
		// single-picker one.
		final OvenOptions optionObj = (OvenOptions) StatusDecoder.parseByCluster("0x5007", ApplianceStore.getInstance().getValue(selectedJid, "0x5007"));
	

		MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
		.title(R.string.popup_setting_adjust_temp_title)
		.customView(optionObj.convection ? R.layout.dialog_temp_adjust_double : R.layout.dialog_temp_adjust_single, true)
		.positiveText(MonogramApplication.getAppContext().getString(R.string.ok).toUpperCase())
		.callback(new MaterialDialog.ButtonCallback() {
			@Override
			public void onPositive(MaterialDialog dialog) {
				// The pickers are read from the fields at click time, which the code below fills
				// in before show.
				if(optionObj.convection){
					// Picker value v means offset upperLimit - v; casting to byte lets "%02x"
					// print a negative offset as its one-byte two's complement, e.g. v 40 gives
					// -5, stored as "fb", and v 0 gives +35, stored as "23".
					byte b = (byte) (upperLimit - firstAdjustPicker.getValue());
                    String $status = String.format("%02x", b);
                    ApplianceStore.getInstance().setValue(selectedJid, "0x5106", $status);
                    
                    b = (byte) (upperLimit - secondAdjustPicker.getValue());
                    $status = String.format("%02x", b);
                    ApplianceStore.getInstance().setValue(selectedJid, "0x5206", $status);
                    
                    // The same offsets are shown signed in decimal, one line for upper and one for
                    // lower.
                    String value = String.format(MonogramApplication.getAppContext().getString(R.string.upper) + ": %+03d\n" +  MonogramApplication.getAppContext().getString(R.string.lower) + ": %+03d", (byte) (upperLimit - firstAdjustPicker.getValue()), (byte) (upperLimit - secondAdjustPicker.getValue()));
                    adjustSetting.setText(value);
				}else{
					byte b = (byte) (upperLimit - firstAdjustPicker.getValue());
                    String $status = String.format("%02x", b);
                    ApplianceStore.getInstance().setValue(selectedJid, "0x5106", $status);
                    // The signed byte is shown in decimal, e.g. -5 becomes "-05".
                    String value = String.format("%+03d", b);
                    adjustSetting.setText(value);
				}
			}
		})
		.build();
		
	
		// The decoded upper offset picks the start position, e.g. an offset of -5 gives picker
		// value 40, whose label is "-05".
		int curIndex = ((OvenFanCode)StatusDecoder.parseByCluster("0x5106", ApplianceStore.getInstance().getValue(selectedJid, "0x5106"))).code;
		firstAdjustPicker = (NumberPicker) dialog.getCustomView().findViewById(R.id.picker_adjust1);
		// Keeps the picker's text field from taking focus, so values are chosen by scrolling
		// rather than typing.
		firstAdjustPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		// Range 0..70 matches the 71 entries of offsetLabels, which setDisplayedValues needs to
		// cover the whole range.
		firstAdjustPicker.setMaxValue(offsetLabels.length - 1);
		firstAdjustPicker.setMinValue(0);
		firstAdjustPicker.setValue(upperLimit - curIndex);
		firstAdjustPicker.setDisplayedValues(offsetLabels);
		// Disabling wrap keeps +35 and -35 as hard ends instead of letting the wheel jump between
		// them.
		firstAdjustPicker.setWrapSelectorWheel(false);
		
		if(optionObj.convection){
			// The lower offset is read from its own key and set up in the same way as the upper
			// one.
			curIndex = ((OvenFanCode)StatusDecoder.parseByCluster("0x5206", ApplianceStore.getInstance().getValue(selectedJid, "0x5206"))).code;
			secondAdjustPicker = (NumberPicker) dialog.getCustomView().findViewById(R.id.picker_adjust2);
			secondAdjustPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			secondAdjustPicker.setMaxValue(offsetLabels.length - 1);
			secondAdjustPicker.setMinValue(0);
			secondAdjustPicker.setValue(upperLimit - curIndex);
			secondAdjustPicker.setDisplayedValues(offsetLabels);
			secondAdjustPicker.setWrapSelectorWheel(false);
		}
		dialog.show();
		
        
	}
	
	
	//settings are editable only when all three modes show off or dash
	private void updateSettingsReady(){
		OvenModeName tempModeNameA = (OvenModeName) StatusDecoder.parse(selectedJid, "0x5101");
		OvenModeName tempModeNameB = (OvenModeName) StatusDecoder.parse(selectedJid, "0x5201");
		OvenPowerLevel tempModeNameC = (OvenPowerLevel) StatusDecoder.parse(selectedJid, "0x5009");
		
		boolean ready1 = tempModeNameA.modeText.equals(OvenModeName.offText) || tempModeNameA.modeText.equals(OvenModeName.dashText) ? true : false;
		boolean ready2 = tempModeNameB.modeText.equals(OvenModeName.offText) || tempModeNameB.modeText.equals(OvenModeName.dashText) ? true : false;
		boolean ready3 = tempModeNameC.powerLabel.equals(OvenModeName.offText) || tempModeNameC.powerLabel.equals(OvenModeName.dashText) ? true : false;
		
		if(ready1 && ready2 && ready3){
			settingsReady = true;
		}else{
			settingsReady = false;
		}
	}

	
	/**
	 * Rewrites every control from stored values. A switch's listener also hears the setChecked
	 * calls here, but writes nothing while refreshingViews is set.
	 */
	private void refreshViews() {
		ApplianceStore storeInstance = ApplianceStore.getInstance();
		
		String temperatureUnitValue = storeInstance.getValue(selectedJid, "0x0007");
		String shutoffValue = storeInstance.getValue(selectedJid, "0x5000");
		String clockValue = storeInstance.getValue(selectedJid, "0x0006");
		String endToneValue = storeInstance.getValue(selectedJid, "0x5001");
		String volumeValue = storeInstance.getValue(selectedJid, "0x000a");
		String sabbathValue = storeInstance.getValue(selectedJid, "0x0009");
		String lightBarValue = storeInstance.getValue(selectedJid, "0x5002");
		String autoConversionValue = storeInstance.getValue(selectedJid, "0x5003");
		OvenOptions optionObj = (OvenOptions)StatusDecoder.parse(selectedJid, "0x5007");
						
        // Only "00" shows Fahrenheit; any other stored value shows Celsius.
        if(temperatureUnitValue.equals("00")){
            temperatureUnitView.setText(getActivity().getResources().getString(R.string.farehenheit_unit));
        } else {
            temperatureUnitView.setText(getActivity().getResources().getString(R.string.celciues_unit));
        }
        
		
        // The flag brackets every setChecked call below, so the switch listeners write nothing
        // during the refresh.
        refreshingViews = true;
        OvenModeList textOption = (OvenModeList) StatusDecoder.parseByCluster("0x5000", shutoffValue);
        shutoffSwitch.setChecked(textOption.text.equals(StatusDecoder.enable));
        
        CodeOption cOption = (CodeOption) StatusDecoder.parseByCluster("0x0006", clockValue);
        // Clock code 2 hides the clock row; any other code indexes oven_setting_clocks for its
        // label.
        if(cOption.code == 2){
        	clockLayout.setVisibility(View.GONE);
        }else{
        	clockLayout.setVisibility(View.VISIBLE);
        	clockSetting.setText(getResources().getStringArray(R.array.oven_setting_clocks)[cOption.code]);
        }
        
        OvenLightCode olCode = (OvenLightCode) StatusDecoder.parseByCluster("0x5001", endToneValue);
        timeToneSetting.setText(getResources().getStringArray(R.array.oven_time_tones)[olCode.code]);
		
        LevelOption level = (LevelOption) StatusDecoder.parseByCluster("0x000a", volumeValue);
		final int soundLevelCount = getResources().getStringArray(R.array.sound_levels).length;
		// Same reversal as the volume dialog: with four levels, a stored code of 3 shows the first
		// entry.
		int index = soundLevelCount - 1 - level.code;
        toneVolumeSetting.setText(getResources().getStringArray(R.array.sound_levels)[index]);
		
        
        LabelOption lOption = (LabelOption) StatusDecoder.parseByCluster("0x0009", sabbathValue);
        sabbathSwitch.setChecked(lOption.text.equals(StatusDecoder.enable));
        
 
        // The light bar row appears only when the oven options report steam, and only then is its
        // switch updated.
        if (optionObj.steam) {
            lightBarLayout.setVisibility(View.VISIBLE);
        	OvenTextCode otCode = (OvenTextCode) StatusDecoder.parseByCluster("0x5002", lightBarValue);
            lightBarSwitch.setChecked(otCode.text.equals(StatusDecoder.enable));
        }else{
            lightBarLayout.setVisibility(View.GONE);
        }
        
        
        OvenLabelList loCode = (OvenLabelList) StatusDecoder.parseByCluster("0x5003", autoConversionValue);
        autoConversionSwitch.setChecked(loCode.text.equals(StatusDecoder.enable));
        // Cleared before the offset text, which touches no switch.
        refreshingViews = false;
      
				
        // Convection ovens show both offsets, upper then lower; others show only the upper offset,
        // signed and padded like the picker labels.
        if(optionObj.convection){
            String upperOffsetValue = storeInstance.getValue(selectedJid, "0x5106");
            String lowerOffsetValue = storeInstance.getValue(selectedJid, "0x5206");
        	OvenFanCode ofCode1 = (OvenFanCode) StatusDecoder.parseByCluster("0x5106", upperOffsetValue);
        	OvenFanCode ofCode2 = (OvenFanCode) StatusDecoder.parseByCluster("0x5206", lowerOffsetValue);
        	String value = String.format(MonogramApplication.getAppContext().getString(R.string.upper) + ": %+03d\n" + MonogramApplication.getAppContext().getString(R.string.lower) + ": %+03d", ofCode1.code, ofCode2.code);
            adjustSetting.setText(value);
		}else{
			String upperOffsetValue = storeInstance.getValue(selectedJid, "0x5106");
	    	OvenFanCode ofCode1 = (OvenFanCode) StatusDecoder.parseByCluster("0x5106", upperOffsetValue);
        	String value = String.format("%+03d", ofCode1.code);
            adjustSetting.setText(value);
		}
	


	}

	@Override
	public void onResume() {
		super.onResume();
		// The listener is added only when the content is shown, so a screen that is not ready
		// never refreshes.
		if(settingsReady)
			XmppManager.getInstance().addListener(xmppListener);
	}
	 
	 @Override
	public void onPause() {
		super.onPause();
		if(settingsReady)
			XmppManager.getInstance().removeListener(xmppListener);
	}
	 
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dropping the listener and clearing each popup's callback releases the anonymous
		// callbacks, which hold a reference to this fragment.
		xmppListener = null;
		
		if(temperatureUnitDialog != null){
			// Each popup that was ever built is dismissed, its callback cleared and its field
			// reset, so a later tap would build a new one.
			temperatureUnitDialog.dismiss();
			temperatureUnitDialog.getBuilder().callback(null);
			temperatureUnitDialog = null;
		}
		if(toneVolumeDialog != null){
			toneVolumeDialog.dismiss();
			toneVolumeDialog.getBuilder().callback(null);
			toneVolumeDialog = null;
		}
		if(endToneDialog != null){
			endToneDialog.dismiss();
			endToneDialog.getBuilder().callback(null);
			endToneDialog = null;
		}
		if(clockDialog != null){
			clockDialog.dismiss();
			clockDialog.getBuilder().callback(null);
			clockDialog = null;
		}
	}
	
}
