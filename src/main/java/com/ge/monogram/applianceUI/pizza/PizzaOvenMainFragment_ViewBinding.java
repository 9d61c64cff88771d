/*
 * Connects PizzaOvenMainFragment to its inflated layout and disconnects it again. The constructor
 * looks up each required view by id under the given root and stores it in the fragment's matching
 * field. Four of those views also get click listeners that call fragment methods. Those four views
 * are kept here as well, so that unbind can remove the listeners. unbind clears every field it set
 * and must be called at most once per binding.
 */
package com.ge.monogram.applianceUI.pizza;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.monogram.R;
import com.ge.monogram.viewUtility.SpinningCircleView;

public class PizzaOvenMainFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields this binding fills; set to null by unbind, which is how a second unbind
   * call is detected.
   */
  private PizzaOvenMainFragment target;

  /**
   * Kept only to remove the click listener in unbind; views without listeners are not kept here.
   */
  private View viewCircleSectionDisplayText;

  private View viewCircleSectionOn;

  private View viewButtonPizzaOvenToggle;

  private View viewButtonDomeToggle;

  /**
   * Lookups run in order, and the first one missing from the layout throws IllegalStateException
   * naming the field, so the fragment receives either all its views or none past that point. Views
   * with listeners are fetched untyped first, then cast with castView, which throws if the view is
   * not the declared widget type.
   */
  public PizzaOvenMainFragment_ViewBinding(final PizzaOvenMainFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.circle_section_display_text, "field 'circleSectionDisplayText' and method 'onClickCircleOffSectionDisplay'");
    target.circleSectionDisplayText = Utils.castView(view, R.id.circle_section_display_text, "field 'circleSectionDisplayText'", TextView.class);
    viewCircleSectionDisplayText = view;
    // The debouncing listener drops repeat taps that arrive before the previous click has been
    // released on the main thread, so a double tap runs onClickCircleOffSectionDisplay once. The
    // anonymous class captures the fragment, which is why unbind removes it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCircleOffSectionDisplay();
      }
    });
    // The on-state circle section is a LinearLayout rather than a TextView, but it is clickable in
    // the same way and routes to onClickCircleWorkingSectionDisplay.
    view = Utils.findRequiredView(source, R.id.circle_section_on, "field 'circleSectionOn' and method 'onClickCircleWorkingSectionDisplay'");
    target.circleSectionOn = Utils.castView(view, R.id.circle_section_on, "field 'circleSectionOn'", LinearLayout.class);
    viewCircleSectionOn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCircleWorkingSectionDisplay();
      }
    });
    // Views bound with findRequiredViewAsType are fetched and cast in one call and get no
    // listener, so they are absent from unbind's listener cleanup.
    target.circleProgress = Utils.findRequiredViewAsType(source, R.id.circle_progress, "field 'circleProgress'", SpinningCircleView.class);
    target.pizzaOvenButtonArea = Utils.findRequiredViewAsType(source, R.id.pizza_oven_button_area, "field 'pizzaOvenButtonArea'", RelativeLayout.class);
    // The two toggle buttons are handled exactly like the circle sections: the field is set, the
    // view is kept, and a debounced click calls the fragment.
    view = Utils.findRequiredView(source, R.id.button_pizza_oven_toggle, "field 'buttonPizzaOvenToggle' and method 'onClickOvenToggleButton'");
    target.buttonPizzaOvenToggle = Utils.castView(view, R.id.button_pizza_oven_toggle, "field 'buttonPizzaOvenToggle'", Button.class);
    viewButtonPizzaOvenToggle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickOvenToggleButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_dome_toggle, "field 'buttonDomeToggle' and method 'onClickDomeToggleButton'");
    target.buttonDomeToggle = Utils.castView(view, R.id.button_dome_toggle, "field 'buttonDomeToggle'", Button.class);
    viewButtonDomeToggle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickDomeToggleButton();
      }
    });
    // The rest of the lookups only fill display fields for the preheating dome and stone readouts
    // and the cooking readouts; the fragment updates these, and the binding attaches no behaviour
    // to them.
    target.circleMenuSelection = Utils.findRequiredViewAsType(source, R.id.circle_menu_selection, "field 'circleMenuSelection'", TextView.class);
    target.circleMenuPreheating = Utils.findRequiredViewAsType(source, R.id.circle_menu_preheating, "field 'circleMenuPreheating'", TextView.class);
    target.domePreheatingArea = Utils.findRequiredViewAsType(source, R.id.dome_preheating_area, "field 'domePreheatingArea'", RelativeLayout.class);
    target.stonePreheatingArea = Utils.findRequiredViewAsType(source, R.id.stone_preheating_area, "field 'stonePreheatingArea'", RelativeLayout.class);
    target.preheatingDomeOff = Utils.findRequiredViewAsType(source, R.id.preheating_dome_off, "field 'preheatingDomeOff'", TextView.class);
    target.preheatingStoneOff = Utils.findRequiredViewAsType(source, R.id.preheating_stone_off, "field 'preheatingStoneOff'", TextView.class);
    target.preheatingStoneTempArea = Utils.findRequiredViewAsType(source, R.id.preheating_stone_temp_area, "field 'preheatingStoneTempArea'", LinearLayout.class);
    target.preheatingStoneTempUnitArea = Utils.findRequiredViewAsType(source, R.id.preheating_stone_temp_unit_area, "field 'preheatingStoneTempUnitArea'", LinearLayout.class);
    target.preheatingDomeTempArea = Utils.findRequiredViewAsType(source, R.id.preheating_dome_temp_area, "field 'preheatingDomeTempArea'", LinearLayout.class);
    target.preheatingDomeTempUnitArea = Utils.findRequiredViewAsType(source, R.id.preheating_dome_temp_unit_area, "field 'preheatingDomeTempUnitArea'", LinearLayout.class);
    target.preheatingDomeActualTemp = Utils.findRequiredViewAsType(source, R.id.preheating_dome_actual_temp, "field 'preheatingDomeActualTemp'", TextView.class);
    target.preheatingDomeSetTemp = Utils.findRequiredViewAsType(source, R.id.preheating_dome_set_temp, "field 'preheatingDomeSetTemp'", TextView.class);
    target.preheatingDomeActualTempUnit = Utils.findRequiredViewAsType(source, R.id.preheating_dome_actual_temp_unit, "field 'preheatingDomeActualTempUnit'", TextView.class);
    target.preheatingDomeSetTempUnit = Utils.findRequiredViewAsType(source, R.id.preheating_dome_set_temp_unit, "field 'preheatingDomeSetTempUnit'", TextView.class);
    target.preheatingStoneActualTemp = Utils.findRequiredViewAsType(source, R.id.preheating_stone_actual_temp, "field 'preheatingStoneActualTemp'", TextView.class);
    target.preheatingStoneSetTemp = Utils.findRequiredViewAsType(source, R.id.preheating_stone_set_temp, "field 'preheatingStoneSetTemp'", TextView.class);
    target.preheatingStoneActualTempUnit = Utils.findRequiredViewAsType(source, R.id.preheating_stone_actual_temp_unit, "field 'preheatingStoneActualTempUnit'", TextView.class);
    target.preheatingStoneSetTempUnit = Utils.findRequiredViewAsType(source, R.id.preheating_stone_set_temp_unit, "field 'preheatingStoneSetTempUnit'", TextView.class);
    target.cookingIndicateArea = Utils.findRequiredViewAsType(source, R.id.cooking_indicate_area, "field 'cookingIndicateArea'", RelativeLayout.class);
    target.cookingTemperatureArea = Utils.findRequiredViewAsType(source, R.id.cooking_temperature_area, "field 'cookingTemperatureArea'", RelativeLayout.class);
    target.cookingTempArea = Utils.findRequiredViewAsType(source, R.id.cooking_temp_area, "field 'cookingTempArea'", LinearLayout.class);
    target.cookingTempUnitArea = Utils.findRequiredViewAsType(source, R.id.cooking_temp_unit_area, "field 'cookingTempUnitArea'", LinearLayout.class);
    target.cookingDomeTemperature = Utils.findRequiredViewAsType(source, R.id.cooking_dome_temperature, "field 'cookingDomeTemperature'", TextView.class);
    target.cookingStoneTemperature = Utils.findRequiredViewAsType(source, R.id.cooking_stone_temperature, "field 'cookingStoneTemperature'", TextView.class);
    target.cookingDomeTemperatureUnit = Utils.findRequiredViewAsType(source, R.id.cooking_dome_temperature_unit, "field 'cookingDomeTemperatureUnit'", TextView.class);
    // The field name and the layout id differ in prefix here, so renaming either one needs the
    // other side checked by hand.
    target.cookingStoneTemperatureUnit = Utils.findRequiredViewAsType(source, R.id.circle_stone_cooking_temperature_unit, "field 'cookingStoneTemperatureUnit'", TextView.class);
    target.cookingTimeRemaining = Utils.findRequiredViewAsType(source, R.id.cooking_time_remaining, "field 'cookingTimeRemaining'", TextView.class);
    target.cookingText = Utils.findRequiredViewAsType(source, R.id.cooking_text, "field 'cookingText'", TextView.class);
    target.cookingDomeText = Utils.findRequiredViewAsType(source, R.id.cooking_dome_text, "field 'cookingDomeText'", TextView.class);
  }

  /**
   * Detaches the fragment from its views. A second call throws IllegalStateException because
   * target is already null.
   */
  @Override
  public void unbind() {
    PizzaOvenMainFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before anything else, so that a call which fails partway cannot be
    // repeated silently.
    this.target = null;

    // Nulls every field the constructor set, so the fragment holds no references to the destroyed
    // view hierarchy.
    target.circleSectionDisplayText = null;
    target.circleSectionOn = null;
    target.circleProgress = null;
    target.pizzaOvenButtonArea = null;
    target.buttonPizzaOvenToggle = null;
    target.buttonDomeToggle = null;
    target.circleMenuSelection = null;
    target.circleMenuPreheating = null;
    target.domePreheatingArea = null;
    target.stonePreheatingArea = null;
    target.preheatingDomeOff = null;
    target.preheatingStoneOff = null;
    target.preheatingStoneTempArea = null;
    target.preheatingStoneTempUnitArea = null;
    target.preheatingDomeTempArea = null;
    target.preheatingDomeTempUnitArea = null;
    target.preheatingDomeActualTemp = null;
    target.preheatingDomeSetTemp = null;
    target.preheatingDomeActualTempUnit = null;
    target.preheatingDomeSetTempUnit = null;
    target.preheatingStoneActualTemp = null;
    target.preheatingStoneSetTemp = null;
    target.preheatingStoneActualTempUnit = null;
    target.preheatingStoneSetTempUnit = null;
    target.cookingIndicateArea = null;
    target.cookingTemperatureArea = null;
    target.cookingTempArea = null;
    target.cookingTempUnitArea = null;
    target.cookingDomeTemperature = null;
    target.cookingStoneTemperature = null;
    target.cookingDomeTemperatureUnit = null;
    target.cookingStoneTemperatureUnit = null;
    target.cookingTimeRemaining = null;
    target.cookingText = null;
    target.cookingDomeText = null;

    // Removing each listener breaks the view-to-fragment reference held by the anonymous listener,
    // then the kept view reference is dropped.
    viewCircleSectionDisplayText.setOnClickListener(null);
    viewCircleSectionDisplayText = null;
    viewCircleSectionOn.setOnClickListener(null);
    viewCircleSectionOn = null;
    viewButtonPizzaOvenToggle.setOnClickListener(null);
    viewButtonPizzaOvenToggle = null;
    viewButtonDomeToggle.setOnClickListener(null);
    viewButtonDomeToggle = null;
  }
}
