/*
 * Lets the user adjust one pizza oven cycle (dome and stone temperatures, a minutes and seconds
 * duration, and three reminder switches) and writes the choices to the appliance. onCreate builds
 * the working PizzaOvenPreset, either from a preset index or from the values stored on the oven.
 * onResume fills the pickers from that preset, and each picker listener then edits the same preset
 * in place. The save button writes temperatures, duration and, if the reminder section was opened,
 * the reminders through ApplianceStore, then unwinds the back stack. Temperatures stay raw in the
 * preset and are converted for display with the unit flag read for the oven's jid.
 */
package com.ge.monogram.applianceUI.pizza;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.commonframework.appliance.ApplianceStore;
import com.ge.commonframework.systemUtility.StringCodec;
import com.ge.commonframework.xmpp.XmppDataResponse;
import com.ge.commonframework.xmpp.XmppListener;
import com.ge.commonframework.xmpp.XmppManager;
import com.ge.commonframework.xmpp.XmppRosterResponse;
import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.base.StatusDecoder;
import com.ge.monogram.status2.CountStatus;
import com.ge.monogram.status2.ScheduleSettings;
import com.ge.monogram.status2.TimerSettings;
import com.ge.monogram.base2.TrackedFragment;
import com.ge.monogram.viewUtility.MessageDialog;
import com.ge.monogram.viewUtility.StyledTextView;

import java.util.ArrayList;

/**
 * Serves one oven chosen by jid; cycle, jid and the unit flag are set in onCreate, before onResume
 * touches any view.
 */
public class PizzaOvenModeSettingFragent extends TrackedFragment {

    /**
     * Working copy that every picker listener changes and the save methods write out; presetIndex
     * -1 marks an edit of the cycle stored on the oven.
     */
    PizzaOvenPreset cycle;
    /**
     * Built in onCreate with the reminder description; onclick replaces it with the save
     * confirmation for indexed presets.
     */
    MessageDialog reminderDialog;

    @BindView(R.id.layout_temperature_set) RelativeLayout layoutTemperatureSet;
    @BindView(R.id.layout_timer_set) RelativeLayout layoutTimerSet;
    @BindView(R.id.layout_reminder_set) RelativeLayout layoutReminderSet;
    @BindView(R.id.temperature_detail_dome_label) StyledTextView temperature_detail_dome_label;
    @BindView(R.id.temperature_detail_stone_label) StyledTextView temperature_detail_stone_label;
    @BindView(R.id.temperature_view_heat_area) LinearLayout temperatureViewHeatArea;
    @BindView(R.id.temperature_detail_heat_area) LinearLayout temperatureDetailHeatArea;
    @BindView(R.id.timer_detail_set_min) NumberPicker timerDetailSetMin;
    @BindView(R.id.timer_detail_set_sec) NumberPicker timerDetailSetSec;
    @BindView(R.id.temperature_detail_stone_picker) NumberPicker temperatureDetailStonePicker;
    @BindView(R.id.temperature_detail_dome_picker) NumberPicker temperatureDetailDomePicker;
    @BindView(R.id.timer_detail_set_area) LinearLayout timerDetailSetArea;
    @BindView(R.id.timer_view_text) TextView timerViewText;
    @BindView(R.id.reminder_view) LinearLayout reminderView;
    @BindView(R.id.reminder_detail_set_area) LinearLayout reminderDetailSetArea;
    @BindView(R.id.temperature_detail_dome_text) TextView temperatureDetailDomeText;
    @BindView(R.id.temperature_detail_stone_text) TextView temperatureDetailStoneText;
    @BindView(R.id.temperature_detail_dome_picker_unit) TextView temperatureDetailDomePickerUnit;
    @BindView(R.id.temperature_detail_dome_stone_unit) TextView temperatureDetailStonePickerUnit;
    @BindView(R.id.switch_rotate_pizza) Switch switchRotatePizza;
    @BindView(R.id.switch_final_check) Switch switchFinalCheck;
    @BindView(R.id.switch_done) Switch switchDone;

    /**
     * Set in onCreateView and released in onDestroyView(); stays null if no view was ever created,
     * which is why onDestroyView() checks it.
     */
    private Unbinder unbinder = null;
    /**
     * Set only when the host is a PizzaOvenMainActivity; onResume calls it without a check.
     */
    private PizzaOvenMainActivity mainActivity;
    /**
     * Taken from the activity intent's "SelectedJid" extra; it keys every StatusDecoder read and
     * ApplianceStore write, and it filters incoming XMPP data.
     */
    private String jid = "";
    /**
     * Flag from StatusDecoder.readFlag; "00" selects the farehenheit_unit label and anything else
     * the celciues_unit label, and StringCodec receives it on every conversion.
     */
    private String temperatureUnit = "00";

    /**
     * Picker bounds in raw stored units; they are converted before labels are built, so the range
     * shown depends on temperatureUnit.
     */
    private int minDomeTemp = 80;
    private int maxDomeTemp = 1300;
    private int minStoneTemp = 80;
    private int maxStoneTemp = 800;
    /**
     * Spacing between picker labels in display units, applied after conversion rather than to raw
     * values.
     */
    private int tempStep = 5;

    /**
     * Set only by the reminder edit button, so onclick writes the reminder switches only after
     * that section has been opened.
     */
    private boolean editingReminder = false;


    @OnClick(R.id.btn_reminder_edit)
    public void onClickReminderEditButton() {
        editingReminder = true;
        // Loads the stored reminder flags into the switches before the section opens; a stored 1
        // means on and anything else off, which matches what saveReminderSettings compares
        // against.
        TimerSettings data = (TimerSettings) StatusDecoder.parse(jid, "0x5a0d");
        switchRotatePizza.setChecked(data.hours == 1);
        switchFinalCheck.setChecked(data.minutes == 1);
        switchDone.setChecked(data.seconds == 1);

        showSection(2);
    }

    @OnClick(R.id.reminder_icon)
    public void onClickReminderIcon() {
        reminderDialog.show();
    }

    @OnClick(R.id.layout_temperature_set)
    public void onClickLayoutTemperatureSet() {
        showSection(0);
    }

    @OnClick(R.id.layout_timer_set)
    public void onClicklayoutTimerSet() {
        showSection(1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Falls back to 0 when the key is absent; -1 selects editing the cycle stored on the oven.
        int presetIndex = bundle.getInt(getString(R.string.pizza_oven_menu), 0);

        Intent intent = getActivity().getIntent();
        // jid must be set before initCycle, because createEditCycle reads the oven's stored values
        // by it.
        jid = intent.getStringExtra("SelectedJid");

        temperatureUnit = StatusDecoder.readFlag(jid);

        initCycle(presetIndex);

        reminderDialog = new MessageDialog(getContext(),
                getString(R.string.pizza_oven_reminder_description),
                R.string.popup_button_OK, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pizza_oven_mode_stting, container, false);
        // Fills every @BindView field; the fields stay valid until onDestroyView unbinds them.
        unbinder = ButterKnife.bind(this, v);
        temperature_detail_dome_label.setText(MonogramApplication.getInstance().getString(R.string.pizza_oven_dome_heat));
        temperature_detail_stone_label.setText(MonogramApplication.getInstance().getString(R.string.pizza_oven_stone_heat));
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof PizzaOvenMainActivity) {
            mainActivity = (PizzaOvenMainActivity) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on onAttach having stored the activity.
        mainActivity.showBackNavigation();

        // The pickers are rebuilt on every resume so they show the current cycle values and unit.
        refreshPickers();
        setupTimerPickers();
        setupReminders();

        // Removed again in onPause(), so oven updates are only handled between these two calls.
        XmppManager.getInstance().addListener(xmppListener);
    }

    @Override
    public void onPause() {
        super.onPause();

        XmppManager.getInstance().removeListener(xmppListener);
    }

    // An index of -1 means the cycle currently stored on the oven is being edited
    private void initCycle(int presetIndex) {
        if (presetIndex == -1) {
            cycle = createEditCycle();
        }
        else {
            cycle = new PizzaOvenPreset(presetIndex);
        }

        // The title is the preset name, upper-cased.
        getActivity().setTitle(cycle.menuName.toUpperCase());
    }

    private PizzaOvenPreset createEditCycle() {
        PizzaOvenPreset preset = new PizzaOvenPreset(-1);
        preset.menuName = getString(R.string.pizza_oven_menu_edit_cycle);

        // Reads the same keys that saveTemperatures and saveTimer write: the start and end fields
        // supply the dome and stone temperatures, and the count supplies the duration in seconds.
        ScheduleSettings scheduleSettings = (ScheduleSettings) StatusDecoder.parse(jid, "0x5a00");
        CountStatus countStatus = (CountStatus) StatusDecoder.parse(jid, "0x5a0b");
        preset.currentTemperature = scheduleSettings.startHour;
        preset.currentSecondaryTemperature = scheduleSettings.endHour;
        preset.currentDuration = countStatus.value;

        return preset;
    }

    private void refreshPickers() {
        temperatureDetailDomePickerUnit.setText(getUnitLabel());
        temperatureDetailStonePickerUnit.setText(getUnitLabel());

        // Picker index i shows the converted minimum plus i times tempStep.
        String[] temperatureData = buildTemperatureLabels(minDomeTemp, maxDomeTemp);

        temperatureDetailDomePicker.setMinValue(0);
        temperatureDetailDomePicker.setMaxValue(temperatureData.length - 1);
        temperatureDetailDomePicker.setDisplayedValues(temperatureData);
        int domeTemperatureIndex = convertTemperature(cycle.currentTemperature) - convertTemperature(minDomeTemp);
        // The index is the display offset from the minimum divided by tempStep; for example,
        // display 450 with minimum 80 gives (450-80)/5 = 74, the label "450". An offset that is
        // off the 5-step grid rounds down.
        temperatureDetailDomePicker.setValue(domeTemperatureIndex/tempStep);
        temperatureDetailDomePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Maps the chosen label back to the lowest raw temperature whose display reaches
                // it, so the preset keeps a raw value inside the dome bounds.
                cycle.currentTemperature = toRawTemperature(newVal * tempStep + convertTemperature(minDomeTemp),
                        minDomeTemp, maxDomeTemp);
                temperatureDetailDomeText.setText(convertTemperature(cycle.currentTemperature) + getUnitLabel());
            }
        });

        temperatureData = buildTemperatureLabels(minStoneTemp, maxStoneTemp);

        temperatureDetailStonePicker.setMinValue(0);
        temperatureDetailStonePicker.setMaxValue(temperatureData.length - 1);
        temperatureDetailStonePicker.setDisplayedValues(temperatureData
        );
        int stoneTemperatureIndex = convertTemperature(cycle.currentSecondaryTemperature) - convertTemperature(minStoneTemp);
        // Same index arithmetic as the dome picker, using the stone bounds.
        temperatureDetailStonePicker.setValue(stoneTemperatureIndex/tempStep);
        temperatureDetailStonePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                cycle.currentSecondaryTemperature = toRawTemperature(newVal * tempStep + convertTemperature(minStoneTemp),
                        minStoneTemp, maxStoneTemp);
                temperatureDetailStoneText.setText(convertTemperature(cycle.currentSecondaryTemperature) + getUnitLabel());
            }
        });

        // Sets the starting text, because the listeners update it only after a change.
        temperatureDetailDomeText.setText(convertTemperature(cycle.currentTemperature) + getUnitLabel());
        temperatureDetailStoneText.setText(convertTemperature(cycle.currentSecondaryTemperature) + getUnitLabel());
    }

    /**
     * Labels run upward from the converted minimum in tempStep steps; with converted bounds 80 and
     * 1300 the size is (1300-80)/5+1 = 245, ending at "1300". If the converted range is not a
     * multiple of tempStep, the last label falls below the maximum.
     */
    public String[] buildTemperatureLabels(int minTemp, int maxTemp) {
        int min = convertTemperature(minTemp);
        int max = convertTemperature(maxTemp);

        int size = (max-min)/tempStep + 1;

        String[] labels = new String[size];
        for (int i = 0; i < size; i++) {
            labels[i] = String.valueOf(min + (tempStep * i));
        }

        return labels;
    }

    private void setupTimerPickers() {
        // Hours are not shown: 754 s gives minute 12 and second 34, while 3725 s gives minute 2
        // and second 5.
        int second = cycle.currentDuration % 60;
        int minute = (cycle.currentDuration / 60) % 60;

        timerDetailSetMin.setMinValue(0);
        timerDetailSetMin.setMaxValue(59);
        timerDetailSetMin.setValue(minute);
        timerViewText.setText(formatTime(cycle.currentDuration));
        timerDetailSetMin.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Shifts the duration by the change in minutes instead of recomputing it, so the
                // seconds part and any whole hours are kept.
                cycle.currentDuration += ((newVal - oldVal) * 60);
                timerViewText.setText(formatTime(cycle.currentDuration));
            }
        });

        // Local step for the seconds picker, shadowing the temperature step; 55/5+1 gives 12
        // labels, "0" to "55".
        final int tempStep = 5;
        String[] labels = new String[55 / tempStep + 1];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(tempStep * i);
        }

        timerDetailSetSec.setMinValue(0);
        timerDetailSetSec.setMaxValue(labels.length-1);
        timerDetailSetSec.setDisplayedValues(labels);
        // For example, 34 s maps to index 6, which shows "30".
        timerDetailSetSec.setValue(second/tempStep);
        timerDetailSetSec.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Each step moves the duration 5 s from its current value, so a remainder off the
                // grid is kept: at 754 s, moving from index 6 to 7 gives 759.
                cycle.currentDuration += ((newVal - oldVal) * tempStep);
                timerViewText.setText(formatTime(cycle.currentDuration));
            }
        });
    }

    private void setupReminders() {

    }

    // Expands the chosen section (0 temperature, 1 timer, 2 reminders) and collapses the others
    private void showSection(int section) {
        // All three sections share the same two LayoutParams objects, and the expanded one weighs
        // 2.5 against 1.
        layoutTemperatureSet.setLayoutParams((section == 0) ? expandedLayoutParams : collapsedLayoutParams);
        layoutTimerSet.setLayoutParams((section == 1) ? expandedLayoutParams : collapsedLayoutParams);
        layoutReminderSet.setLayoutParams((section == 2) ? expandedLayoutParams : collapsedLayoutParams);

        // The open section shows its detail area and hides its summary, while the other two show
        // their summaries.
        switch (section) {
            case 0:
                temperatureViewHeatArea.setVisibility(View.GONE);
                temperatureDetailHeatArea.setVisibility(View.VISIBLE);

                timerDetailSetArea.setVisibility(View.GONE);
                timerViewText.setVisibility(View.VISIBLE);

                reminderView.setVisibility(View.VISIBLE);
                reminderDetailSetArea.setVisibility(View.GONE);
                break;

            case 1:
                temperatureViewHeatArea.setVisibility(View.VISIBLE);
                temperatureDetailHeatArea.setVisibility(View.GONE);

                timerDetailSetArea.setVisibility(View.VISIBLE);
                timerViewText.setVisibility(View.INVISIBLE);

                reminderView.setVisibility(View.VISIBLE);
                reminderDetailSetArea.setVisibility(View.GONE);
                break;

            case 2:
                temperatureViewHeatArea.setVisibility(View.VISIBLE);
                temperatureDetailHeatArea.setVisibility(View.GONE);

                timerDetailSetArea.setVisibility(View.GONE);
                timerViewText.setVisibility(View.VISIBLE);

                reminderView.setVisibility(View.INVISIBLE);
                reminderDetailSetArea.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Zero height with a weight, so the parent LinearLayout divides its space by the weights.
     */
    LinearLayout.LayoutParams collapsedLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
    LinearLayout.LayoutParams expandedLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 2.5f);

    @OnClick (R.id.btn_save)
    public void onclick() {
        // Temperatures and the timer are always written, and reminders only when editingReminder
        // is set.
        saveTemperatures();
        saveTimer();
        if (editingReminder)
            saveReminderSettings();

        // Editing the stored cycle returns at once, while an indexed preset first shows a
        // confirmation and returns only when its OK button is pressed.
        if (cycle.presetIndex == -1) {
            popBackStack();
        }
        else {
            reminderDialog = new MessageDialog(getContext(),
                    getString(R.string.pizza_oven_set_pizza_data),
                    R.string.popup_button_OK,
                    new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            popBackStack();
                        }
                    });
            reminderDialog.show();
        }
    }

    private void popBackStack() {
        android.support.v4.app.FragmentManager fragmentManager = getFragmentManager();
        // popBackStack() is asynchronous, so the count stays fixed during the loop and one pop is
        // queued for each entry.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }

        if (getActivity() instanceof PizzaOvenMainActivity) {
            PizzaOvenMainActivity activity = (PizzaOvenMainActivity)getActivity();
            // After unwinding, the first drawer entry is selected on the host activity.
            activity.selectDrawerPosition(0);
        }
    }

    private void saveReminderSettings() {
        TimerSettings settings = (TimerSettings) StatusDecoder.parse(jid, "0x5a0d");

        // Compares each switch with its stored flag (1 means on), so nothing is written when no
        // switch has changed.
        Boolean isSettingChanged = switchDone.isChecked() != (settings.seconds == 1) ||
                switchFinalCheck.isChecked() != (settings.minutes == 1) ||
                switchRotatePizza.isChecked() != (settings.hours == 1);

        if (isSettingChanged) {
            String rotatePizza = switchRotatePizza.isChecked() ? "01" : "00";
            String finalCheck = switchFinalCheck.isChecked() ? "01" : "00";
            String done = switchDone.isChecked() ? "01" : "00";

            // Three two-digit fields in rotate, final check and done order; for example, on, off,
            // on gives "010001".
            String value = rotatePizza + finalCheck + done;
            ApplianceStore.getInstance().setValue(jid, "0x5a0d", value);
        }
    }

    // Each temperature is written twice as a pair of 16-bit hex values
    private void saveTemperatures() {
        // Each value becomes four uppercase hex digits; for example, dome 450 and stone 300 give
        // "01C201C2012C012C".
        String value = String.format("%04X%04X%04X%04X", cycle.currentTemperature, cycle.currentTemperature,
                cycle.currentSecondaryTemperature, cycle.currentSecondaryTemperature);
        ApplianceStore.getInstance().setValue(jid, "0x5a00", value);
    }

    private void saveTimer() {
        // For example, 754 s is written as "02F2".
        String value = String.format("%04X", cycle.currentDuration);
        ApplianceStore.getInstance().setValue(jid, "0x5a0b", value);
    }

    /**
     * Shows minutes modulo 60 and seconds; zero or negative input gives "0min 0sec", 754 gives
     * "12min 34sec" and 3725 gives "2min 5sec".
     */
    private String formatTime(int second) {
        String text = "";

        if (second > 0) {
            int minute = second / 60;
            second = second % 60;
            minute = minute % 60;

            if (minute > 0) {
                text += String.valueOf(minute) + "min ";
            }
            else {
                text += "0min ";
            }
            if (second > 0) {
                text += String.valueOf(second) + "sec";
            }
            else {
                text += "0sec";
            }
        }
        else {
            text = "0min 0sec";
        }
        return text;
    }

    // Rebuilds the pickers when the oven reports a different temperature unit
    private XmppListener xmppListener = new XmppListener() {
        @Override
        public void onRosterUpdated(ArrayList<XmppRosterResponse> list) {
            for (XmppRosterResponse rosterResponse : list) {
                if (rosterResponse.getJid().equals(jid)) {
                }
            }
        }

        @Override
        public void onReceivedData(XmppDataResponse response) {
            // Only data for this oven whose URI contains "cache", or whose method is publish,
            // triggers a reread of the unit flag.
            if (response.getJid().equals(jid) &&
                    (response.getUri().contains("cache")
                            || response.getMethod().toLowerCase().equals("publish"))) {
                String result = StatusDecoder.readFlag(jid);
                // The pickers are rebuilt only on an actual unit change, so their positions are
                // otherwise left alone.
                if (!result.equals(temperatureUnit)) {
                    temperatureUnit = result;
                    refreshPickers();
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroyView();
    }

    private int convertTemperature(int temp) {
        // Every display value passes through StringCodec with the current unit flag.
        return StringCodec.toDisplayTemperature(temperatureUnit, temp);
    }

    private int toRawTemperature(int displayTemp, int minTemp, int maxTemp) {
        // Scans raw values from minTemp up to maxTemp-1 and returns the first whose display
        // reaches displayTemp, or maxTemp if none does; this relies on the display value not
        // falling as the raw value rises.
        for (int t = minTemp; t < maxTemp; t++) {
            if (convertTemperature(t) >= displayTemp) {
                return t;
            }
        }
        return maxTemp;
    }

    private String getUnitLabel() {
        return " " + getString(temperatureUnit.equals("00") ?
                R.string.farehenheit_unit : R.string.celciues_unit);
    }
}
