/*
 * Connects the fragment to its inflated layout: the constructor looks up each required view,
 * assigns it to the matching fragment field and attaches click listeners that call the fragment's
 * handlers. The five clickable views are also kept here so unbind() can detach their listeners.
 * unbind() also clears every fragment field the constructor set. The fragment obtains this object
 * from ButterKnife.bind in onCreateView and calls unbind() from onDestroyView, and a second
 * unbind() throws.
 */
package com.ge.monogram.applianceUI.pizza;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.monogram.R;
import com.ge.monogram.viewUtility.StyledTextView;

public class PizzaOvenModeSettingFragent_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind(), so null here marks the binding as released.
     */
    private PizzaOvenModeSettingFragent target;

    /**
     * Kept only so unbind() can remove their click listeners; the edit, icon and save views have
     * no field on the fragment.
     */
    private View layoutTemperatureSetView;
    private View layoutTimerSetView;
    private View btnReminderEditView;
    private View reminderIconView;
    private View btnSaveView;

    public PizzaOvenModeSettingFragent_ViewBinding(final PizzaOvenModeSettingFragent target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is missing from the layout, quoting the description
        // string, so a layout change fails at binding time instead of leaving a null field.
        view = Utils.findRequiredView(source, R.id.layout_temperature_set, "field 'layoutTemperatureSet' and method 'onClickLayoutTemperatureSet'");
        // castView checks that the found view is a RelativeLayout and also fails with the
        // description if it is not.
        target.layoutTemperatureSet = Utils.castView(view, R.id.layout_temperature_set, "field 'layoutTemperatureSet'", RelativeLayout.class);
        layoutTemperatureSetView = view;
        // DebouncingOnClickListener ignores further clicks until the current one has been handled,
        // so a double tap does not call the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickLayoutTemperatureSet();
            }
        });

        view = Utils.findRequiredView(source, R.id.layout_timer_set, "field 'layoutTimerSet' and method 'onClicklayoutTimerSet'");
        target.layoutTimerSet = Utils.castView(view, R.id.layout_timer_set, "field 'layoutTimerSet'", RelativeLayout.class);
        layoutTimerSetView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClicklayoutTimerSet();
            }
        });

        // Views without a click handler are found and type-checked in one call.
        target.layoutReminderSet = Utils.findRequiredViewAsType(source, R.id.layout_reminder_set, "field 'layoutReminderSet'", RelativeLayout.class);
        target.temperature_detail_dome_label = Utils.findRequiredViewAsType(source, R.id.temperature_detail_dome_label, "field 'temperature_detail_dome_label'", StyledTextView.class);
        target.temperature_detail_stone_label = Utils.findRequiredViewAsType(source, R.id.temperature_detail_stone_label, "field 'temperature_detail_stone_label'", StyledTextView.class);
        target.temperatureViewHeatArea = Utils.findRequiredViewAsType(source, R.id.temperature_view_heat_area, "field 'temperatureViewHeatArea'", LinearLayout.class);
        target.temperatureDetailHeatArea = Utils.findRequiredViewAsType(source, R.id.temperature_detail_heat_area, "field 'temperatureDetailHeatArea'", LinearLayout.class);
        target.timerDetailSetMin = Utils.findRequiredViewAsType(source, R.id.timer_detail_set_min, "field 'timerDetailSetMin'", NumberPicker.class);
        target.timerDetailSetSec = Utils.findRequiredViewAsType(source, R.id.timer_detail_set_sec, "field 'timerDetailSetSec'", NumberPicker.class);
        target.temperatureDetailStonePicker = Utils.findRequiredViewAsType(source, R.id.temperature_detail_stone_picker, "field 'temperatureDetailStonePicker'", NumberPicker.class);
        target.temperatureDetailDomePicker = Utils.findRequiredViewAsType(source, R.id.temperature_detail_dome_picker, "field 'temperatureDetailDomePicker'", NumberPicker.class);
        target.timerDetailSetArea = Utils.findRequiredViewAsType(source, R.id.timer_detail_set_area, "field 'timerDetailSetArea'", LinearLayout.class);
        target.timerViewText = Utils.findRequiredViewAsType(source, R.id.timer_view_text, "field 'timerViewText'", TextView.class);
        target.reminderView = Utils.findRequiredViewAsType(source, R.id.reminder_view, "field 'reminderView'", LinearLayout.class);
        target.reminderDetailSetArea = Utils.findRequiredViewAsType(source, R.id.reminder_detail_set_area, "field 'reminderDetailSetArea'", LinearLayout.class);
        target.temperatureDetailDomeText = Utils.findRequiredViewAsType(source, R.id.temperature_detail_dome_text, "field 'temperatureDetailDomeText'", TextView.class);
        target.temperatureDetailStoneText = Utils.findRequiredViewAsType(source, R.id.temperature_detail_stone_text, "field 'temperatureDetailStoneText'", TextView.class);
        target.temperatureDetailDomePickerUnit = Utils.findRequiredViewAsType(source, R.id.temperature_detail_dome_picker_unit, "field 'temperatureDetailDomePickerUnit'", TextView.class);
        // The stone unit text is bound from the temperature_detail_dome_stone_unit id.
        target.temperatureDetailStonePickerUnit = Utils.findRequiredViewAsType(source, R.id.temperature_detail_dome_stone_unit, "field 'temperatureDetailStonePickerUnit'", TextView.class);
        target.switchRotatePizza = Utils.findRequiredViewAsType(source, R.id.switch_rotate_pizza, "field 'switchRotatePizza'", Switch.class);
        target.switchFinalCheck = Utils.findRequiredViewAsType(source, R.id.switch_final_check, "field 'switchFinalCheck'", Switch.class);
        target.switchDone = Utils.findRequiredViewAsType(source, R.id.switch_done, "field 'switchDone'", Switch.class);
        // Views bound only for a click handler keep a reference here for unbind() and are not
        // stored on the fragment.
        view = Utils.findRequiredView(source, R.id.btn_reminder_edit, "method 'onClickReminderEditButton'");
        btnReminderEditView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickReminderEditButton();
            }
        });

        view = Utils.findRequiredView(source, R.id.reminder_icon, "method 'onClickReminderIcon'");
        reminderIconView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickReminderIcon();
            }
        });

        // The save button routes to onclick, which writes the settings to the oven.
        view = Utils.findRequiredView(source, R.id.btn_save, "method 'onclick'");
        btnSaveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onclick();
            }
        });
    }

    @Override
    public void unbind() {
        PizzaOvenModeSettingFragent target = this.target;
        // A second call throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Target is cleared first, so a repeated call fails before touching any view.
        this.target = null;

        // Nulling the fields lets the view hierarchy be released while the fragment lives on; code
        // that reads them after onDestroyView sees null.
        target.layoutTemperatureSet = null;
        target.layoutTimerSet = null;
        target.layoutReminderSet = null;
        target.temperature_detail_dome_label = null;
        target.temperature_detail_stone_label = null;
        target.temperatureViewHeatArea = null;
        target.temperatureDetailHeatArea = null;
        target.timerDetailSetMin = null;
        target.timerDetailSetSec = null;
        target.temperatureDetailStonePicker = null;
        target.temperatureDetailDomePicker = null;
        target.timerDetailSetArea = null;
        target.timerViewText = null;
        target.reminderView = null;
        target.reminderDetailSetArea = null;
        target.temperatureDetailDomeText = null;
        target.temperatureDetailStoneText = null;
        target.temperatureDetailDomePickerUnit = null;
        target.temperatureDetailStonePickerUnit = null;
        target.switchRotatePizza = null;
        target.switchFinalCheck = null;
        target.switchDone = null;

        // Removing the listeners stops the views from holding the anonymous listeners, and through
        // them the fragment.
        layoutTemperatureSetView.setOnClickListener(null);
        layoutTemperatureSetView = null;
        layoutTimerSetView.setOnClickListener(null);
        layoutTimerSetView = null;
        btnReminderEditView.setOnClickListener(null);
        btnReminderEditView = null;
        reminderIconView.setOnClickListener(null);
        reminderIconView = null;
        btnSaveView.setOnClickListener(null);
        btnSaveView = null;

    }
}
