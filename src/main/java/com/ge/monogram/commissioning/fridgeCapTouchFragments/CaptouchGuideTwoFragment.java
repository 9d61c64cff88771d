/*
 * Shows the second guide step, choosing only the picture by the appliance from
 * CommissioningSelectApplianceActivity.loadSelectedAppliance: a password-location image for
 * FridgeColumn and a connected-label image for FridgeCapTouch. The text is the same captouch
 * guide-two string whatever the appliance, even when none is loaded. Next asks the host activity,
 * set in onAttach and cleared in onDetach, to advance, and onViewCreated sets the step-one title.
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
 * Second guide step: shows the label image for the selected appliance.
 */
public class CaptouchGuideTwoFragment extends TrackedFragment {

    private CommissioningStepView commissioningHost;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_commissioning, container,
                false);

        CommissioningSelectApplianceActivity.Appliance2 appliance = CommissioningSelectApplianceActivity
                .loadSelectedAppliance(getContext());
        // A null selection skips the switch, since switching on a null enum throws
        // NullPointerException; the image then stays as inflated.
        if (appliance != null) {
            switch (appliance) {
                case FridgeColumn:
                    ImageView imageView = (ImageView) v
                            .findViewById(R.id.commissioning_rect_image);
                    Bitmap bMap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.locate_password);
                    imageView.setImageBitmap(bMap);
                    break;
                case FridgeCapTouch:
                    imageView = (ImageView) v
                            .findViewById(R.id.commissioning_rect_image);
                    bMap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.img_rf_commisionning_img_connected_label);
                    imageView.setImageBitmap(bMap);
                // The FridgeCapTouch case has no break and continues into default, which only
                // breaks, so the outcome is the same as if it ended here.
                default:
                    break;
            }
        }

        TextView textView = (TextView) v.findViewById(R.id.commissioning_text_content);
        // Read from the application context, so it does not depend on this fragment's own context.
        String strRef = MonogramApplication.getAppContext().getString(
                R.string.commissioning_captouch_step1_guide2_content);
        textView.setText(strRef);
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
            // If the activity does not implement CommissioningStepView the cast exception is
            // caught and the host stays null.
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
        commissioningHost.setToolbarTitle(getString(R.string.step1of3));
    }
}
