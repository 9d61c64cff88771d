/*
 * Builds the connection-failed detail screen. onCreateView inflates a layout and sets its image,
 * its comment and a Retry button. onViewCreated then puts a title into the host's toolbar, with a
 * Wi-Fi icon drawn over the '!' in the title string. The host activity is captured in onAttach and
 * cleared in onDetach, and both the button handler and onViewCreated call into it. Both therefore
 * rely on the activity implementing CommissioningStepView and on running between those two
 * lifecycle calls.
 */
package com.ge.monogram.commissioning.fridgeCapTouchFragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.commissioning.CommissioningStepView;
import com.ge.monogram.base2.TrackedFragment;

/**
 * Connection Failed detail screen for the Capacitive Touch commissioning flow.
 */

public class ConnectionFailedDetailFragment extends TrackedFragment {
    /**
     * Set in onAttach only when the activity implements CommissioningStepView. Otherwise it stays
     * null, and onViewCreated fails with a NullPointerException when it sets the toolbar title.
     */
    private CommissioningStepView host;

    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(R.layout.fragment_commissioning_connection_failed_detail, container, false);

        ///Set Image
        ((ImageView)inflatedView.findViewById(R.id.commissioning_captouch_connection_failed_detail_image))
                .setImageDrawable(getResources().getDrawable(R.drawable.vector_img_commissioning_home_wifi_error));

        //Set Comment
        TextView comment = (TextView) inflatedView.findViewById(R.id.commissioning_captouch_connection_failed_detail_comment);
        comment.setText(MonogramApplication.getAppContext().getString(R.string.commissioning_captouch_connection_failed_detail_flash_comment));

        //Set Button
        Button confirm = (Button) inflatedView.findViewById(R.id.commissioning_captouch_connection_failed_detail_button);
        confirm.setText(MonogramApplication.getAppContext().getString(R.string.popup_button_Retry));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry only moves the host to the next step. host must be set when the button is
                // clicked.
                host.moveToNextStep();
            }
        });

        return inflatedView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A ClassCastException is swallowed, so attaching to any other activity succeeds but
        // leaves host null.
        try {
            this.host = (CommissioningStepView)getActivity();
        } catch (ClassCastException e ) {
            //do nothing
        }
    }

    @Override
    public void onDetach() {
        // host is cleared only after super.onDetach() returns.
        super.onDetach();
        host = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Set header with the wifi icon in place of '!'
        Drawable startWiFiConnectIcon;

        String fullText = getResources().getString(R.string.commissioning_captouch_connection_failed_detail_flash_title);
        Spannable spanFullText = new SpannableString(fullText);
        startWiFiConnectIcon = getResources().getDrawable(R.drawable.vector_ic_commissioning_wifi);
        // A drawable needs bounds before an ImageSpan can measure and draw it. Both sides come
        // from the same width dimension, so the icon is drawn square.
        startWiFiConnectIcon.setBounds(0, 0,
                getResources().getDimensionPixelSize(R.dimen.spannable_title_icon_width),
                getResources().getDimensionPixelSize(R.dimen.spannable_title_icon_width));
        // Only the first '!' is replaced. If the string has none, indexOf returns -1 and setSpan
        // throws, so every translation of this title must keep the character. For example, in
        // "Oops!" the index is 4 and the span covers characters 4 to 5.
        int icon1Index = fullText.indexOf('!');
        spanFullText.setSpan(new ImageSpan(startWiFiConnectIcon, ImageSpan.ALIGN_BASELINE),
                icon1Index, icon1Index + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);


        // The toolbar title is set here, not in onCreateView, so host must be attached by now.
        host.setToolbarTitle(spanFullText);

    }
}
