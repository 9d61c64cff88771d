/*
 * Binds the mode picker field and routes debounced clicks on the select button to
 * onClickPizzaOvenSelect.
 */
package com.ge.monogram.applianceUI.pizza;

import android.view.View;
import android.widget.NumberPicker;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.monogram.R;

public class PizzaOvenModeSelectFragment_ViewBinding implements Unbinder {
  private PizzaOvenModeSelectFragment target;

  private View viewButtonPizzaOvenSelect;

  public PizzaOvenModeSelectFragment_ViewBinding(final PizzaOvenModeSelectFragment target,
      View source) {
    this.target = target;

    View view;
    target.pizzaOvenModeSelectPicker = Utils.findRequiredViewAsType(source, R.id.pizza_oven_mode_select_picker, "field 'pizzaOvenModeSelectPicker'", NumberPicker.class);
    // The button has no field in the fragment, so it is kept here only so unbind can remove its
    // listener.
    view = Utils.findRequiredView(source, R.id.button_pizza_oven_select, "method 'onClickPizzaOvenSelect'");
    viewButtonPizzaOvenSelect = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickPizzaOvenSelect();
      }
    });
  }

  @Override
  public void unbind() {
    PizzaOvenModeSelectFragment target = this.target;
    // A second unbind throws, because target was set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pizzaOvenModeSelectPicker = null;

    // Removing the listener drops the button's reference to the fragment that the anonymous class
    // captured.
    viewButtonPizzaOvenSelect.setOnClickListener(null);
    viewButtonPizzaOvenSelect = null;
  }
}
