/*
 * Builds the oven troubleshooting screen: two LED help texts get inline Wi-Fi and connect icons,
 * two collapsible sections open and close from their headers, and three buttons all launch
 * ReInstallConnectPlus with the appliance id taken from the host activity's intent. onAttach
 * stores the host as an OvenMainActivity, onCreateView builds and wires the views, and onResume
 * uses the stored host to put the hamburger icon back, so the host must be that activity type.
 */
package com.ge.monogram.applianceUI.oven;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ge.monogram.R;
import com.ge.monogram.applianceUI.ReInstallConnectPlus;
import com.ge.monogram.base2.TrackedFragment;

public class OvenTroubleshootingFragment extends TrackedFragment {

    private OvenMainActivity activity = null;

    private TextView flashingLedText;
    private TextView solidLedText;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast throws ClassCastException unless the result is an OvenMainActivity. onResume()
        // relies on this field being set here first.
        activity = (OvenMainActivity) getActivity();
    }

    /**
     * Collapsible bodies and their arrow icons, captured in onCreateView so the header click
     * listeners can toggle them later.
     */
    private View flashingLedContent;
    private View offLedContent;
    private ImageView flashingLedToggle;
    private ImageView offLedToggle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host title is set every time the view is created, not only on first display.
        getActivity().setTitle(getString(R.string.troubleshooting_capital));

        View v = inflater.inflate(R.layout.fragment_oven_troubleshooting, container, false);

        flashingLedText = (TextView) v.findViewById(R.id.image_led_flashing_text);
        solidLedText = (TextView) v.findViewById(R.id.image_led_solid_text);

        // '#' and '$' in the texts are replaced by the Wi-Fi and connect icons
        String myString = getResources().getString(R.string.oven_troubleshooting_internal_wifi_flash);
        // The text must contain both markers: indexOf returns -1 for a missing one, and setSpan
        // then throws IndexOutOfBoundsException. Only the first occurrence of each marker is
        // replaced.
        SpannableString mySpannableString = new SpannableString(myString);
        Drawable myDrawable = getResources().getDrawable(R.drawable.vector_ic_commissioning_wifi);
        // The width dimension is used for both sides, so the icon is square; ImageSpan sizes the
        // icon from these bounds, and a fresh drawable's bounds are empty.
        myDrawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width), getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width));
        int imgSpanLocation = myString.indexOf('#');
        ImageSpan span = new ImageSpan(myDrawable, ImageSpan.ALIGN_BASELINE);
        mySpannableString.setSpan(span, imgSpanLocation, imgSpanLocation + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Copying the first spannable keeps the Wi-Fi span, so the final text carries both icons;
        // each marker character stays in the text, covered by its span.
        SpannableString mySpannableString2 = new SpannableString(mySpannableString);
        Drawable myDrawable2 = getResources().getDrawable(R.drawable.vector_ic_commissioning_connect);
        myDrawable2.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width), getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width));
        int imgSpanLocation2 = myString.indexOf('$');
        ImageSpan span2 = new ImageSpan(myDrawable2, ImageSpan.ALIGN_BASELINE);
        mySpannableString2.setSpan(span2, imgSpanLocation2, imgSpanLocation2 + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        flashingLedText.setText(mySpannableString2);

        // Same steps for the solid-LED text, with new drawable and span instances rather than
        // reusing the ones above.
        myString = getResources().getString(R.string.oven_troubleshooting_internal_wifi_solid);
        mySpannableString = new SpannableString(myString);
        myDrawable = getResources().getDrawable(R.drawable.vector_ic_commissioning_wifi);
        myDrawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width), getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width));
        imgSpanLocation = myString.indexOf('#');
        span = new ImageSpan(myDrawable, ImageSpan.ALIGN_BASELINE);
        mySpannableString.setSpan(span, imgSpanLocation, imgSpanLocation + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mySpannableString2 = new SpannableString(mySpannableString);
        myDrawable2 = getResources().getDrawable(R.drawable.vector_ic_commissioning_connect);
        myDrawable2.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width), getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width));
        imgSpanLocation2 = myString.indexOf('$');
        span2 = new ImageSpan(myDrawable2, ImageSpan.ALIGN_BASELINE);
        mySpannableString2.setSpan(span2, imgSpanLocation2, imgSpanLocation2 + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        solidLedText.setText(mySpannableString2);

        flashingLedContent = v.findViewById(R.id.troubleshooting_led_flashing_content);
        offLedContent = v.findViewById(R.id.troubleshooting_led_off_content);
        flashingLedToggle = (ImageView) v.findViewById(R.id.image_led_flashing_toggle);
        offLedToggle = (ImageView) v.findViewById(R.id.image_led_off_toggle);

        // Each header toggles its body between VISIBLE and GONE and swaps the arrow: expand-more
        // while collapsed, expand-less while open. Any state other than VISIBLE, INVISIBLE
        // included, counts as collapsed, so a click opens it.
        v.findViewById(R.id.header_led_flashing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flashingLedContent.getVisibility() == View.VISIBLE) {
                    flashingLedContent.setVisibility(View.GONE);
                    flashingLedToggle.setImageResource(R.drawable.vector_ic_expand_more_24dp);
                }
                else {
                    flashingLedContent.setVisibility(View.VISIBLE);
                    flashingLedToggle.setImageResource(R.drawable.vector_ic_expand_less_24dp);
                }
            }
        });

        v.findViewById(R.id.header_led_off).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (offLedContent.getVisibility() == View.VISIBLE) {
                    offLedContent.setVisibility(View.GONE);
                    offLedToggle.setImageResource(R.drawable.vector_ic_expand_more_24dp);
                }
                else {
                    offLedContent.setVisibility(View.VISIBLE);
                    offLedToggle.setImageResource(R.drawable.vector_ic_expand_less_24dp);
                }
            }
        });


        // Both sections start collapsed with the expand-more arrow whatever the layout declares,
        // which matches the state the toggles expect.
        offLedContent.setVisibility(View.GONE);
        offLedToggle.setImageResource(R.drawable.vector_ic_expand_more_24dp);

        flashingLedContent.setVisibility(View.GONE);
        flashingLedToggle.setImageResource(R.drawable.vector_ic_expand_more_24dp);

        // All three buttons share one handler, so they open the same reinstall screen with the
        // same appliance id.
        v.findViewById(R.id.button_remove_flash_cat).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                openReinstallConnect();
            }
        });
        v.findViewById(R.id.button_remove_solid_cat).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                openReinstallConnect();
            }
        });
        v.findViewById(R.id.button_remove_solid_cat1).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                openReinstallConnect();
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the toolbar shows the drawer control whenever this screen comes
        // to the front.
        activity.getDrawerToggle().setDrawerIndicatorEnabled(true);
        activity.toolbar.setNavigationIcon(R.drawable.vector_ic_hamburger);
    }

    private void openReinstallConnect() {

        // SelectedJid is read from the host's launch intent at click time; if the extra is absent,
        // null is forwarded and ReInstallConnectPlus receives no appliance id.
        String selectedJid = getActivity().getIntent().getStringExtra("SelectedJid");
        Intent intent = new Intent(getActivity(), ReInstallConnectPlus.class);
        intent.putExtra("SelectedJid",selectedJid);
        startActivity(intent);
    }
}
