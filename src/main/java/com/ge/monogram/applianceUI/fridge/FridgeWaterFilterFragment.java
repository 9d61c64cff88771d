/*
 * Shows the water filter's status and, depending on the filter type the appliance reports, an
 * instruction image and a link for ordering a matching filter. refreshViews reads two values for
 * the appliance named by the intent's "SelectedJid" extra through StatusDecoder. It sets the
 * status text, the expired icon, the image and orderUrl, and the link's click handler opens
 * whatever orderUrl then holds. It runs when the view is built and again on XMPP cache or publish
 * messages while the fragment is resumed. onResume also replaces the drawer icon with a back
 * chevron.
 */
package com.ge.monogram.applianceUI.fridge;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ge.commonframework.appliance.ApplianceStore;
import com.ge.commonframework.xmpp.XmppDataResponse;
import com.ge.commonframework.xmpp.XmppListener;
import com.ge.commonframework.xmpp.XmppManager;
import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.applianceUI.ApplianceMainActivity;
import com.ge.monogram.base.StatusDecoder;
import com.ge.monogram.compartment.CompartmentState;
import com.ge.monogram.compartment.RegularCompartmentInfo;
import com.ge.monogram.base2.TrackedFragment;

import java.util.Locale;
import android.support.v7.app.ActionBarDrawerToggle;

/**
 * FridgeWaterFilterFragment
 * Screen displays information on how to use water filters
 */
public class FridgeWaterFilterFragment extends TrackedFragment {
    private TextView orderLinkText;
    /**
     * Stays empty until refreshViews sees a type code from 0 to 3. For any other code it keeps its
     * previous value.
     */
    private String orderUrl = "";
    private TextView statusText;
    private ImageView statusIcon;
    private ImageView instructionImage;

    /**
     * Called to have the fragment instantiate its user interface view. This will be called between onCreate(Bundle) and onActivityCreated(Bundle).
     *
     * @param inflater           The LayoutInflater object that can be used to inflate any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's UI should be attached to. The fragment
     *                           should not add the view itself, but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state as given here.
     * @return Return the View for the fragment's UI, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(MonogramApplication.getInstance().getString(R.string.water_filter_capital));

        View rootView;

        rootView = inflater.inflate(R.layout.fragment_fridge_water_filter, container, false);

        orderLinkText = (TextView) rootView.findViewById(R.id.link_order_filter);
        // Makes link spans inside the text clickable, in addition to the click listener set below.
        orderLinkText.setMovementMethod(LinkMovementMethod.getInstance());
        orderLinkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no known filter type yet, a tap does nothing instead of parsing an empty
                // URI.
                if (orderUrl.isEmpty()) return;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(orderUrl));
                startActivity(intent);
            }
        });

        statusText = (TextView) rootView.findViewById(R.id.textStatus);
        statusIcon = (ImageView) rootView.findViewById(R.id.icon_status);
        instructionImage = (ImageView) rootView.findViewById(R.id.img_waterfilter_instruction);

        refreshViews();

        return rootView;
    }

    private void refreshViews() {
        String jid = getActivity().getIntent().getStringExtra("SelectedJid");
        // The status is read from the store and decoded by cluster "0x1009". The type is decoded
        // straight from the appliance id via StatusDecoder.parse.
        RegularCompartmentInfo waterfilterStatus = (RegularCompartmentInfo) StatusDecoder.parseByCluster("0x1009", ApplianceStore.getInstance().getValue(jid, "0x1009"));
        CompartmentState waterFilterType = (CompartmentState) StatusDecoder.parse(jid, "0x1019");

        statusText.setText(waterfilterStatus.text);
        // The warning icon appears only when the status text equals StatusDecoder.expired; every
        // other status hides it.
        if (waterfilterStatus.text.equals(StatusDecoder.expired))
            statusIcon.setVisibility(View.VISIBLE);
        else statusIcon.setVisibility(View.GONE);

        // Only codes 0 to 3 are handled. Any other code leaves the image, link text and orderUrl
        // as they were.
        switch (waterFilterType.code) {
            case 0:
                // Any language other than English gets the _fr image, not only French.
                if (! Locale.getDefault().getLanguage().equalsIgnoreCase("en")) {
                    instructionImage.setImageResource(R.drawable.img_waterfilter_instruction_fr);
                } else {
                    instructionImage.setImageResource(R.drawable.img_waterfilter_instruction);
                }
                orderLinkText.setText(MonogramApplication.getAppContext().getString(R.string.link_order_filter_rpwf));
                orderUrl = "https://shop.example/store/parts/spec/RPWF";
                break;
            case 1:
                if (! Locale.getDefault().getLanguage().equalsIgnoreCase("en")) {
                    instructionImage.setImageResource(R.drawable.img_waterfilter_instruction_fr);
                }
                else {
                    instructionImage.setImageResource(R.drawable.img_waterfilter_instruction);
                }
                orderLinkText.setText(MonogramApplication.getAppContext().getString(R.string.link_order_filter_rpwfe));
                orderUrl = "https://shop.example/store/parts/spec/RPWFE";
                break;
            // Codes 2 and 3 produce the same image, link text and URL.
            case 2:
                if (! Locale.getDefault().getLanguage().equalsIgnoreCase("en")) {
                    instructionImage.setImageResource(R.drawable.img_waterfilter_instruction_mwf_fr);
                }else {
                    instructionImage.setImageResource(R.drawable.img_waterfilter_instruction_mwf);
                }
                orderLinkText.setText(MonogramApplication.getAppContext().getString(R.string.link_order_filter_mwfp));
                orderUrl = "https://shop.example/store/parts/spec/MWFP";
                break;
            case 3:
                if (! Locale.getDefault().getLanguage().equalsIgnoreCase("en")) {
                    instructionImage.setImageResource(R.drawable.img_waterfilter_instruction_mwf_fr);
                }else {
                    instructionImage.setImageResource(R.drawable.img_waterfilter_instruction_mwf);
                }
                orderLinkText.setText(MonogramApplication.getAppContext().getString(R.string.link_order_filter_mwfp));
                orderUrl = "https://shop.example/store/parts/spec/MWFP";
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The cast assumes the host is ApplianceMainActivity; any other host throws
        // ClassCastException.
        ApplianceMainActivity activity = (ApplianceMainActivity) getActivity();

        ActionBarDrawerToggle actionBar = activity.getDrawerToggle();
        // Disabling the drawer indicator and then enabling home-as-up with the chevron shows a
        // back arrow in place of the drawer icon.
        actionBar.setDrawerIndicatorEnabled(false);

        ((ApplianceMainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.vector_ic_chevron_left_24dp);

        // Paired with the removal in onPause(), so the store is read again only while this
        // registration is active.
        XmppManager.getInstance().addListener(xmppListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        XmppManager.getInstance().removeListener(xmppListener);
    }

    private XmppListener xmppListener = new XmppListener() {
        @Override
        public void onReceivedData(XmppDataResponse dataResponse) {
            // Not filtered by appliance: any matching message rereads the appliance selected in
            // the intent.
            if (dataResponse.getUri().contains("cache") || dataResponse.getMethod().toLowerCase().equals("publish")) {
                refreshViews();
            }
        }
    };
}
