/*
 * Edits a nightly schedule as a pair named "NTSM-Schedule-1-ON" and "NTSM-Schedule-1-OFF", which
 * set ERD 0x101e to "01" and "00" every day of the week. onCreateView binds the views and either
 * sets up the pickers at once or shows a loading dialog until ApplianceManager reports success.
 * onResume takes a presenter from the host activity and asks it to load schedules.
 * onSchedulesLoaded then sets the switch, the hour pickers and the timezone. Save posts or removes
 * the pair through the presenter. When the presenter reports on the OFF schedule, the dialog is
 * dismissed and the screen is popped; a dismissal that throws is retried in onResume.
 */
package com.ge.monogram.applianceUI.fridge;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ge.commonframework.https.jsonstructure.schedule.ScheduleErdItemData;
import com.ge.commonframework.https.jsonstructure.schedule.ScheduleItemData;
import com.ge.commonframework.https.jsonstructure.schedule.ScheduleListData;
import com.ge.monogram.R;
import com.ge.monogram.applianceUI.ApplianceMainActivity;
import com.ge.monogram.applianceUI.ApplianceManager;
import com.ge.monogram.applianceUI.schedule.ScheduleContract;
import com.ge.monogram.base2.AnalyticsTracker;
import com.ge.monogram.base2.ScheduleConstants;
import com.ge.monogram.base2.TrackedFragment;
import com.ge.monogram.viewUtility.ProgressDialog2;
import com.ge.monogram.viewUtility.StyledNumberPicker;
import android.support.v7.app.ActionBarDrawerToggle;

public class NighttimeSnackFragment extends TrackedFragment implements ScheduleContract.ScheduleView {
  private Unbinder unbinder = null;
  private ScheduleContract.SchedulePresenter presenter;
  /**
   * Set when dismissing the dialog threw; onResume() then calls dismissLoading() again.
   */
  private boolean hasPendingError = false;
  /**
   * Keeps the last loaded data so refresh() can apply it once the pickers exist.
   */
  private ScheduleListData loadedSchedules = null;
  @BindView(R.id.nightTimeSwitch)
  Switch nightTimeSwitch;
  @BindView(R.id.layoutNightTimeSchedule)
  LinearLayout layoutNightTimeSchedule;
  @BindView(R.id.layoutTimeZone)
  LinearLayout layoutTimeZone;
  @BindView(R.id.pickerTimezone)
  StyledNumberPicker pickerTimezone;
  @BindView(R.id.pickerNighttimeStart)
  NumberPicker pickerNighttimeStart;
  @BindView(R.id.pickerNighttimeEnd)
  NumberPicker pickerNighttimeEnd;
  private ProgressDialog2 loadingDialog;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_fridge_nighttime_snack, container, false);
    unbinder = ButterKnife.bind(this, view);

    // With no appliances known yet, the timezone list may not be ready, so picker setup waits for
    // the manager's callback.
    if (ApplianceManager.getInstance().getAppliances().isEmpty()) {
      loadingDialog = new ProgressDialog2(getContext(), getString(R.string.popup_please_wait),
          getString(R.string.popup_update_schedule));
      loadingDialog.show();
      loadSchedule();
    } else {
      refresh();
    }

    return view;
  }

  private void refresh() {
    ApplianceManager.getInstance().refresh();
    setupPickers();
    setupToolbar();
    // Schedules can arrive before the pickers are set up; reapplying the saved data here stops
    // setupPickers() from leaving them at defaults.
    if (loadedSchedules != null) {
      onSchedulesLoaded(loadedSchedules);
    }
  }

  private void loadSchedule() {
    ApplianceManager.getInstance()
        .addCallback(new ApplianceManager.ApplianceCallback() {
          @Override
          public void onSuccess(String jid) {
            if (loadingDialog != null) {
              loadingDialog.dismiss();
            }
            // unbinder is null once onDestroyView() has run, so refresh() only touches views that
            // are still bound.
            if (unbinder != null) {
              refresh();
            }
          }

          @Override
          public void onError(int code) {
            // A failed dismissal is remembered and retried when onResume() next runs.
            try {
              dismissLoading();
            } catch (Exception e) {
              hasPendingError = true;
            }
          }
        });
  }

  @OnCheckedChanged(R.id.nightTimeSwitch)
  public void onClickNightTimeSwitch(CompoundButton view, boolean isOn) {
    // setSwitchChecked() also reaches this handler when the checked state changes, so a loaded
    // "off" schedule resets the pickers too.
    setControlsEnabled(isOn);

    if (!isOn) {
      resetDefaults();
    }
  }

  @OnClick(R.id.saveButton)
  public void onClickSave() {
    loadingDialog = new ProgressDialog2(getContext(), getString(R.string.popup_please_wait),
        getString(R.string.popup_update_schedule));
    loadingDialog.show();

    // Both branches record the same analytics event. Only the checked branch builds new schedules;
    // the other removes them through presenter.removeSchedules().
    if (nightTimeSwitch.isChecked()) {
      submitNightSchedule();
      sendScheduleCommand(ScheduleConstants.snackScheduleName, ScheduleConstants.createAction);
    } else {
      removeNightSchedule();
      sendScheduleCommand(ScheduleConstants.snackScheduleName, ScheduleConstants.createAction);
    }

  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
  }

  @Override
  public void onDetach() {
    // Clearing presenter lets the next onResume() call attach and reload again.
    if (presenter != null) {
      presenter.detachView();
      presenter = null;
    }
    super.onDetach();
  }

  @Override
  public void onResume() {

    if (hasPendingError) {
      dismissLoading();
    }

    // The presenter is looked up only while it is null and only if the host provides one, so
    // loading runs once per attach.
    if (presenter == null && getActivity() instanceof ScheduleContract.SchedulePresenterProvider) {
      presenter = ((ScheduleContract.SchedulePresenterProvider) getActivity()).getPresenter();
      presenter.attachView(this);
      presenter.loadSchedules();
    }

    super.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onDestroyView() {
    if (unbinder != null) {
      unbinder.unbind();
      unbinder = null;
    }
    super.onDestroyView();
  }

  @Override
  public void onSchedulesLoaded(ScheduleListData data) {
    // presenter is non-null here, because it is set in onResume() before loadSchedules() is called.
    loadedSchedules = data;
    // Whether the schedule counts as on is decided by the presenter, not by this fragment.
    boolean isScheduleOn = presenter.isScheduleOneOn(data);
    setSwitchChecked(isScheduleOn);
    setControlsEnabled(isScheduleOn);

    if (isScheduleOn) {
      applyItems(data);
      applyTimezone(data);
    }
  }

  @Override
  public void onScheduleRemoved(boolean success, String name) {
    // Only the OFF schedule's result closes the dialog, and the success flag is not read.
    if (name.equals("NTSM-Schedule-1-OFF")) {
      try {
        dismissLoading();
      } catch (Exception e) {
        hasPendingError = true;
      }
    }
  }

  @Override
  public void onSchedulePosted(boolean success, String name) {
    if (name.equals("NTSM-Schedule-1-OFF")) {
      try {
        dismissLoading();
      } catch (Exception e) {
        hasPendingError = true;
      }
    }
  }

  private void setupPickers() {
    ApplianceManager manager = ApplianceManager.getInstance();
    String[] timezones = manager.getTimezones();
    // A list of n zones gives picker values 0 to n-1, which index straight into the displayed
    // strings.
    pickerTimezone.setMaxValue(timezones.length - 1);
    pickerTimezone.setMinValue(0);
    pickerTimezone.setDisplayedValues(timezones);
    pickerTimezone.setWrapSelectorWheel(false);
    // The manager's selected index is the starting zone; applyTimezone() may change it later.
    pickerTimezone.setValue(manager.getSelectedTimezoneIndex());

    // Index i shows hour i on a 12-hour face, with index 0 shown as "12".
    String[] hours = { "12", " 1", " 2", " 3", "4", "5", "6", "7", "8", "9", "10", "11" };
    pickerNighttimeStart.setMaxValue(hours.length - 1);
    pickerNighttimeStart.setMinValue(0);
    pickerNighttimeStart.setDisplayedValues(hours);
    pickerNighttimeStart.setWrapSelectorWheel(false);

    pickerNighttimeEnd.setMaxValue(hours.length - 1);
    pickerNighttimeEnd.setMinValue(0);
    pickerNighttimeEnd.setDisplayedValues(hours);
    pickerNighttimeEnd.setWrapSelectorWheel(false);

    resetDefaults();

    setControlsEnabled(false);
    // This dialog is created but not shown; dismissLoading() later finds it non-null and pops the
    // screen.
    loadingDialog = new ProgressDialog2(getContext(), getString(R.string.popup_please_wait),
        getString(R.string.popup_update_schedule));
  }

  private void removeNightSchedule() {
    if (presenter != null) {
      presenter.removeSchedules();
    }
  }

  private void submitNightSchedule() {
    ScheduleItemData onSchedule = new ScheduleItemData();
    onSchedule.name = "NTSM-Schedule-1-ON";
    onSchedule.active = true;

    ScheduleItemData offSchedule = new ScheduleItemData();
    offSchedule.name = "NTSM-Schedule-1-OFF";
    offSchedule.active = true;

    // Both items get the same timezone and every weekday; they differ only in the ERD value and
    // the hour.
    onSchedule = configureSchedule(true, onSchedule);
    offSchedule = configureSchedule(false, offSchedule);

    presenter.updateSchedules(onSchedule, offSchedule);
  }

  private ScheduleItemData configureSchedule(boolean isOn, ScheduleItemData schedule) {
    // Each call adds one ERD entry to the item's erds list; it sets "01" for the ON item and "00"
    // for the OFF item.
    schedule.erds.add(new ScheduleErdItemData("0x101e", isOn ? "01" : "00"));

    // The displayed timezone entry holds the zone id after its first line break
    String timezone = pickerTimezone.getDisplayedValues()[pickerTimezone.getValue()];
    // With no line break, indexOf gives -1, so the +1 makes the whole string the timezone.
    int idxTimezone = timezone.indexOf('\n') + 1;
    schedule.timezone = timezone.substring(idxTimezone);

    // The start hour is picked in the evening, so it is shifted by 12 hours
    String time = String.format("%02d", isOn ? pickerNighttimeStart.getValue() + 12 : pickerNighttimeEnd.getValue());
    // Start index 11 gives 11 + 12 = 23, so "23:00"; end index 7 gives "07:00"; start index 0
    // gives "12:00".
    schedule.weeklyTime = time + ":00";

    schedule.weeklyMonday = true;
    schedule.weeklyTuesday = true;
    schedule.weeklyWednesday = true;
    schedule.weeklyThursday = true;
    schedule.weeklyFriday = true;
    schedule.weeklySaturday = true;
    schedule.weeklySunday = true;

    return schedule;
  }

  private void applyScheduleItem(String time, String name) {
    if (!isNightSchedule(name)) {
      return;
    }

    // A time that does not parse leaves the hour at 0.
    int hour = 0;
    try {
      hour = Integer.parseInt(time.split(":")[0]);
    } catch (Exception e) {

    }

    // This reverses configureSchedule(): an ON time of "23:00" sets the start picker to 23 - 12 =
    // 11, and an OFF time of "07:00" sets the end picker to 7.
    boolean on = "NTSM-Schedule-1-ON".equals(name);
    (on ? pickerNighttimeStart : pickerNighttimeEnd).setValue(hour - (on ? 12 : 0));
  }

  private void setupToolbar() {
    ApplianceMainActivity activity = (ApplianceMainActivity) getActivity();
    ActionBarDrawerToggle bar = activity.getDrawerToggle();
    bar.setDrawerIndicatorEnabled(false);
    activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    bar.setHomeAsUpIndicator(R.drawable.vector_ic_chevron_left_24dp);
  }

  private void resetDefaults() {
    // The defaults show start "11", saved as 23:00, and end "7", saved as 07:00.
    pickerNighttimeStart.setValue(pickerNighttimeStart.getMaxValue());
    pickerNighttimeEnd.setValue(7);
  }

  private void setControlsEnabled(boolean enabled) {
    pickerTimezone.setEnabled(enabled);
    pickerNighttimeEnd.setEnabled(enabled);
    pickerNighttimeStart.setEnabled(enabled);
  }

  private void setSwitchChecked(boolean checked) {
    nightTimeSwitch.setChecked(checked);
  }

  private boolean isNightSchedule(String name) {
    if ("NTSM-Schedule-1-ON".equals(name) || "NTSM-Schedule-1-OFF".equals(name)) {
      return true;
    }

    return false;
  }

  private void applyItems(ScheduleListData data) {
    // Every item is passed on, and applyScheduleItem() skips the ones not named as the night pair.
    for (ScheduleItemData item : data.items) {
      applyScheduleItem(item.weeklyTime, item.name);
    }
  }

  private void applyTimezone(ScheduleListData data) {
    if (data.items.size() > 0) {
      // Only the first item's timezone is used, whatever its name.
      pickerTimezone.setValue(indexOfTimezone(data.items.get(0).timezone));
    } else {
      pickerTimezone.setValue(ApplianceManager.getInstance().getSelectedTimezoneIndex());
    }
  }

  private int indexOfTimezone(String timezone) {
    int selection = 0;

    ApplianceManager manager = ApplianceManager.getInstance();
    String[] timezones = manager.getTimezones();

    for (int i = 0; i < timezones.length; i++) {
      // The first zone whose displayed text contains the id wins; with no match the picker falls
      // back to index 0.
      if (timezones[i].contains(timezone)) {
        selection = i;
        break;
      }
    }

    return selection;
  }

  private void dismissLoading() {
    if (loadingDialog != null) {
      loadingDialog.dismiss();
      // The screen is popped only when a dialog exists, so a null dialog leaves the fragment in
      // place.
      getFragmentManager().popBackStack();
    }
  }

  private void sendScheduleCommand(String appliance, String action) {
    // The event is sent with an empty label and a value of 0.
    AnalyticsTracker.getInstance().trackEvent(appliance, action, "", 0L);
  }
}
