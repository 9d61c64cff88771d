/*
 * Shows a wheel of five pizza modes and opens the mode-setting screen for the chosen one. Views
 * are bound in onCreateView, and the picker is then filled with upper-cased names from string
 * resources. Turning the wheel stores the index in selectedMode. The select button passes that
 * index as an argument to PizzaOvenModeSettingFragent, replacing the content frame with it and
 * putting the change on the back stack.
 */
package com.ge.monogram.applianceUI.pizza;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ge.monogram.R;
import com.ge.monogram.base2.TrackedFragment;

public class PizzaOvenModeSelectFragment extends TrackedFragment {

    /**
     * Set in onAttach only when the host is PizzaOvenMainActivity; onResume uses it to show back
     * navigation.
     */
    private PizzaOvenMainActivity activity;
    private Unbinder unbinder = null;

    @BindView(R.id.pizza_oven_mode_select_picker)
    NumberPicker pizzaOvenModeSelectPicker;

    /**
     * Index into the mode names built in setupModePicker, 0 to 4. Being a field, it outlives view
     * recreation, so returning via Back redraws the wheel at the last choice.
     */
    private int selectedMode = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Binding must come before setupModePicker, which uses the bound picker field.
        View view = inflater.inflate(R.layout.fragment_pizzaoven_mode_select, container, false);
        unbinder = ButterKnife.bind(this, view);

        setupModePicker();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle("MODE SELECT");
        activity.showBackNavigation();
    }

    @Override
    public void onDestroyView() {
        // unbind clears the bound fields, and the null check covers a view that was never created.
        if (unbinder != null) {
            unbinder.unbind();
        }

        super.onDestroyView();
    }

    @OnClick(R.id.button_pizza_oven_select)
    public void onClickPizzaOvenSelect()
    {
        // Example: with the wheel on the fourth name, selectedMode is 3, so the argument stored
        // under the pizza_oven_menu string key is 3.
        PizzaOvenModeSettingFragent pizzaOvenModeSettingFragent = new PizzaOvenModeSettingFragent();
        Bundle args = new Bundle(1);
        args.putInt(getString(R.string.pizza_oven_menu), selectedMode);
        pizzaOvenModeSettingFragent.setArguments(args);

        // addToBackStack lets Back bring this selector back with its previous choice.
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, pizzaOvenModeSettingFragent)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // get the reference to the activity
        if (context instanceof PizzaOvenMainActivity) {
            activity = (PizzaOvenMainActivity)context;
        }
    }

    private void setupModePicker()
    {
        // Array order defines the index meaning: 0 New York, 1 Neapolitan, 2 Flatbread, 3 Detroit
        // style, 4 custom. The setting screen receives only the index.
        String modeName0 = getString(R.string.pizza_oven_menu_new_york).toUpperCase();
        String modeName1 = getString(R.string.pizza_oven_menu_Neapolitan).toUpperCase();
        String modeName2 = getString(R.string.pizza_oven_menu_Flatbread).toUpperCase();
        String modeName3 = getString(R.string.pizza_oven_menu_detroit_style).toUpperCase();
        String modeName4 = getString(R.string.pizza_oven_menu_custom).toUpperCase();
        final String[] modeNames = new String[] { modeName0, modeName1, modeName2, modeName3, modeName4 };

        // The range 0 to length-1 must match the array length, because NumberPicker rejects
        // displayed values shorter than its range.
        pizzaOvenModeSelectPicker.setMaxValue(modeNames.length - 1);
        pizzaOvenModeSelectPicker.setMinValue(0);
        pizzaOvenModeSelectPicker.setValue(selectedMode);
        pizzaOvenModeSelectPicker.setDisplayedValues(modeNames);
        // With wrapping turned off, the wheel stops at the first and last modes instead of
        // cycling.
        pizzaOvenModeSelectPicker.setWrapSelectorWheel(false);

        pizzaOvenModeSelectPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Only the index is stored here; nothing is sent until the select button is
                // pressed.
                selectedMode = newVal;
            }
        });
    }
}
