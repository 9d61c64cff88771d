/*
 * Shows a failure screen with a Relaunch button. When its view is created it disconnects the
 * shared XMPP connection if one is open. It then reuses the connection-failed detail layout with a
 * cloud image and the solid-failure text, and puts a title with a Wi-Fi icon over its '!' into the
 * host's toolbar. The host activity is captured in onAttach, used by the button and by
 * onViewCreated, and cleared in onDetach.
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

import com.ge.commonframework.xmpp.XmppManager;
import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.commissioning.CommissioningStepView;
import com.ge.monogram.base2.TrackedFragment;

public class RelaunchFailedFragment extends TrackedFragment {

    /**
     * Stays null when the activity does not implement CommissioningStepView. Both the button and
     * onViewCreated would then throw a NullPointerException.
     */
    private CommissioningStepView host;

    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {

        // This check runs every time the view is created, including recreation, and disconnect is
        // called only while a connection is open.
        if (XmppManager.getInstance().isConnected()) {
            XmppManager.getInstance().disconnect();
        }

        // This is the same layout the Retry screen uses. Only the image, the comment text, the
        // button label and the title string differ.
        View inflatedView = inflater.inflate(R.layout.fragment_commissioning_connection_failed_detail, container, false);

        ///Set Image
        ((ImageView)inflatedView.findViewById(R.id.commissioning_captouch_connection_failed_detail_image))
                .setImageDrawable(getResources().getDrawable(R.drawable.vector_ic_commissioningimages_cloud_image));

        //Set Comment
        TextView comment = (TextView) inflatedView.findViewById(R.id.commissioning_captouch_connection_failed_detail_comment);
        comment.setText(MonogramApplication.getAppContext().getString(R.string.commissioningfailed_Solid));


        //Set Button
        Button relaunch = (Button) inflatedView.findViewById(R.id.commissioning_captouch_connection_failed_detail_button);
        relaunch.setText(MonogramApplication.getAppContext().getString(R.string.commissioningoopsfailed_Relaunch_Button));
        relaunch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Relaunch only moves the host to the next step, the same as Retry in
                // ConnectionFailedDetailFragment.
                host.moveToNextStep();
            }
        });

        return inflatedView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            this.host = (CommissioningStepView)getActivity();
        } catch (ClassCastException e ) {
            //do nothing
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // host is cleared only after super.onDetach() returns.
        host = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Set header with the wifi icon in place of '!'
        Drawable startWiFiConnectIcon;

        String fullText = getResources().getString(R.string.commissioning_captouch_connection_failed_detail_solid_title);
        Spannable spanFullText = new SpannableString(fullText);
        startWiFiConnectIcon = getResources().getDrawable(R.drawable.vector_ic_commissioning_wifi);
        // Both bounds come from the width dimension, giving a square icon. The bounds must be set
        // before the ImageSpan draws it.
        startWiFiConnectIcon.setBounds(0, 0,
                getResources().getDimensionPixelSize(R.dimen.spannable_title_icon_width),
                getResources().getDimensionPixelSize(R.dimen.spannable_title_icon_width));
        // The solid title must contain a '!'. With none, indexOf returns -1 and setSpan throws.
        // Otherwise the span covers only that one character.
        int icon1Index = fullText.indexOf('!');
        spanFullText.setSpan(new ImageSpan(startWiFiConnectIcon, ImageSpan.ALIGN_BASELINE),
                icon1Index, icon1Index + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);


        host.setToolbarTitle(spanFullText);
    }
}
