/*
 * Connects NighttimeSnackFragment's bound fields and handlers to the views in its layout. The
 * switch is looked up once and serves both as the nightTimeSwitch field and as the source of
 * checked-change events passed to onClickNightTimeSwitch. The other views are stored as fields,
 * and save-button clicks reach onClickSave through a debouncing listener. unbind() clears the
 * fields and both listeners and throws if called a second time.
 */
package com.ge.monogram.applianceUI.fridge;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.monogram.R;
import com.ge.monogram.viewUtility.StyledNumberPicker;

public class NighttimeSnackFragment_ViewBinding implements Unbinder {
  private NighttimeSnackFragment target;

  /**
   * Kept so unbind() can clear the checked-change listener; viewSaveButton is kept for its click
   * listener.
   */
  private View viewNightTimeSwitch;

  private View viewSaveButton;

  public NighttimeSnackFragment_ViewBinding(final NighttimeSnackFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.nightTimeSwitch, "field 'nightTimeSwitch' and method 'onClickNightTimeSwitch'");
    // castView throws if the view found under nightTimeSwitch is not a Switch.
    target.nightTimeSwitch = Utils.castView(view, R.id.nightTimeSwitch, "field 'nightTimeSwitch'", Switch.class);
    viewNightTimeSwitch = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      // A checked-change listener, unlike a click listener, also fires when the fragment calls
      // setChecked, so loaded schedules reach the handler.
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onClickNightTimeSwitch(buttonView, isChecked);
      }
    });
    target.layoutNightTimeSchedule = Utils.findRequiredViewAsType(source, R.id.layoutNightTimeSchedule, "field 'layoutNightTimeSchedule'", LinearLayout.class);
    target.layoutTimeZone = Utils.findRequiredViewAsType(source, R.id.layoutTimeZone, "field 'layoutTimeZone'", LinearLayout.class);
    target.pickerTimezone = Utils.findRequiredViewAsType(source, R.id.pickerTimezone, "field 'pickerTimezone'", StyledNumberPicker.class);
    target.pickerNighttimeStart = Utils.findRequiredViewAsType(source, R.id.pickerNighttimeStart, "field 'pickerNighttimeStart'", NumberPicker.class);
    target.pickerNighttimeEnd = Utils.findRequiredViewAsType(source, R.id.pickerNighttimeEnd, "field 'pickerNighttimeEnd'", NumberPicker.class);
    view = Utils.findRequiredView(source, R.id.saveButton, "method 'onClickSave'");
    viewSaveButton = view;
    // The debouncing listener drops a second tap that arrives before the first is handled, so a
    // double tap on save runs onClickSave once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickSave();
      }
    });
  }

  @Override
  public void unbind() {
    NighttimeSnackFragment target = this.target;
    // A second unbind() finds target already null and throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nightTimeSwitch = null;
    target.layoutNightTimeSchedule = null;
    target.layoutTimeZone = null;
    target.pickerTimezone = null;
    target.pickerNighttimeStart = null;
    // Listeners are removed after the fields are cleared so the views stop calling into the
    // fragment.
    target.pickerNighttimeEnd = null;

    ((CompoundButton) viewNightTimeSwitch).setOnCheckedChangeListener(null);
    viewNightTimeSwitch = null;
    viewSaveButton.setOnClickListener(null);
    viewSaveButton = null;
  }
}
