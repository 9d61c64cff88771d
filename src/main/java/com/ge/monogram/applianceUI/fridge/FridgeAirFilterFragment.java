/*
 * Shows the refrigerator's air filter status text and a link for ordering a filter. Views are
 * bound with ButterKnife in onCreateView and unbound in onDestroyView. The status comes from
 * StatusDecoder for the selected appliance and the code "0x101c". It is loaded when the view is
 * created and again on matching XMPP messages. The listener is added in onResume and removed in
 * onPause, so refreshes only happen while the fragment is resumed.
 */
package com.ge.monogram.applianceUI.fridge;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ge.commonframework.xmpp.XmppDataResponse;
import com.ge.commonframework.xmpp.XmppListener;
import com.ge.commonframework.xmpp.XmppManager;
import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.applianceUI.ApplianceMainActivity;
import com.ge.monogram.base2.TrackedFragment;
import com.ge.monogram.compartment.CompartmentTextInfo;
import com.ge.monogram.base.StatusDecoder;
import android.support.v7.app.ActionBarDrawerToggle;

public class FridgeAirFilterFragment extends TrackedFragment {

    @BindView(R.id.textStatus)
    TextView textStatus;

    @BindView(R.id.link_order_filter)
    TextView linkOrderFilter;

    @BindView(R.id.img_waterfilter_instruction)
    ImageView imageWaterfilter;

    /**
     * Stays null until onCreateView binds, which is why onDestroyView checks it.
     */
    private Unbinder unbinder = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        getActivity().setTitle(R.string.fragment_fridge_air_filter_title);
        View fragmentView = inflater.inflate(R.layout.fragment_fridge_air_filter, container, false);
        // Binding must happen before any bound field is used on the lines below.
        unbinder = ButterKnife.bind(this, fragmentView);

        // LinkMovementMethod makes the links in the text respond to taps.
        linkOrderFilter.setMovementMethod(LinkMovementMethod.getInstance());
        linkOrderFilter.setText(MonogramApplication.getAppContext().getString(R.string.link_order_air_filter));
        loadFilterStatus();
        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        if (unbinder != null) {
            unbinder.unbind();
        }

        super.onDestroyView();
    }

    @Override
    public void onResume () {
        super.onResume();
        ApplianceMainActivity activity = (ApplianceMainActivity)getActivity();
        ActionBarDrawerToggle actionBar = activity.getDrawerToggle();
        // Swaps the drawer icon for a back chevron on this sub-screen.
        actionBar.setDrawerIndicatorEnabled(false);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.vector_ic_chevron_left_24dp);
        // Paired with removal in onPause so the listener is never registered twice.
        XmppManager.getInstance().addListener(xmppListener);
    }

    @Override
    public void onPause () {
        super.onPause();
        XmppManager.getInstance().removeListener(xmppListener);
    }

    /* Xmpp listener */
    private XmppListener xmppListener = new XmppListener() {
        @Override
        public void onReceivedData(XmppDataResponse xmppDataResponse) {
            // Reloads when the URI contains "cache" or the method equals "publish" ignoring case;
            // all other messages are ignored.
            if (xmppDataResponse.getUri().contains("cache") || xmppDataResponse.getMethod().toLowerCase().equals("publish")) {
                loadFilterStatus();
            }
        }
    };

    private void loadFilterStatus() {
        String jid = getActivity().getIntent().getStringExtra("SelectedJid");

        /* Get filter status from status */
        String code = "0x101c";
        // The cast throws ClassCastException if the decoder returns any other type for this code.
        CompartmentTextInfo info = (CompartmentTextInfo)StatusDecoder.parse(jid, code);
        textStatus.setText(info.text);
    }

}
