/*
 * Builds a failure screen that flashes its upper image and fills two instruction texts, taken from
 * the flash and the solid string resources. Each text gets a Wi-Fi icon over its first '!' and a
 * tappable go-to icon over its first '@'. A tap asks the host for step state 15 from the flash
 * text and 16 from the solid text. The host activity is taken in onAttach, used by the tap
 * handlers and by onViewCreated for the toolbar title, and set to null in onDetach.
 */
package com.ge.monogram.commissioning.fridgeCapTouchFragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.ge.monogram.R;
import com.ge.monogram.commissioning.CommissioningStepView;
import com.ge.monogram.base2.TrackedFragment;

/**
 * Oops Failed screen for the Capacitive Touch commissioning flow.
 */

public class OopsFailedFragment extends TrackedFragment {

    /**
     * Stays null if the activity does not implement CommissioningStepView. The click spans read
     * this field when tapped, not when built, so they see whatever onAttach or onDetach last
     * stored.
     */
    private CommissioningStepView host;

    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(R.layout.fragment_commissioning_oopsfailed, container, false);

        // Setup flashing animation
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.flashing_led);
        View imageView = inflatedView.findViewById(R.id.commissioning_upper_image_flashing);
        // The animation starts as soon as the layout is inflated, before the view is attached to
        // the window.
        imageView.startAnimation(anim);

        // Add flashing content: wifi icon in place of '!', clickable go-to icon in place of '@'
        TextView comment = (TextView) inflatedView.findViewById(R.id.commissioning_connection_failed_flashing_content);
        String fullText = getResources().getString(R.string.commissioning_captouch_connection_failed_content_flash);
        SpannableString spanFullText = new SpannableString(fullText);

        Drawable startWiFiConnectIcon = getResources().getDrawable(R.drawable.vector_ic_commissioning_wifi);
        // These icons use separate width and height dimensions, unlike the square title icons. The
        // bounds must be set before the ImageSpan can measure the drawable.
        startWiFiConnectIcon.setBounds(0, 0,
                getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width),
                getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_height));
        // Only the first '!' gets the icon. A string without one gives -1 here, and setSpan then
        // throws an IndexOutOfBoundsException.
        int icon1Index = fullText.indexOf('!');
        spanFullText.setSpan(new ImageSpan(startWiFiConnectIcon, ImageSpan.ALIGN_BASELINE),
                icon1Index, icon1Index + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // The copy keeps the Wi-Fi ImageSpan, so the go-to span is layered onto text that already
        // shows the first icon. Indices from fullText stay valid because the characters are
        // identical.
        SpannableString gotoTest = new SpannableString(spanFullText);
        Drawable gotoSettingsIcon = getResources().getDrawable(R.drawable.vector_ic_go_to);
        gotoSettingsIcon.setBounds(0, 0,
                getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width),
                getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_height));
        // For example, in "Tap ! then @" the '!' is at 4 and the '@' at 11, and each span covers
        // exactly one character.
        int icon2Index = fullText.indexOf('@');
        gotoTest.setSpan(new ImageSpan(gotoSettingsIcon, ImageSpan.ALIGN_BASELINE),
                icon2Index, icon2Index + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // This span is placed on the same single character as the go-to image, so only that icon
        // reacts to taps.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                host.setStepState(15, true);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // ClickableSpan draws link styling by default, and this turns off the underline so
                // the icon shows without one.
                ds.setUnderlineText(false);
            }
        };

        gotoTest.setSpan(clickableSpan, icon2Index, icon2Index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        comment.setText(gotoTest);
        // Without LinkMovementMethod the TextView does not pass touches to the ClickableSpan, and
        // the icon would not respond.
        comment.setMovementMethod(LinkMovementMethod.getInstance());

        // Add solid content
        TextView solidComment = (TextView) inflatedView.findViewById(R.id.commissioning_connection_failed_solid_content);
        // The solid text goes through the same steps with fresh drawables. Its tap requests state
        // 16 instead of 15.
        fullText = getResources().getString(R.string.commissioning_captouch_connection_failed_content_solid);
        spanFullText = new SpannableString(fullText);

        startWiFiConnectIcon = getResources().getDrawable(R.drawable.vector_ic_commissioning_wifi);
        startWiFiConnectIcon.setBounds(0, 0,
                getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width),
                getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_height));
        icon1Index = fullText.indexOf('!');
        spanFullText.setSpan(new ImageSpan(startWiFiConnectIcon, ImageSpan.ALIGN_BASELINE),
                icon1Index, icon1Index + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        gotoTest = new SpannableString(spanFullText);
        gotoSettingsIcon = getResources().getDrawable(R.drawable.vector_ic_go_to);
        gotoSettingsIcon.setBounds(0, 0,
                getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width),
                getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_height));
        icon2Index = fullText.indexOf('@');
        gotoTest.setSpan(new ImageSpan(gotoSettingsIcon, ImageSpan.ALIGN_BASELINE),
                icon2Index, icon2Index + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                host.setStepState(16, true);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };

        gotoTest.setSpan(clickableSpan, icon2Index, icon2Index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        solidComment.setText(gotoTest);
        solidComment.setMovementMethod(LinkMovementMethod.getInstance());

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
        host = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // host must already be attached here, otherwise the toolbar title call throws.
        super.onViewCreated(view, savedInstanceState);
        // The toolbar shows the screen title string.
        host.setToolbarTitle(getString(R.string.commissioningoopsfailed_Title));

        // Hide nav icon
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.app_bar);
        toolbar.setNavigationIcon(null);
    }

}
