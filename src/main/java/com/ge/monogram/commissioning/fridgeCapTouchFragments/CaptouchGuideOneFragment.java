/*
 * Shows the first guide step for the appliance returned by
 * CommissioningSelectApplianceActivity.loadSelectedAppliance. A FridgeColumn gets the
 * locate-in-door image with its guide text, and a FridgeCapTouch gets the open-access-cover image
 * with its own text. A null result or any other appliance leaves the layout's image and text as
 * inflated. Next asks the host activity, held between onAttach and onDetach, to move on, and the
 * toolbar shows the step-one title.
 */
package com.ge.monogram.commissioning.fridgeCapTouchFragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.base2.TrackedFragment;
import com.ge.monogram.commissioning.CommissioningSelectApplianceActivity;
import com.ge.monogram.commissioning.CommissioningStepView;

/**
 * First guide step: shows where to look on the selected appliance.
 */
public class CaptouchGuideOneFragment extends TrackedFragment {

    private CommissioningStepView commissioningHost;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_commissioning, container,
                false);

        TextView textView =(TextView) v.findViewById(R.id.commissioning_text_content);
        // Only set inside a matching case; it is read nowhere else, so the empty start value never
        // reaches the screen.
        String strRef = "";
        CommissioningSelectApplianceActivity.Appliance2 appliance = CommissioningSelectApplianceActivity
                .loadSelectedAppliance(getContext());
        // Switching on a null enum throws NullPointerException, so a missing selection skips the
        // switch and leaves the layout as it is.
        if (appliance != null) {
            switch (appliance) {
                case FridgeColumn:
                    // The cases of a switch share one scope, so the imageView and bMap declared
                    // here are reused, not redeclared, in the FridgeCapTouch case.
                    ImageView imageView = (ImageView) v
                            .findViewById(R.id.commissioning_rect_image);
                    Bitmap bMap = BitmapFactory.decodeResource(getResources(),R.drawable.locate_in_door);
                    imageView.setImageBitmap(bMap);
                    strRef = MonogramApplication
                            .getAppContext().getString(
                                    R.string.commissioning_column_step1_guide1_content);
                    textView.setText(strRef);
                    break;
                case FridgeCapTouch:
                    imageView = (ImageView) v
                            .findViewById(R.id.commissioning_rect_image);
                    bMap = BitmapFactory.decodeResource(getResources(),R.drawable.img_rf_open_access_cover);
                    imageView.setImageBitmap(bMap);
                    strRef = MonogramApplication
                            .getAppContext().getString(
                                    R.string.commissioning_captouch_step1_guide1_content);
                    textView.setText(strRef);
                    break;
                default:
                    break;
            }
        }
        // Applied in every case, including when no appliance text was set.
        textView.setGravity(Gravity.START);

        // next button
        Button button = (Button) v.findViewById(R.id.commissioning_button_next);
        button.setText(MonogramApplication.getAppContext().getString(
                R.string.next));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Next only moves the host to the next step.
                commissioningHost.moveToNextStep();
            }
        });
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the activity is not a CommissioningStepView the cast exception is caught and the
            // host stays null.
            this.commissioningHost = (CommissioningStepView) getActivity();
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.commissioningHost = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Same step-one title as the second guide fragment, so both guide screens count as step
        // one of three.
        commissioningHost.setToolbarTitle(getString(R.string.step1of3));
    }
}
