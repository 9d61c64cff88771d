/*
 * Shows up to two ice-maker switches for the appliance whose id is in the activity's "SelectedJid"
 * intent extra, and writes the chosen states back. refreshIceMakers() reads ERDs 0x1007 and 0x100a
 * from ApplianceStore, decodes them with StatusDecoder, and shows, checks and labels each maker
 * from the result. Toggling a switch enables the save button, which packs both states into one
 * string for 0x100a and leaves the screen. While the fragment is resumed, an XMPP listener reruns
 * refreshIceMakers() on cache or publish messages. The listener is added in onResume() and removed
 * in onPause().
 */
package com.ge.monogram.applianceUI.fridge;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.ge.commonframework.appliance.ApplianceStore;
import com.ge.commonframework.xmpp.XmppDataResponse;
import com.ge.commonframework.xmpp.XmppListener;
import com.ge.commonframework.xmpp.XmppManager;
import com.ge.commonframework.xmpp.XmppRosterResponse;
import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.applianceUI.ApplianceMainActivity;
import com.ge.monogram.base.StatusDecoder;
import com.ge.monogram.compartment.DoorState;
import com.ge.monogram.compartment.LabelPair;
import com.ge.monogram.base2.TrackedFragment;

import java.util.ArrayList;
import android.support.v7.app.ActionBarDrawerToggle;

public class IceMakerFragment extends TrackedFragment {
  private String tag = IceMakerFragment.class.getSimpleName();

  private View divider;
  private LinearLayout[] iceMakerLayouts = new LinearLayout[2];
  private Switch[] iceMakerSwitches = new Switch[2];
  private TextView[] iceMakerNames = new TextView[2];
  private TextView[] iceMakerStatuses = new TextView[2];
  private Button saveButton = null;

  /**
   * When true, switch changes are not counted as edits and leave the save button as it is.
   */
  private boolean suppressChanges = false;
  private boolean hasChanges = false;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    getActivity().setTitle(MonogramApplication.getInstance().getString(R.string.ice_maker_capital));

    View v = inflater.inflate(R.layout.fragment_fridge_ice_maker, container, false);

    saveButton = (Button) v.findViewById(R.id.saveButton);
    iceMakerLayouts[0] = (LinearLayout) v.findViewById(R.id.layoutIceMaker1);
    iceMakerLayouts[1] = (LinearLayout) v.findViewById(R.id.layoutIceMaker2);
    iceMakerNames[0] = (TextView) v.findViewById(R.id.nameIceMaker1);
    iceMakerNames[1] = (TextView) v.findViewById(R.id.nameIceMaker2);
    iceMakerSwitches[0] = (Switch) v.findViewById(R.id.switchIceMaker1);
    iceMakerSwitches[1] = (Switch) v.findViewById(R.id.switchIceMaker2);
    // These two listeners last only until refreshIceMakers() runs below, which replaces them with
    // switchListener.
    iceMakerSwitches[0].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (!suppressChanges) {
          hasChanges = true;
          saveButton.setEnabled(true);
        }
      }
    });
    iceMakerSwitches[1].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (!suppressChanges) {
          hasChanges = true;
          saveButton.setEnabled(true);
        }
      }
    });
    iceMakerStatuses[0] = (TextView) v.findViewById(R.id.statusIceMaker1);
    iceMakerStatuses[1] = (TextView) v.findViewById(R.id.statusIceMaker2);
    divider = v.findViewById(R.id.divider);

    // Save stays disabled until a user toggles a switch.
    saveButton.setEnabled(false);
    saveButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // "FF" is sent for an ice maker that is not shown
        String firstIceMakerErd = "FF";
        String secondIceMakerErd = "FF";

        // A maker counts as shown only when VISIBLE, so both GONE and INVISIBLE layouts send "FF".
        if (iceMakerLayouts[0].getVisibility() == View.VISIBLE) {
          if (iceMakerSwitches[0].isChecked()) {
            firstIceMakerErd = "" + "01";
          } else {
            firstIceMakerErd = "" + "00";
          }
        }

        if (iceMakerLayouts[1].getVisibility() == View.VISIBLE) {
          if (iceMakerSwitches[1].isChecked()) {
            secondIceMakerErd = "" + "01";
          } else {
            secondIceMakerErd = "" + "00";
          }
        }

        // The second maker comes first in the string: first maker shown and on with the second
        // hidden gives "FF" + "01" = "FF01"; both shown with the first on and the second off gives
        // "0001".
        String combinedErd = secondIceMakerErd + firstIceMakerErd;

        // The same extra is read in refreshIceMakers(), so both read and write target one
        // appliance.
        String applianceJid = getActivity().getIntent().getStringExtra("SelectedJid");
        ApplianceStore.getInstance().setValue(applianceJid, "0x100a", combinedErd);
        getFragmentManager().popBackStack();
      }
    });

    refreshIceMakers();

    return v;
  }

  @Override public void onResume() {
    super.onResume();

    // The cast requires the host to be ApplianceMainActivity; any other activity throws
    // ClassCastException here.
    ApplianceMainActivity activity = (ApplianceMainActivity) this.getActivity();
    ActionBarDrawerToggle actionBar = activity.getDrawerToggle();
    // Turning off the drawer indicator and enabling home-as-up makes the toolbar show the back
    // chevron set below instead of the menu icon.
    actionBar.setDrawerIndicatorEnabled(false);
    activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    actionBar.setHomeAsUpIndicator(R.drawable.vector_ic_chevron_left_24dp);

    XmppManager xmpp = XmppManager.getInstance();
    // Added here and removed in onPause(). The same xmppListener instance must be used in both
    // calls for the removal to match.
    xmpp.addListener(xmppListener);
  }

  @Override public void onPause() {
    super.onPause();

    XmppManager xmpp = XmppManager.getInstance();
    xmpp.removeListener(xmppListener);
  }

  private XmppListener xmppListener = new XmppListener() {
    @Override public void onRosterUpdated(ArrayList<XmppRosterResponse> list) {

    }

    @Override public void onReceivedData(XmppDataResponse xmppDataResponse) {
      String uri = xmppDataResponse.getUri();

      // The method is lower-cased before comparing, so "PUBLISH" and "publish" both trigger a
      // refresh; any other message is ignored.
      if (uri.contains("cache") || xmppDataResponse.getMethod().toLowerCase().equals("publish")) {
        refreshIceMakers();
      }
    }
  };

  private void refreshIceMakers() {
    String applianceJid = getActivity().getIntent().getStringExtra("SelectedJid");
    ApplianceStore appliance = ApplianceStore.getInstance();
    // The value read from 0x1007 decides which makers are shown; the one from 0x100a holds their
    // on/off states.
    String maskErd = appliance.getValue(applianceJid, "0x1007");
    String valueErd = appliance.getValue(applianceJid, "0x100a");
    DoorState dh = (DoorState) StatusDecoder.parseByCluster("0x1007", maskErd);
    LabelPair mask = (LabelPair) StatusDecoder.parseByCluster("0x100a", valueErd);

    // The enabled flag controls the first maker and the active flag the second; the first's check
    // state comes from the decoded key and the second's from the decoded value.
    if (dh.enabled) {
      iceMakerLayouts[0].setVisibility(View.VISIBLE);
      // The listener is removed before setChecked so that these programmatic changes do not mark
      // the screen as edited or enable save.
      iceMakerSwitches[0].setOnCheckedChangeListener(null);
      iceMakerSwitches[0].setChecked(mask.key.equals(StatusDecoder.on));
      iceMakerStatuses[0].setText(dh.label);
    } else {
      // The first maker collapses with GONE while the second below uses INVISIBLE and keeps its
      // space.
      iceMakerLayouts[0].setVisibility(View.GONE);
      iceMakerSwitches[0].setOnCheckedChangeListener(null);
      iceMakerSwitches[0].setChecked(false);
    }

    if (dh.active) {
      iceMakerLayouts[1].setVisibility(View.VISIBLE);
      iceMakerSwitches[1].setOnCheckedChangeListener(null);
      iceMakerSwitches[1].setChecked(mask.value.equals(StatusDecoder.on));
      iceMakerStatuses[1].setText(dh.detail);
      divider.setVisibility(View.VISIBLE);
    } else {
      iceMakerLayouts[1].setVisibility(View.INVISIBLE);
      iceMakerSwitches[1].setOnCheckedChangeListener(null);
      iceMakerSwitches[1].setChecked(false);
      divider.setVisibility(View.INVISIBLE);
    }

    // With both makers shown, the part in brackets is drawn at 80% size: in "ICE MAKER
    // (REFRIGERATOR)" the span runs from index 10 to 24, covering "(REFRIGERATOR)".
    if (dh.enabled && dh.active) {
      SpannableStringBuilder sbRefrigerator = new SpannableStringBuilder("ICE MAKER (REFRIGERATOR)");
      SpannableStringBuilder sbFreezer = new SpannableStringBuilder("ICE MAKER (FREEZER)");
      sbRefrigerator.setSpan(new RelativeSizeSpan(0.8f), "ICE MAKER (REFRIGERATOR)".indexOf("("), "ICE MAKER (REFRIGERATOR)".indexOf(")") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      sbFreezer.setSpan(new RelativeSizeSpan(0.8f), "ICE MAKER (FREEZER)".indexOf("("), "ICE MAKER (FREEZER)".indexOf(")") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      iceMakerNames[0].setText(sbRefrigerator);
      iceMakerNames[1].setText(sbFreezer);
    } else {
      iceMakerNames[0].setText(MonogramApplication.getInstance().getString(R.string.ice_maker_capital));
      iceMakerNames[1].setText(MonogramApplication.getInstance().getString(R.string.ice_maker_capital));

    }
    // Listeners are reattached only after all programmatic updates are finished, so later user
    // toggles enable save again.
    iceMakerSwitches[0].setOnCheckedChangeListener(switchListener);
    iceMakerSwitches[1].setOnCheckedChangeListener(switchListener);
  }

  private CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
    @Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
      if (!suppressChanges) {
        hasChanges = true;
        saveButton.setEnabled(true);
      }
    }
  };
}
