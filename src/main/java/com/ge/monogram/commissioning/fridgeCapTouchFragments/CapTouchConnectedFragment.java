/*
 * Shows the final "connected" screen of the cap-touch commissioning flow. onCreateView inflates
 * the shared commissioning layout and fills in its image, text and button. onViewCreated then sets
 * the host's toolbar title and clears the navigation icon of the layout's app_bar toolbar. The
 * host is the activity, cast to CommissioningStepView in onAttach and cleared in onDetach. Both
 * onViewCreated and the button handler call that host, so the activity must implement the
 * interface.
 */
package com.ge.monogram.commissioning.fridgeCapTouchFragments;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.base2.TrackedFragment;
import com.ge.monogram.commissioning.CommissioningStepView;

/**
 * Final step of the flow. Its done button only moves the host to the next step.
 */
public class CapTouchConnectedFragment extends TrackedFragment {
    private CommissioningStepView commissioningHost;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {

        View v = inflater.inflate(R.layout.activity_commissioning, container, false);
        ImageView content = (ImageView) v.findViewById(R.id.commissioning_rect_image);
        content.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.img_commisionning_img_connected));

        TextView connectedText = (TextView) v.findViewById(R.id.commissioning_text_content);

        connectedText.setText(MonogramApplication.getAppContext().getString(R.string.commissioningconnected_Content));

        Button doneButton = (Button) v.findViewById(R.id.commissioning_button_next);

        doneButton.setText(MonogramApplication.getAppContext().getString(R.string.done));

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commissioningHost.moveToNextStep();
            }
        });

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The cast uses getActivity() rather than the context argument. A failed cast is
            // swallowed and leaves commissioningHost null.
            this.commissioningHost = (CommissioningStepView) getActivity();

        } catch (ClassCastException e) {
            // ignore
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
        // The title text is placed in the host's toolbar title.
        commissioningHost.setToolbarTitle(getString(R.string.commissioningconnected_Title));
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.app_bar);
        // A null icon removes the toolbar's navigation button, so this last screen shows no back
        // arrow in its bar.
        toolbar.setNavigationIcon(null);
    }
}
