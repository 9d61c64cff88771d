/*
 * Shows the pizza oven offline screen by inflating the troubleshooting layout. onAttach keeps a
 * typed reference to the host when it is a PizzaOvenMainActivity. onCreate titles that host
 * OFFLINE, and onResume uses the stored reference to hide navigation each time the fragment
 * returns to the foreground.
 */
package com.ge.monogram.applianceUI.pizza;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.ge.monogram.R;
import com.ge.monogram.base2.TrackedFragment;

public class PizzaOvenOfflineFragment extends TrackedFragment {
    PizzaOvenMainActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle("OFFLINE");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PizzaOvenMainActivity) {
            this.activity = (PizzaOvenMainActivity) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This relies on onAttach having stored a PizzaOvenMainActivity host; any other host
        // leaves activity null here.
        activity.hideNavigation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached to the container, because the fragment manager adds it later.
        View rootView = inflater.inflate(R.layout.fragment_pizza_oven_troubleshooting, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }
}
