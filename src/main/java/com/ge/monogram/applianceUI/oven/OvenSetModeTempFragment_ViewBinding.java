/*
 * Binds the oven mode, temperature, timer and probe screen's pickers, switch, panels and labels to
 * the target fragment's fields and routes seven clickable views to its handlers. The constructor
 * does all lookups in one pass over the source view and attaches a debouncing click listener to
 * each clickable view. It keeps each clickable view in a private field of its own, so unbind() can
 * detach the listeners after it nulls the fragment's fields. unbind() must follow the constructor
 * and may be called only once, because a second call throws IllegalStateException.
 */
package com.ge.monogram.applianceUI.oven;

import android.view.View;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.monogram.R;

public class OvenSetModeTempFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind(), which uses the null state to catch a second call.
   */
  private OvenSetModeTempFragment target;

  /**
   * Each of these seven fields holds the same view object that gets a click listener below, and
   * unbind() uses them to remove those listeners.
   */
  private View viewLayoutMode;

  private View viewLayoutTemp;

  private View viewLayoutTimer;

  private View viewLayoutProbe;

  private View viewCycleInfo;

  private View viewSave;

  private View viewMeatSuggestions;

  /**
   * Any id missing from source makes the matching lookup throw, so the layout must contain every
   * view bound here, including the two only-clickable ones.
   */
  public OvenSetModeTempFragment_ViewBinding(final OvenSetModeTempFragment target, View source) {
    this.target = target;

    View view;
    target.pickerMode = Utils.findRequiredViewAsType(source, R.id.picker_mode, "field 'pickerMode'", NumberPicker.class);
    target.pickerTemp = Utils.findRequiredViewAsType(source, R.id.picker_temp, "field 'pickerTemp'", NumberPicker.class);
    target.pickerHour = Utils.findRequiredViewAsType(source, R.id.picker_hour, "field 'pickerHour'", NumberPicker.class);
    target.pickerMin = Utils.findRequiredViewAsType(source, R.id.picker_min, "field 'pickerMin'", NumberPicker.class);
    target.pickerProbeTemp = Utils.findRequiredViewAsType(source, R.id.picker_probe_temp, "field 'pickerProbeTemp'", NumberPicker.class);
    target.switchTimerOn = Utils.findRequiredViewAsType(source, R.id.switch_timer_on, "field 'switchTimerOn'", Switch.class);
    // These panels are bound as plain Views with no type check, so the fragment can only show,
    // hide or lay them out, not use widget-specific calls.
    target.layoutTimerDetail = Utils.findRequiredView(source, R.id.layout_timer_detail, "field 'layoutTimerDetail'");
    target.layoutTempDetail = Utils.findRequiredView(source, R.id.layout_temp_detail, "field 'layoutTempDetail'");
    target.layoutModeDetail = Utils.findRequiredView(source, R.id.layout_mode_detail, "field 'layoutModeDetail'");
    target.layoutProbeDetail = Utils.findRequiredView(source, R.id.layout_probe_detail, "field 'layoutProbeDetail'");
    target.layoutExplanation = Utils.findRequiredView(source, R.id.layout_explanation, "field 'layoutExplanation'");
    // One lookup fills both the fragment's layoutMode field and this class's own listener field,
    // so both point at the same view.
    view = Utils.findRequiredView(source, R.id.layout_mode, "field 'layoutMode' and method 'onClickLayoutMode'");
    target.layoutMode = view;
    viewLayoutMode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickLayoutMode();
      }
    });
    // The handler name onclickLayoutTemp, with a lowercase c, must match the fragment's method
    // exactly, because the call below is direct.
    view = Utils.findRequiredView(source, R.id.layout_temp, "field 'layoutTemp' and method 'onclickLayoutTemp'");
    target.layoutTemp = view;
    viewLayoutTemp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onclickLayoutTemp();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_timer, "field 'layoutTimer' and method 'onClickLayoutTimer'");
    target.layoutTimer = view;
    viewLayoutTimer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickLayoutTimer();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_probe, "field 'layoutProbe' and method 'onClickLayoutProbe'");
    target.layoutProbe = view;
    viewLayoutProbe = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickLayoutProbe();
      }
    });
    // These labels show each section's chosen value next to its row; the fragment writes to them,
    // and no binding code here does.
    target.radioGroupTimerEnd = Utils.findRequiredViewAsType(source, R.id.group_timer_end, "field 'radioGroupTimerEnd'", RadioGroup.class);
    target.textSelectedMode = Utils.findRequiredViewAsType(source, R.id.text_mode_detail, "field 'textSelectedMode'", TextView.class);
    target.textSelectedTemp = Utils.findRequiredViewAsType(source, R.id.text_temp_detail, "field 'textSelectedTemp'", TextView.class);
    target.textSelectedTime = Utils.findRequiredViewAsType(source, R.id.text_timer_detail, "field 'textSelectedTime'", TextView.class);
    target.textSelectedProbe = Utils.findRequiredViewAsType(source, R.id.text_probe_detail, "field 'textSelectedProbe'", TextView.class);
    // btnCycleInfo is stored as a plain View, so any clickable layout type can serve for it, not
    // only a Button.
    view = Utils.findRequiredView(source, R.id.btn_cycle_info, "field 'btnCycleInfo' and method 'onClickCycleInfo'");
    target.btnCycleInfo = view;
    viewCycleInfo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCycleInfo();
      }
    });
    target.dividerModeTemp = Utils.findRequiredView(source, R.id.divider_mode_temp, "field 'dividerModeTemp'");
    // The two radio options are bound as plain Views, unlike radioGroupTimerEnd, so only the group
    // is typed as RadioGroup.
    target.radioTurnOff = Utils.findRequiredView(source, R.id.radio_turn_off, "field 'radioTurnOff'");
    target.radioStayOn = Utils.findRequiredView(source, R.id.radio_stay_on, "field 'radioStayOn'");
    target.layoutBottom = Utils.findRequiredView(source, R.id.layout_bottom, "field 'layoutBottom'");
    target.textExplanation = Utils.findRequiredViewAsType(source, R.id.text_explanation, "field 'textExplanation'", TextView.class);
    target.textTempUnit = Utils.findRequiredViewAsType(source, R.id.text_temp_unit, "field 'textTempUnit'", TextView.class);
    target.textProbeTempUnit = Utils.findRequiredViewAsType(source, R.id.text_probe_temp_unit, "field 'textProbeTempUnit'", TextView.class);
    // Save and meat suggestions bind only a click handler, so the fragment gets no field for them
    // and only viewSave and viewMeatSuggestions keep these views.
    view = Utils.findRequiredView(source, R.id.btn_save, "method 'onClickSaveButtonRoot'");
    viewSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSaveButtonRoot();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_meat_suggestions, "method 'onClickMeatSuggestions'");
    viewMeatSuggestions = view;
    // Like the others, this listener ignores a repeat tap that comes before the previous click has
    // been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickMeatSuggestions();
      }
    });
  }

  @Override
  public void unbind() {
    OvenSetModeTempFragment target = this.target;
    // A second unbind() throws here, before anything is cleared, so the fields are never nulled
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields lets these views be freed while the fragment instance lives
    // on, and it means the fragment must not touch them after unbind().
    target.pickerMode = null;
    target.pickerTemp = null;
    target.pickerHour = null;
    target.pickerMin = null;
    target.pickerProbeTemp = null;
    target.switchTimerOn = null;
    target.layoutTimerDetail = null;
    target.layoutTempDetail = null;
    target.layoutModeDetail = null;
    target.layoutProbeDetail = null;
    target.layoutExplanation = null;
    target.layoutMode = null;
    target.layoutTemp = null;
    target.layoutTimer = null;
    target.layoutProbe = null;
    target.radioGroupTimerEnd = null;
    target.textSelectedMode = null;
    target.textSelectedTemp = null;
    target.textSelectedTime = null;
    target.textSelectedProbe = null;
    target.btnCycleInfo = null;
    target.dividerModeTemp = null;
    target.radioTurnOff = null;
    target.radioStayOn = null;
    target.layoutBottom = null;
    target.textExplanation = null;
    target.textTempUnit = null;
    target.textProbeTempUnit = null;

    // The listeners are removed after the field clearing because they go through the private
    // copies, which the step above leaves untouched.
    viewLayoutMode.setOnClickListener(null);
    viewLayoutMode = null;
    viewLayoutTemp.setOnClickListener(null);
    viewLayoutTemp = null;
    viewLayoutTimer.setOnClickListener(null);
    viewLayoutTimer = null;
    viewLayoutProbe.setOnClickListener(null);
    viewLayoutProbe = null;
    viewCycleInfo.setOnClickListener(null);
    viewCycleInfo = null;
    viewSave.setOnClickListener(null);
    viewSave = null;
    viewMeatSuggestions.setOnClickListener(null);
    viewMeatSuggestions = null;
  }
}
