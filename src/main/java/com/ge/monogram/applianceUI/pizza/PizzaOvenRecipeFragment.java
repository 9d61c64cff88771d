/*
 * Recipe screen fragment that only sets the host activity's title to RECIPE in onCreate. Its
 * onResume adds nothing beyond the superclass call.
 */
package com.ge.monogram.applianceUI.pizza;

import android.os.Bundle;

import com.ge.monogram.base2.TrackedFragment;

public class PizzaOvenRecipeFragment extends TrackedFragment {
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle("RECIPE");
    }
}
