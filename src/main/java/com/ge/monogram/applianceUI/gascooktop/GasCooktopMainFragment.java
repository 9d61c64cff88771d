/*
 * Drives a gas cooktop screen: burner on/off text, a control-lock indicator and switch, and a
 * countdown timer set through an inline TimePicker. Views are bound with ButterKnife in
 * onCreateView and unbound in onDestroyView. The appliance id comes from GasCooktopMainActivity,
 * which also receives every write through saveSetting. refreshDisplay derives the display from
 * HeaterStatus, StatusList, StatusCode and StatusFlags for that id, and runs on each onResume and
 * each onResult callback. The handlers for the timer switch, cancel and set move between
 * informationLayout and timerSetLayout, and keep timerSwitch in step with whether a timer text is
 * showing.
 */
package com.ge.monogram.applianceUI.gascooktop;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.commonframework.systemUtility.DebugLog;
import com.ge.monogram.R;
import com.ge.monogram.status.HeaterStatus;
import com.ge.monogram.status.StatusCode;
import com.ge.monogram.status.StatusFlags;
import com.ge.monogram.status.StatusList;
import com.ge.monogram.base2.TrackedFragment;
import com.ge.monogram.viewUtility.ConfirmDialog;
import com.ge.monogram.viewUtility.MessageDialog;
import com.ge.monogram.viewUtility.SpinningCircleView;

public class GasCooktopMainFragment extends TrackedFragment implements ApplianceResultCallback {

    private static final Class<?> logTag = GasCooktopMainFragment.class;

    /**
     * Set once in onCreateView from the host activity. Every read, write and refresh in this class
     * uses it.
     */
    private String jid = "";
    private GasCooktopMainActivity activity = null;
    private Unbinder unbinder = null;

    @BindView(R.id.gascooktop_circle_view_widget) SpinningCircleView circleView = null;
    @BindView(R.id.layout_timer_set) View timerSetLayout = null;
    @BindView(R.id.timer_information) View informationLayout = null;
    @BindView(R.id.lock_right_bottom) View lockImageView = null;
    @BindView(R.id.switch_timer) SwitchCompat timerSwitch = null;
    @BindView(R.id.text_timer) TextView timerTextView = null;
    @BindView(R.id.switch_lock) SwitchCompat controlLockSwitch = null;
    @BindView(R.id.text_burner_status) TextView burnerStatusView = null;
    @BindView(R.id.timepicker) TimePicker timePicker = null;
    @BindView(R.id.label_burner) TextView burnerlabel = null;

    /**
     * timeFormat takes hour then minute, and minFormat takes the minute only. updateTimerText
     * chooses between them.
     */
    @BindString(R.string.cooktop_timer_format) String timeFormat;
    @BindString(R.string.cooktop_minute_format) String minFormat;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gascooktop_main, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        // With a 24-hour view, the picker's hour maps straight to timer hours, with no AM/PM.
        timePicker.setIs24HourView(true);
        // setHour and setMinute exist from API 23; older releases use the setCurrentHour and
        // setCurrentMinute forms.
        if (Build.VERSION.SDK_INT >= 23) {
            timePicker.setHour(0);
            timePicker.setMinute(0);
        }
        else {
            timePicker.setCurrentHour(0);
            timePicker.setCurrentMinute(0);
        }
        circleView.showIdleRing();
        timerSetLayout.setVisibility(View.INVISIBLE);

        activity = (GasCooktopMainActivity)getActivity();

        jid = activity.getSelectedJid();

        // Hidden from the start. refreshDisplay still sets its checked state.
        controlLockSwitch.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onResume() {

        timerSwitch.setText(R.string.timer);
        controlLockSwitch.setText(R.string.control_lock);
        burnerlabel.setText(R.string.dashboard_gas_burners);

        super.onResume();

        // Refreshes on every resume, because apart from onResult nothing else refreshes the
        // screen.
        refreshDisplay(jid);
    }

    @Override
    public void onDestroyView() {
        if(unbinder != null) {
            unbinder.unbind();
        }

        super.onDestroyView();
    }

    private void updateTimerText(int hour, int min, boolean isInfinity) {
        String timeString;
        // Uses the hour format when hours are positive, or when isInfinity is set. The alarm case
        // passes 0, 0 and true, so it still gets the hour format.
        if(hour > 0 || isInfinity) {
            timeString = String.format(timeFormat, hour, min);
        }
        else {
            timeString = String.format(minFormat, min);
        }

        // Locates the unit markers in the formatted text. The span covers the H and the next
        // character, or the M and the next two, drawn at 80% size.
        int indexHour = timeString.indexOf('H');
        int indexMin  = timeString.indexOf('M');

        SpannableString timeSpannable = new SpannableString(timeString);
        // The > 0 test skips both a missing marker (-1) and a marker at index 0.
        if(indexHour > 0) {
            timeSpannable.setSpan(new RelativeSizeSpan(0.8f), indexHour, indexHour + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if(indexMin > 0) {
            timeSpannable.setSpan(new RelativeSizeSpan(0.8f), indexMin, indexMin + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        timerTextView.setText(timeSpannable);
        if(timerTextView.getVisibility() != View.VISIBLE) {
            timerTextView.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.text_timer)
    void onClickedTimerView () {
        // The stored timer is in minutes. For example, 135 gives hour 2 and minute 15 in the
        // picker.
        StatusCode status = StatusCode.parseSensor(jid);

        int hour = 0;
        int min  = 0;

        // Zero or a negative value leaves the picker at 0:00.
        if(status.value > 0) {
            hour = status.value / 60;
            min  = status.value % 60;
        }

        if(Build.VERSION.SDK_INT >= 23) {
            timePicker.setHour(hour);
            timePicker.setMinute(min);
        }
        else {
            timePicker.setCurrentHour(hour);
            timePicker.setCurrentMinute(min);
        }

        informationLayout.setVisibility(View.INVISIBLE);
        timerSetLayout.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.button_cancel)
    void onTimeSettingCanceled () {
        // A non-empty timer text means a timer is running, so the switch is put back on. Otherwise
        // it goes off.
        if(timerTextView.getText().length() > 0) {
            informationLayout.setVisibility(View.VISIBLE);
            timerSetLayout.setVisibility(View.INVISIBLE);

            timerTextView.setVisibility(View.VISIBLE);
            timerSwitch.setChecked(true);
        }
        else {
            informationLayout.setVisibility(View.VISIBLE);
            timerSetLayout.setVisibility(View.INVISIBLE);

            timerSwitch.setChecked(false);
        }
    }

    @OnClick(R.id.button_set)
    void onTimeSet () {
        informationLayout.setVisibility(View.VISIBLE);
        timerSetLayout.setVisibility(View.INVISIBLE);

        int hour = 0;
        int min  = 0;
        if(Build.VERSION.SDK_INT >= 23) {
            hour = timePicker.getHour();
            min = timePicker.getMinute();
        }
        else {
            hour = timePicker.getCurrentHour();
            min = timePicker.getCurrentMinute();
        }

        // Any hour of 10 or more becomes 9:59, so at most 599 minutes is sent.
        if(hour >= 10) {
            hour = 9;
            min = 59;
        }

        int minutes = hour * 60 + min;
        // Four-digit lowercase hex of the total minutes. For example, 1:30 gives 90, which is
        // "005a", and 9:59 gives 599, which is "0257".
        String timeString = String.format("%04x", minutes);

        // Each time a timer is set or cleared, "0x5020" is written with twelve zeros before
        // "0x5105".
        activity.saveSetting("0x5020", "000000000000");
        activity.saveSetting("0x5105", timeString);

        // The text is updated locally without waiting for an appliance update.
        updateTimerText(hour, min, false);
    }

    @OnClick (R.id.switch_timer)
    void onTimeSwitchClicked () {
        // A CompoundButton toggles before its click listener runs, so isChecked is already the new
        // state.
        if(timerSwitch.isChecked()) {
            informationLayout.setVisibility(View.INVISIBLE);
            timerSetLayout.setVisibility(View.VISIBLE);
        }
        else {
            // Switching off while the editor is open acts as cancel. Otherwise the timer is
            // cleared on the appliance by writing "0000".
            if(timerSetLayout.getVisibility() == View.VISIBLE) {
                onTimeSettingCanceled();
            }
            else {
                if(Build.VERSION.SDK_INT >= 23) {
                    timePicker.setHour(0);
                    timePicker.setMinute(0);
                }
                else {
                    timePicker.setCurrentHour(0);
                    timePicker.setCurrentMinute(0);
                }

                activity.saveSetting("0x5020", "000000000000");
                activity.saveSetting("0x5105", "0000");

                updateTimerText(0, 0, false);

                timerTextView.setText("");
                timerTextView.setVisibility(View.GONE);
                timerSetLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    @OnTouch (R.id.switch_lock)
    boolean onControlLockTouchEvent (MotionEvent event) {

        boolean ret = false;
        // Only ACTION_UP is consumed. Returning true keeps the switch from toggling itself, so its
        // state changes only through the dialogs; down and move events still reach the switch.
        if(event.getAction() == MotionEvent.ACTION_UP) {
            ret = true;

            // Checked means locked: only a warning is shown and nothing is written.
            if(controlLockSwitch.isChecked()) {
                showLockWarning();
            }
            else {
                showLockConfirmation();
            }
        }
        return ret;
    }

    private void refreshDisplay(String jid) {

        DebugLog.log(logTag, "[METHOD] > refresh(" + jid + ")");

        String sensorValueDash = getString(R.string.dash);
        String sensorValueOff = getString(R.string.off).toUpperCase();
        String sensorValueOn = getString(R.string.on).toUpperCase();

        String sensorValue;
        boolean controlLock;
        // Burner state and lock are read for the selected appliance, not the updated one
        HeaterStatus status = HeaterStatus.parseSensor(this.jid);
        if(status != null) {

            // Levels 1 and 5 show ON, and levels 2 and 3 show OFF. Any other level shows the dash.
            switch(status.level) {

                case 1:
                case 5:
                    sensorValue = sensorValueOn;
                    break;

                case 2:
                case 3:
                    sensorValue = sensorValueOff;
                    break;

                default:
                    sensorValue = sensorValueDash;
                    break;
            }

            controlLock = status.locked;
        }
        else {
            // A missing status counts as ON and unlocked, so it falls through to the StatusList
            // check below.
            controlLock = false;
            sensorValue = sensorValueOn;
        }

        // When the state reads ON, the StatusList prefix may turn it into OFF or dash. The lock is
        // cleared on every branch here, so a lock shows only when the level is not 1 or 5.
        if(sensorValue.equals(sensorValueOn)) {
            StatusList list = StatusList.parseSensor(this.jid);
            if(list.prefix.equalsIgnoreCase(sensorValueOff)) {
                sensorValue = sensorValueOff;
                controlLock = false;
            }
            else if(list.prefix.equalsIgnoreCase(sensorValueDash)) {
                sensorValue = sensorValueDash;
                controlLock = false;
            }
            else {
                controlLock = false;
            }
        }

        // controlLock can be true only when status was non-null, so status.level below is always
        // readable.
        if(controlLock) {

            burnerStatusView.setText(R.string.off);
            lockImageView.setVisibility(View.VISIBLE);
            controlLockSwitch.setChecked(true);

            // Level 3 makes the text and the lock icon blink together. Other locked levels show
            // them steady.
            if(status.level == 3) {

                Animation blink = AnimationUtils.loadAnimation(getActivity(), R.anim.flashing_led_500);
                burnerStatusView.startAnimation(blink);
                lockImageView.startAnimation(blink);
            }
            else {

                burnerStatusView.clearAnimation();
                lockImageView.clearAnimation();
            }
        }
        else {

            burnerStatusView.setText(sensorValue);
            burnerStatusView.clearAnimation();

            lockImageView.clearAnimation();
            lockImageView.setVisibility(View.INVISIBLE);
            controlLockSwitch.setChecked(false);
        }

        // The timer is also read for the selected appliance, as the burner state above is.
        StatusCode timer = StatusCode.parseSensor(this.jid);
        // For example, 75 minutes gives 1 hour and 15 minutes.
        if(timer.value > 0) {
            int hours = timer.value / 60;
            int minutes = timer.value % 60;

            updateTimerText(hours, minutes, false);

            timerSwitch.setChecked(true);
        }
        else{
            // With no time left but the alarm flag set, the timer shows 0:00 in the hour format
            // and the switch stays on.
            StatusFlags flags = StatusFlags.parseSensor(this.jid);
            if(flags != null && flags.hasAlarm) {
                updateTimerText(0, 0, flags.hasAlarm);
                timerSwitch.setChecked(true);
            }
            else {
                timerTextView.setText("");
                timerTextView.setVisibility(View.GONE);
                timerSwitch.setChecked(false);
            }
        }

        DebugLog.log(logTag, "[METHOD] < refresh(" + jid + ")");
    }

    @Override
    public void onResult(String jid, String erd, String value) {

        // The erd and value are only logged. The refresh reads everything from the status parsers
        // again.
        DebugLog.log(logTag, "[METHOD] > onErdUpdated(" + jid + ", " + erd + ", " + value + ")");

        refreshDisplay(jid);
    }

    public void showLockConfirmation() {

        // "Yes" writes "01" to "0x5901" and checks the switch. "No" unchecks it and writes
        // nothing.
        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(),
                getString(R.string.gas_cooktop_lock_confirm_title),
                getString(R.string.gas_cooktop_lock_confirm_message),
                getString(R.string.yes),
                getString(R.string.no),
                new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {

                        activity.saveSetting("0x5901", "01");
                        controlLockSwitch.setChecked(true);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {

                        controlLockSwitch.setChecked(false);
                    }
                });

        confirmDialog.show();
    }

    public void showLockWarning() {

        // Any button re-checks the switch and leaves the stored lock setting unchanged.
        MessageDialog messageDialog = new MessageDialog(getActivity(),
                getString(R.string.gas_cooktop_lock_warning_title),
                getString(R.string.gas_cooktop_lock_warning_message),
                getString(R.string.ok),
                new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onAny(MaterialDialog dialog) {

                        controlLockSwitch.setChecked(true);
                    }
                });

        messageDialog.show();
    }
}
