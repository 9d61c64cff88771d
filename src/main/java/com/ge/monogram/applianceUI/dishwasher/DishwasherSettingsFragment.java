/*
 * Shows the sabbath mode switch for the selected dishwasher and writes changes back through
 * ApplianceStore as "01" or "00". refreshControls reads the current value through StatusDecoder
 * when the view is built. It reads it again on cache or publish data from XMPP while the fragment
 * is resumed, since the listener is added in onResume and removed in onPause. The
 * refreshingControls flag keeps these programmatic updates from being sent back as user changes.
 */
package com.ge.monogram.applianceUI.dishwasher;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.ge.commonframework.appliance.ApplianceStore;
import com.ge.commonframework.xmpp.XmppDataResponse;
import com.ge.commonframework.xmpp.XmppListener;
import com.ge.commonframework.xmpp.XmppManager;
import com.ge.monogram.R;
import com.ge.monogram.base.StatusDecoder;
import com.ge.monogram.base2.TrackedFragment;
import com.ge.monogram.status.basic.LabelOption;

/**
 * Product settings of the dishwasher: the sabbath mode (0x0009) switch, as on the fridge and oven
 * settings screens. The row is hidden while the appliance reports "NA".
 */
public class DishwasherSettingsFragment extends TrackedFragment {
    private View sabbathLayout;
    private Switch sabbathSwitch;
    /**
     * True only while refreshControls sets the switch, so the change listener can tell its own
     * updates from the user's.
     */
    private boolean refreshingControls;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(getString(R.string.product_settings_capital));
        View rootView = inflater.inflate(R.layout.fragment_dishwasher_settings, container, false);
        sabbathLayout = rootView.findViewById(R.id.layout_sabbath_mode);
        sabbathSwitch = (Switch) rootView.findViewById(R.id.sabbathValue);
        // Runs before the listener is attached, so the first setChecked cannot send a value.
        refreshControls();
        sabbathSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (refreshingControls) return;
                String jid = getActivity().getIntent().getStringExtra("SelectedJid");
                // The JID is read from the activity's intent on each toggle.
                ApplianceStore.getInstance().setValue(jid, "0x0009", isChecked ? "01" : "00");
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((DishwasherMainActivity) getActivity()).showNavigationDrawerIcon();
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
            // Any URI containing "cache" or a publish method in any case triggers a refresh, with
            // no check of which appliance sent it.
            if (dataResponse.getUri().contains("cache") || dataResponse.getMethod().toLowerCase().equals("publish")) {
                refreshControls();
            }
        }
    };

    private void refreshControls() {
        String jid = getActivity().getIntent().getStringExtra("SelectedJid");
        // The cast assumes StatusDecoder returns a LabelOption for 0x0009.
        LabelOption sabbath = (LabelOption) StatusDecoder.parse(jid, "0x0009");
        sabbathLayout.setVisibility(sabbath.text.equals("NA") ? View.GONE : View.VISIBLE);
        refreshingControls = true;
        // Checked only when the decoded text equals StatusDecoder.enable; "NA" and any other text
        // leave it unchecked.
        sabbathSwitch.setChecked(sabbath.text.equals(StatusDecoder.enable));
        refreshingControls = false;
    }
}
