/*
 * Shows the live status of one dishwasher, chosen by the "SelectedJid" intent extra, and runs the
 * firmware-update dialogs for it. refreshCycleDisplay reads hex-encoded attributes from
 * ApplianceStore, decodes them through StringCodec and ApplianceStatusDecoder, and fills the
 * cycle, rinse, pods and lock views. It runs in onResume and again whenever the XMPP listener gets
 * a cache reply or publish for this appliance. Toggling the lock switch rewrites one hex digit of
 * the stored 0x3007 value and writes the result back to the store. UpdateManager callbacks all
 * pass through handleUpdateEvent, and closing its dialogs through onDialogDone resets the manager
 * and asks for a fresh roster.
 */
package com.ge.monogram.applianceUI.dishwasher;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.commonframework.appliance.ApplianceStore;
import com.ge.commonframework.systemUtility.SystemStatusHelper;
import com.ge.commonframework.systemUtility.StringCodec;
import com.ge.commonframework.update.UpdateListener;
import com.ge.commonframework.update.UpdateManager;
import com.ge.commonframework.xmpp.XmppDataResponse;
import com.ge.commonframework.xmpp.XmppListener;
import com.ge.commonframework.xmpp.XmppManager;
import com.ge.commonframework.xmpp.XmppRosterResponse;
import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.applianceUI.ApplianceMainActivity;
import com.ge.monogram.base.status.ApplianceStatusDecoder;
import com.ge.monogram.base.status.FlagPair;
import com.ge.monogram.base.status.ModePair;
import com.ge.monogram.base.status.StatusPair;
import com.ge.monogram.base.status.StatusTriple;
import com.ge.monogram.base2.TrackedFragment;
import com.ge.monogram.MainThreadHelper;
import com.ge.monogram.viewUtility.SpinningCircleView;
import com.ge.monogram.viewUtility.ProgressDialog2;
import com.ge.monogram.viewUtility.MessageDialog;
import com.ge.monogram.viewUtility.ConfirmDialog;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class DishwasherMainFragment extends TrackedFragment {
	private TextView normalText, mainWashText, timeRemainingText, estimatedTimeText, timeRemainingTitle, cycleStatusText;
	private TextView podsRemainingHeader, rinseHeader;
	/**
	 * Static, so shared by every instance of this fragment. The updating callbacks set it to true,
	 * and onDialogDone sets it back to the value it is given, which every caller here passes as
	 * false.
	 */
	public static boolean isUpdating = false;
	private TextView podsRemainingText = null;
	private TextView rinseAgentText = null;
	private RelativeLayout cycleStateLayout = null;
	private SpinningCircleView hotWaterCircle = null;
	private Switch lockSwitch;
	/**
	 * Both fields are written only by computeEndTime and hold the last computed end time.
	 */
	private boolean estimateSet;
	private String estimatedEndTime;
	private RelativeLayout cycleClickArea;

	/**
	 * Each dialog field is non-null only while its dialog is showing. The dismiss methods set it
	 * back to null, and checkForUpdateIfIdle and handleUpdateEvent test for null to avoid stacking
	 * a second dialog.
	 */
	private ConfirmDialog availableDialog = null;
	private MessageDialog alertDialog = null;
	private MessageDialog mandatoryDialog = null;
	private ProgressDialog2 progressDialog = null;
	/**
	 * Replaced in onCreateView by the intent extra. It is the key for every store read and write,
	 * and it filters roster and data messages down to this appliance.
	 */
	private String applianceJid = "";

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// 100 is the same request code the pods click passes to startActivityForResult. A missing
		// extra shows 0, and only the label changes; the store is not touched here.
		if(requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
			final int pods = data.getIntExtra("podsRemaining", 0);
			setPodsRemaining(pods);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The nickname lookup and the activity title both depend on this jid being set before the
		// view is built.
		applianceJid = getActivity().getIntent().getStringExtra("SelectedJid");
		final String applianceName = ApplianceStore.getInstance().getNickname(applianceJid);
		getActivity().setTitle(applianceName);

		final View view = inflater.inflate(R.layout.fragment_dishwasher_main, container, false);
		normalText = (TextView) view.findViewById(R.id.text_normal);
		mainWashText = (TextView) view.findViewById(R.id.text_main_wash);
		timeRemainingText = (TextView) view.findViewById(R.id.text_time_remaining);
		estimatedTimeText = (TextView) view.findViewById(R.id.text_estimated_time);
		podsRemainingHeader = (TextView) view.findViewById(R.id.header_pods_remanining);
		rinseHeader = (TextView) view.findViewById(R.id.secondrow);
		timeRemainingTitle = (TextView) view.findViewById(R.id.text_time_remaining_title);
		cycleStatusText = (TextView) view.findViewById(R.id.text_cycle_status);
		podsRemainingText = (TextView) view.findViewById(R.id.statusPodsRemaining);
		podsRemainingText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The stored pods value is hex, so it is converted to decimal before it goes to
				// the editor. A null or empty value is passed on unconverted.
				final String pods = ApplianceStore.getInstance().getValue(applianceJid, "0x301f");
				String podsFormated = pods;
				if(pods != null && !pods.isEmpty()) {
					podsFormated = StringCodec.hexToDecimal(pods);
				}
				final Intent intent = new Intent(getActivity(), UpdatePodsRemainingActivity.class);
				intent.putExtra("currentPodValue", podsFormated.trim());
				intent.putExtra("SelectedJid", applianceJid);
				startActivityForResult(intent, 100);
			}
		});

		rinseAgentText = (TextView) view.findViewById(R.id.statusRinseAgent);
		cycleStateLayout = (RelativeLayout) view.findViewById(R.id.layoutCycleState);
		hotWaterCircle = (SpinningCircleView) view.findViewById(R.id.hotwater_circle);
		hotWaterCircle.setVisibility(View.INVISIBLE);
		hotWaterCircle.setCirclePaint(getResources().getColor(R.color.colorPrimaryText));

		// The font is loaded from the app's assets on each view creation and is applied only to
		// the lock switch.
		Typeface frutiger = Typeface.createFromAsset(getActivity().getAssets(), "fonts/FrutigerLTStd-Bold.ttf");

		lockSwitch = (Switch) view.findViewById(R.id.lockControlValue);
		lockSwitch.setTypeface(frutiger);
		// The listener is attached before any stored state is shown. refreshCycleDisplay later
		// detaches and reattaches it so that setting the switch from the store does not write
		// back.
		lockSwitch.setOnCheckedChangeListener(createCheckedChangeListener());

		// Looks up the same view id as cycleStateLayout, so both fields refer to one layout.
		// refreshCycleDisplay attaches the tap handler to it.
		cycleClickArea = (RelativeLayout) view.findViewById(R.id.layoutCycleState);

		return view;
	}

	/**
	 * Each call builds a new listener. On a toggle it reads the current 0x3007 string, flips one
	 * bit of the hex digit at index 3, and stores the edited string. An empty or missing value
	 * makes the toggle a no-op.
	 */
	CompoundButton.OnCheckedChangeListener createCheckedChangeListener() {
		final CompoundButton.OnCheckedChangeListener checkedChanged = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The jid is read again from the activity intent rather than from applianceJid.
				final String jid = getActivity().getIntent().getStringExtra("SelectedJid");
				String operationalState = ApplianceStore.getInstance().getValue(jid, "0x3007");
				if(operationalState == null || operationalState.equals("")) {
					return;
				}
				// The value must have at least four characters after trim. Only the single hex
				// digit at index 3 is edited.
				final String st = operationalState.trim().substring(3, 4);
				String bin = toBinaryPadded(st);

				// the lock flag is the third bit of the nibble
				final String newBinaryString = isChecked ? bin.substring(0, 2) + "1" + bin.substring(3, bin.length()) :
						bin.substring(0, 2) + "0" + bin.substring(3, bin.length());

				// Example: digit "8" gives "1000"; checking the switch gives "1010", which parses
				// to 10 and formats as "A". The width-21 padding that %21X adds is removed by trim
				// on the next line.
				final String newStateValue = String.format("%21X", Long.parseLong(newBinaryString.trim(), 2));
				// The new digit is spliced between the untouched first three and trailing
				// characters. The splice uses the untrimmed operationalState while the digit was
				// read from the trimmed one, so the two agree only when there is no leading
				// whitespace.
				final String toUpload = operationalState.substring(0, 3) + newStateValue.trim() + operationalState.substring(4, operationalState.length());
				ApplianceStore.getInstance().setValue(jid, "0x3007",
						toUpload.trim());
			}
		};
		return checkedChanged;
	}

	/**
	 * Turns one hex digit into a four-character bit string. The binary digits are parsed as a
	 * decimal number and zero-padded: "5" gives "101", then 101, then "0101". Callers pass exactly
	 * one hex character, which keeps the result at four characters.
	 */
	private String toBinaryPadded(String st) {
		final BigInteger binary = new BigInteger(st, 16);
		final String s3 = binary.toString(2);
		return String.format("%04d", Integer.parseInt(s3));
	}

	@Override
	public void onResume() {
		super.onResume();
		// The cast assumes the host is an ApplianceMainActivity; it restores the drawer toggle and
		// hamburger icon each time the fragment resumes.
		ApplianceMainActivity mainActivity = (ApplianceMainActivity) getActivity();
		mainActivity.getDrawerToggle().setDrawerIndicatorEnabled(true);
		mainActivity.toolbar.setNavigationIcon(R.drawable.vector_ic_hamburger);
		// The XMPP listener added here is removed in onPause(). The screen is drawn from stored
		// attributes below, and a cache request is made only while connected.
		XmppManager.getInstance().addListener(xmppListener);
		UpdateManager.getInstance().setListener(stateListener);
		// A progress dialog left over from an earlier visit is cleared before any new update
		// events arrive.
		dismissProgress();
		if(XmppManager.getInstance().isConnected()) {
			XmppManager.getInstance().requestCache(applianceJid);
		}
		refreshCycleDisplay();
	}

	@Override
	public void onPause() {
		super.onPause();
		XmppManager.getInstance().removeListener(xmppListener);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * All three dialog groups are closed so none outlives the fragment. UpdateManager is reset
	 * here, not in onPause, because its listener stays set between pause and resume.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		dismissPopups();
		dismissAlert();
		dismissProgress();
		UpdateManager.getInstance().reset();
	}

	/**
	 * Maps each UpdateManager callback to an event string for handleUpdateEvent. onMandatoryUpdate
	 * and onNoUpdate map to nothing, so no event reaches the dialogs for them.
	 */
	private UpdateListener stateListener = new UpdateListener() {
		@Override
		public void onAcmUpdateAvailable() {
			handleUpdateEvent("start");
		}

		@Override
		public void onApplianceUpdateAvailable() {
			handleUpdateEvent("startApp");
		}

		@Override
		public void onAcmUpdateError() {
			// ACM errors raise a dialog only while SystemStatusHelper reports the app in the
			// foreground.
			if(SystemStatusHelper.getInstance().isForeground()) {
				handleUpdateEvent("acmError");
			}
		}

		@Override
		public void onApplianceUpdateDone() {
			handleUpdateEvent("done");
		}

		@Override
		public void onWritingError() {
			handleUpdateEvent("writingError");

		}

		@Override
		public void onMandatoryUpdate() {
		}

		@Override
		public void onNoUpdate() {
		}

		@Override
		public void onAcmUpdating() {
			handleUpdateEvent("acmDoing");
			// The flag is set after the progress dialog is posted, and onDialogDone sets it back.
			isUpdating = true;
		}

		@Override
		public void onApplianceUpdating() {
			handleUpdateEvent("appDoing");
			isUpdating = true;
		}

		@Override
		public void onAcmUpdateDone() {
			handleUpdateEvent("done");
		}

		@Override
		public void onImageError() {
			handleUpdateEvent("imageError");
		}

	};

	/**
	 * Closes the offer dialogs and nulls their fields, which lets a later offer or update check
	 * open a new dialog.
	 */
	public void dismissPopups() {
		if(availableDialog != null) {
			availableDialog.dismiss();
			availableDialog = null;
		}
		if(mandatoryDialog != null) {
			mandatoryDialog.dismiss();
			mandatoryDialog = null;
		}
	}

	/**
	 * Redraws every status section from the values cached in ApplianceStore. Each section falls
	 * back to a dash, or leaves its view unchanged, when its key is missing or empty. It does no
	 * network work, so it is called both on resume and after each matching XMPP message.
	 */
	private void refreshCycleDisplay() {
		podsRemainingHeader.setText(MonogramApplication.getAppContext().getString(R.string.fragment_dishwasher_main_pod_remaing));
		rinseHeader.setText(MonogramApplication.getAppContext().getString(R.string.fragment_dishwasher_main_rinse));
		lockSwitch.setText(MonogramApplication.getAppContext().getString(R.string.fragment_dishwasher_main_lock_control));

		// A tap swaps the remaining-time text for the end-time estimate. The cancel before
		// postDelayed restarts the 5000 ms window on repeated taps, so only the latest tap's
		// revert runs.
		cycleClickArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showEndTimeEstimate();
				MainThreadHelper.cancel(remainingTimeTask);

				MainThreadHelper.postDelayed(remainingTimeTask, 5000);
			}
		});

		// RINSE AGENT

		String rinseAgentCode = ApplianceStore.getInstance().getValue(applianceJid, "0x3003");
		if(rinseAgentCode != null && !(rinseAgentCode.equals(""))) {
			// Only the hex digit at index 1 of the rinse value is expanded to bits and decoded as
			// a FlagPair.
			final String rinseStringCode = toBinaryPadded(rinseAgentCode.substring(1, 2));
			final FlagPair rinse = (FlagPair) ApplianceStatusDecoder.decodeStatus("0x3003",
					rinseStringCode);
			rinseAgentText.setText(rinse.primary);
		} else {
			rinseAgentText.setText(MonogramApplication.getAppContext().getString(R.string.dash));
		}

		// NORMAL

		String cycleApplianceDataString = ApplianceStore.getInstance().getValue(applianceJid, "0x301c");
		if(cycleApplianceDataString != null && !cycleApplianceDataString.equals("")) {
			// The first 20 hex characters become 10 bytes of text, and only the part before the
			// first space is shown. Example: the bytes of "Normal    " show "Normal".
			final String cycle = hexToString(cycleApplianceDataString.substring(0, 20));
			final String[] cycleArray = cycle.split(" ");
			cycleApplianceDataString = cycleArray[0];
			normalText.setText("" + cycleApplianceDataString);
		}

		// PODS REMAINING

		final String remainingPodsStr = ApplianceStore.getInstance().getValue(applianceJid, "0x301f");
		if(remainingPodsStr != null && !remainingPodsStr.equals("")) {
			// The pods count is stored as hex and shown in decimal after the estimate prefix.
			// Example: "0a" would show the prefix followed by 10.
			final String s = StringCodec.hexToDecimal(remainingPodsStr);
			podsRemainingText.setText(getString(R.string.estimate) + s);
		} else {
			podsRemainingText.setText(MonogramApplication.getAppContext().getString(R.string.dash));
		}

		// LOCK CONTROL

		String operationalStateData = ApplianceStore.getInstance().getValue(applianceJid, "0x3007");
		if(operationalStateData != null && !operationalStateData.equalsIgnoreCase("")) {
			// Uses the same digit at index 3 that the switch listener edits. The decoded third
			// field compared with ApplianceStatusDecoder.enable decides the checked state.
			final String lockContStr = toBinaryPadded(operationalStateData.trim().substring(3, 4));
			final StatusTriple lockContrStatus = (StatusTriple) ApplianceStatusDecoder.decodeStatus("0x3007",
					lockContStr);

			// The change listener is off while the switch shows the stored lock bit, so this
			// refresh writes nothing back.
			lockSwitch.setOnCheckedChangeListener(null);
			lockSwitch.setChecked(lockContrStatus.third.equals(ApplianceStatusDecoder.enable));
			lockSwitch.setOnCheckedChangeListener(createCheckedChangeListener());
		}

		// CYCLE STATUS MESSAGE

		final StatusPair cycleStatusPair;
		// Cycle status is converted from hex to decimal before decoding. It stays null when
		// missing, which suppresses the running-cycle view below.
		String cycleData = ApplianceStore.getInstance().getValue(applianceJid, "0x300e");
		if(cycleData != null && !cycleData.equals("")) {
			cycleData = StringCodec.hexToDecimal(cycleData);
			cycleStatusPair = (StatusPair) ApplianceStatusDecoder.decodeStatus("0x300e", cycleData);
		} else {
			cycleStatusPair = null;
		}

		//cycle time remaining

		String cycleRemainingTimeData = ApplianceStore.getInstance().getValue(applianceJid, "0xd004");
		// The remaining time is converted to decimal minutes here so that showRunningCycle can
		// parse it as an int.
		if(cycleRemainingTimeData != null && !cycleRemainingTimeData.equalsIgnoreCase("")) {
			cycleRemainingTimeData = StringCodec.hexToDecimal(cycleRemainingTimeData);
		}

		// MODE

		String applianceModeString = ApplianceStore.getInstance().getValue(applianceJid, "0x3001");
		if(applianceModeString != null && !applianceModeString.equals("")) {
			// The mode string chooses the whole status area. Only the active-cycle branch shows
			// times; the EOC, off-like, delay and pause branches show a text message. A mode
			// matching none of them leaves the views as they were.
			applianceModeString = StringCodec.hexToDecimal(applianceModeString);
			final ModePair mode = (ModePair) ApplianceStatusDecoder.decodeStatus("0x3001", applianceModeString);
			if(mode.primary.equalsIgnoreCase(ApplianceStatusDecoder.cycleActive)) {
				if(cycleStatusPair != null) {
					if(cycleRemainingTimeData != null && !cycleRemainingTimeData.isEmpty()) {
						// Only a cycle status whose secondary field is "NA" draws the running
						// cycle. Any other secondary value, or a missing time or status, leaves
						// the previous display in place.
						switch(cycleStatusPair.secondary) {
						case "NA":
							showRunningCycle(cycleRemainingTimeData, cycleStatusPair);
							break;
						}
					}
				}
			} else if(mode.primary.equalsIgnoreCase("EOC")) {
				showStatusMessage(getString(R.string.cycle_completed));
			} else if(mode.primary.equalsIgnoreCase(ApplianceStatusDecoder.lowPower)
					|| mode.primary.equalsIgnoreCase(ApplianceStatusDecoder.powerUp)
					|| mode.primary.equalsIgnoreCase(ApplianceStatusDecoder.standby)
					|| mode.primary.equalsIgnoreCase(ApplianceStatusDecoder.downloadMode)
					|| mode.primary.equalsIgnoreCase(ApplianceStatusDecoder.sensorCheckMode)
					|| mode.primary.equalsIgnoreCase(ApplianceStatusDecoder.loadActivationMode)
					|| mode.primary.equalsIgnoreCase(ApplianceStatusDecoder.mcOnlyMode)
					|| mode.primary.equalsIgnoreCase(ApplianceStatusDecoder.warningMode)
					|| mode.primary.equalsIgnoreCase(ApplianceStatusDecoder.csmTrippedMode)) {
				showStatusMessage(getString(R.string.off));
			} else if(mode.primary.equalsIgnoreCase(ApplianceStatusDecoder.delayStart)) {
				showStatusMessage(getString(R.string.delay));
			} else if(mode.primary.equalsIgnoreCase(ApplianceStatusDecoder.pause)) {
				showStatusMessage("Paused");
			}
		} else {
			// With no mode value at all, the status area shows only a dash.
			showStatusMessage(getResources().getString(R.string.dash));
		}
	}

	/**
	 * Acts only when the remaining time is showing and the estimate is hidden, so a second tap
	 * during the 5-second window changes nothing.
	 */
	private void showEndTimeEstimate() {
		if(timeRemainingText.getVisibility() == View.VISIBLE && estimatedTimeText.getVisibility() != View.VISIBLE) {
			timeRemainingText.setVisibility(View.INVISIBLE);
			estimatedTimeText.setVisibility(View.VISIBLE);

			timeRemainingTitle.setText(getString(R.string.estimate_end_time));
		}
	}

	/**
	 * Posted with a 5-second delay by the cycle tap handler, and cancelled by that handler and by
	 * showStatusMessage. It restores the remaining-time view and its title.
	 */
	private Runnable remainingTimeTask = new Runnable() {
		@Override
		public void run() {
			timeRemainingText.setVisibility(View.VISIBLE);
			estimatedTimeText.setVisibility(View.INVISIBLE);

			timeRemainingTitle.setText(MonogramApplication.getAppContext().getString(R.string.dishwasher_main_ui_estimated_time_remaining));
		}
	};

	/**
	 * Reads each pair of hex characters as one byte and decodes the bytes with the platform
	 * default charset. Example: "4869" gives bytes 0x48 and 0x69, then "Hi". Byte.parseByte
	 * accepts only up to 7F, so a higher pair throws NumberFormatException.
	 */
	public String hexToString(String input) {
		final int len = input.length() / 2;
		final byte[] output = new byte[len];
		for(int i = 0, x = 0; i < input.length(); i += 2, ++x) {
			output[x] = Byte.parseByte(input.substring(i, i + 2), 16);
		}
		return new String(output);
	}

	/**
	 * Starts the spinner and fills both the remaining-time and end-time views. Only one of the two
	 * is visible at a time, depending on the tap state.
	 */
	private void showRunningCycle(String applianceCycleTimeData, StatusPair cycleStatus) {

		hotWaterCircle.startSpinning();
		hotWaterCircle.setVisibility(View.VISIBLE);
		cycleStatusText.setVisibility(View.INVISIBLE);

		final String timeOfEnd = computeEndTime(applianceCycleTimeData);
		// The remaining time is a decimal count of minutes. Example: "95" gives 1 hour and 35
		// minutes.
		final int hours = Integer.parseInt(applianceCycleTimeData.trim()) / 60;
		final int minutes = Integer.parseInt(applianceCycleTimeData.trim()) % 60;
		final Spannable timeRemainingSpan = buildTimeSpannable(
				hours + getString(R.string.dialog_oven_set_mode_temp_hr).toUpperCase() + " " + minutes + getString(R.string.min).toUpperCase());

		timeRemainingText.setText(timeRemainingSpan);

		final Spannable estimatedTimeSpan = buildEstimateSpannable(timeOfEnd);
		estimatedTimeText.setText(estimatedTimeSpan);

		mainWashText.setVisibility(View.VISIBLE);
		mainWashText.setText(cycleStatus.primary);
		timeRemainingTitle.setVisibility(View.VISIBLE);

		// The title is reset only when the estimate is hidden, so a redraw during the 5-second
		// estimate window keeps the end-time title.
		if(estimatedTimeText.getVisibility() != View.VISIBLE) {
			timeRemainingTitle.setText(MonogramApplication.getAppContext().getString(R.string.dishwasher_main_ui_estimated_time_remaining));
		}

		normalText.setVisibility(View.VISIBLE);

	}

	/**
	 * Switches the area to a text message: it stops the spinner but leaves it visible, cancels any
	 * pending revert, and clears the time texts. A later running-cycle redraw fills them again.
	 */
	private void showStatusMessage(String messageToShow) {
		cycleStatusText.setVisibility(View.VISIBLE);
		normalText.setVisibility(View.INVISIBLE);
		hotWaterCircle.stopSpinning();
		hotWaterCircle.setVisibility(View.VISIBLE);
		if(remainingTimeTask != null) {
			MainThreadHelper.cancel(remainingTimeTask);
		}
		cycleStatusText.setVisibility(View.VISIBLE);
		cycleStatusText.setText(messageToShow);

		timeRemainingText.setText("");
		estimatedTimeText.setText("");
		mainWashText.setVisibility(View.INVISIBLE);

		timeRemainingTitle.setVisibility(View.INVISIBLE);
	}

	/**
	 * Adds the remaining minutes to the current local time and formats the result with a 12-hour
	 * clock. Example: 95 minutes from 1:00 PM gives "2:35 PM". The result is also kept in
	 * estimatedEndTime.
	 */
	private String computeEndTime(String applianceCycleTimeData) {
		estimateSet = true;

		final Calendar now = Calendar.getInstance();
		now.add(Calendar.MINUTE, Integer.parseInt(applianceCycleTimeData.trim()));
		final SimpleDateFormat df = new SimpleDateFormat("h:mm aa");
		estimatedEndTime = df.format(now.getTime());
		return estimatedEndTime;
	}

	/**
	 * Shrinks to 40% the two characters starting at the first "H" and the last three characters.
	 * The text must contain an uppercase H, because indexOf returns -1 otherwise and setSpan
	 * rejects a negative start.
	 */
	private Spannable buildTimeSpannable(final String applianceCycleTimeData) {
		final Spannable timeRemainingSpan = new SpannableString(applianceCycleTimeData);
		timeRemainingSpan.setSpan(new RelativeSizeSpan(.4f), applianceCycleTimeData.indexOf("H"), applianceCycleTimeData.indexOf("H") + 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //hours
		timeRemainingSpan.setSpan(new RelativeSizeSpan(.4f), applianceCycleTimeData.length() - 3, applianceCycleTimeData.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return timeRemainingSpan;
	}

	/**
	 * Shrinks the last two characters to 40%; with the "h:mm aa" format these are the AM or PM
	 * marker.
	 */
	private Spannable buildEstimateSpannable(final String applianceCycleTimeData) {
		final Spannable timeRemainingSpan = new SpannableString(applianceCycleTimeData);
		timeRemainingSpan.setSpan(new RelativeSizeSpan(.4f), applianceCycleTimeData.length() - 2, applianceCycleTimeData.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return timeRemainingSpan;
	}

	/**
	 * Writes the value returned by the editor activity with the same prefix that
	 * refreshCycleDisplay uses.
	 */
	private void setPodsRemaining(int pods) {
		podsRemainingText.setText(getString(R.string.estimate) + pods);
	}

	/**
	 * Added in onResume and removed in onPause, so XMPP events redraw the screen only while the
	 * fragment is resumed.
	 */
	private XmppListener xmppListener = new XmppListener() {

		@Override
		public void onRosterUpdated(ArrayList<XmppRosterResponse> response) {
			// Each roster entry that matches this jid triggers one update check, so a repeated
			// entry triggers one check per copy.
			for(XmppRosterResponse appliance : response) {
				if(appliance.getJid().equals(applianceJid)) {
					checkForUpdateIfIdle();
				}
			}
		}

		@Override
		public void onReceivedData(XmppDataResponse response) {
			if(response.getJid().equals(applianceJid)) {
				// Only cache replies and publish messages for this jid redraw the screen; the
				// method name is compared in lower case.
				if(response.getUri().contains("cache") || response.getMethod().toLowerCase().equals("publish")) {
					refreshCycleDisplay();
					checkForUpdateIfIdle();
				}
			}
		}
	};

	// initiate UpdateManager only if there are no popups
	private void checkForUpdateIfIdle() {
		if(availableDialog == null && alertDialog == null && progressDialog == null) {
			checkForUpdate();
		}
	}

	/**
	 * Uses the jid from the activity intent, the same source onCreateView uses for applianceJid.
	 */
	private void checkForUpdate() {
		final String jid = getActivity().getIntent().getStringExtra("SelectedJid");
		UpdateManager.getInstance().checkForUpdate(jid);
	}


	/**
	 * Turns an update event string into a dialog. Each branch first checks its dialog field for
	 * null, so a dialog already showing is not replaced. Any event that no branch names, including
	 * "done", falls to the final completion dialog.
	 */
	public void handleUpdateEvent(final String event) {
		// The mode value is read before posting to the UI thread and outside the try. A missing
		// value or one shorter than two characters leaves lastTwo empty.
		String operationalState = ApplianceStore.getInstance().getValue(applianceJid, "0x3001");
		int index = operationalState == null ? 0 : operationalState.length();
		final String lastTwo = index >= 2 ? operationalState.substring(index - 2, index) : "";

		// All dialog work runs on the UI thread, since UpdateManager callbacks may arrive on
		// another thread. getActivity() is called here, before the Runnable is posted.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				try {
					if(event.equalsIgnoreCase("start")) {
						if(availableDialog == null) {
							availableDialog = new ConfirmDialog(getActivity(), R.string.popup_available,
									R.string.popup_available_contents,
									R.string.popup_button_apply, R.string.popup_button_later,
									new MaterialDialog.ButtonCallback() {
										@Override
										public void onPositive(MaterialDialog f1) { // APPLY
											dismissPopups();
											UpdateManager.getInstance().startAcmUpdate();
										}

										@Override
										public void onNegative(MaterialDialog f1) { // LATER
											dismissPopups();
											UpdateManager.getInstance().postponeUpdate();
										}
									});
							availableDialog.show();
						}
					} else if(event.equalsIgnoreCase("mandatory")) {
						if(mandatoryDialog == null) {
							mandatoryDialog = new MessageDialog(getActivity(), R.string.popup_available,
									R.string.popup_available_contents,
									R.string.popup_button_apply, null);
							mandatoryDialog.show();
						}
					} else if(event.equalsIgnoreCase("startApp")) {
						// The appliance update is offered only when the last two characters of the
						// stored mode value are "00" or "02". Otherwise the event is dropped
						// without a dialog.
						if("00".equals(lastTwo) || "02".equals(lastTwo)) {
							if(availableDialog == null) {
								availableDialog = new ConfirmDialog(getActivity(), R.string.popup_available,
										R.string.popup_available_appliance_contents,
										R.string.popup_button_apply, R.string.popup_button_later,
										new MaterialDialog.ButtonCallback() {
											@Override
											public void onPositive(MaterialDialog f1) { // APPLY
												dismissPopups();
												UpdateManager.getInstance().startApplianceUpdate();
											}

											@Override
											public void onNegative(MaterialDialog f1) { // LATER
												dismissPopups();
												UpdateManager.getInstance().postponeUpdate();
											}
										});
								availableDialog.show();
							}
						}
					} else if(event.equalsIgnoreCase("acmError")) {
						// The alert branches close any progress dialog first, so an error or
						// completion replaces the updating spinner.
						if(alertDialog == null) {
							dismissProgress();
							alertDialog = new MessageDialog(getActivity(), R.string.popup_fail, R.string.popup_acm_error_contents,
									R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
								@Override
								public void onPositive(MaterialDialog f1) { // OK
									onDialogDone(false, true, false, false);
								}
							});
							alertDialog.show();
						}
					} else if(event.equalsIgnoreCase("imageError")) {
						if(alertDialog == null) {
							dismissProgress();
							alertDialog = new MessageDialog(getActivity(), R.string.popup_fail, R.string.popup_fail_contents,
									R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
								@Override
								public void onPositive(MaterialDialog f1) { // OK
									onDialogDone(false, false, true, true);
								}
							});
							alertDialog.show();
						}
					} else if(event.equalsIgnoreCase("writingError")) {
						if(alertDialog == null) {
							dismissProgress();
							alertDialog = new MessageDialog(getActivity(), R.string.popup_fail, R.string.popup_fail_contents,
									R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
								@Override
								public void onPositive(MaterialDialog f1) { // OK
									onDialogDone(false, false, true, true);
								}
							});
							alertDialog.show();
						}
					} else if(event.equalsIgnoreCase("acmDoing")) {
						if(progressDialog == null) {
							progressDialog = new ProgressDialog2(getActivity(), getActivity().getString(R.string.popup_updating),
									getActivity().getString(R.string.popup_acm_updating_contents));
							progressDialog.show();
						}
					} else if(event.equalsIgnoreCase("appDoing")) {
						if(progressDialog == null) {
							progressDialog = new ProgressDialog2(getActivity(), getActivity().getString(R.string.popup_updating),
									getActivity().getString(R.string.popup_app_updating_contents));
							progressDialog.show();
						}
					} else {
						// The OK button here clears both the ACM and appliance update status,
						// without postponing.
						if(alertDialog == null) {
							dismissProgress();
							alertDialog = new MessageDialog(getActivity(), R.string.popup_done, R.string.popup_done_contents,
									R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
								@Override
								public void onPositive(MaterialDialog f1) { // OK
									onDialogDone(false, true, true, false);
								}
							});
							alertDialog.show();
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Always resets UpdateManager and assigns isUpdating. The three flags choose whether to clear
	 * the stored ACM status, clear the appliance update status, and postpone the update. A roster
	 * refresh is requested only while XMPP is connected, and that refresh can lead to a new update
	 * check once the alert is gone.
	 */
	private void onDialogDone(boolean value, boolean removeData, boolean removeLog, boolean resetUpdateMgr) {
		UpdateManager.getInstance().reset();
		isUpdating = value;
		if(removeData) {
			ApplianceStore.getInstance().setAcmUpdateStatus(applianceJid, "");
		}
		if(removeLog) {
			ApplianceStore.getInstance().setAppUpdateStatus(applianceJid, "");
		}
		if(resetUpdateMgr) {
			UpdateManager.getInstance().postponeUpdate();
		}
		// The alert is dismissed last, so until the end of this method checkForUpdateIfIdle still
		// sees it and holds off.
		if(XmppManager.getInstance().isConnected()) {
			XmppManager.getInstance().updateRoster();
		}
		dismissAlert();
	}

	/**
	 * Nulling the field after dismissing lets the next updating event open a new progress dialog
	 * and lets update checks resume.
	 */
	public void dismissProgress() {
		if(progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Clears the alert field so that checkForUpdateIfIdle and the alert branches of
	 * handleUpdateEvent can act again.
	 */
	public void dismissAlert() {
		if(alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}
	}

}
