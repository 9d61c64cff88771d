/*
 * Builds the dishwasher product info page from ApplianceStore values for the appliance named by
 * the activity's "SelectedJid" extra. Every value goes through showValue, and the two version
 * codes are first made into dotted text by toVersion. The page is read-only.
 */
package com.ge.monogram.applianceUI.dishwasher;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ge.commonframework.appliance.ApplianceStore;
import com.ge.commonframework.systemUtility.StringCodec;
import com.ge.monogram.R;
import com.ge.monogram.base2.TrackedFragment;

/**
 * The dishwasher's product info page (drawer entry 5): nickname, model and serial numbers and the
 * appliance (0x0103) and Wi-Fi module (0x0100) software versions, "undefined" when unknown.
 */
public class DishwasherCycleFragment extends TrackedFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(getString(R.string.product_info_capital));
        // The shared product info layout is used, and its row labels are overwritten below with
        // dishwasher strings.
        View view = inflater.inflate(R.layout.fragment_monogram_product_info, container, false);
        String jid = getActivity().getIntent().getStringExtra("SelectedJid");
        ApplianceStore store = ApplianceStore.getInstance();
        ((TextView) view.findViewById(R.id.textTitleNickName)).setText(R.string.nickname_colron);
        ((TextView) view.findViewById(R.id.fridge_modelnumber)).setText(R.string.fragment_dishwasher_product_info_modelnumber);
        ((TextView) view.findViewById(R.id.fridge_serialnumber)).setText(R.string.fragment_dishwasher_product_info_serial_number);
        ((TextView) view.findViewById(R.id.fridge_softwareversion)).setText(R.string.software_version);
        ((TextView) view.findViewById(R.id.fridge_wifimodule_softwareversion)).setText(R.string.fragment_dishwasher_product_info_module_version);
        showValue(view, R.id.text_nickname, store.getNickname(jid));
        showValue(view, R.id.text_model_number, store.getModelNumber(jid));
        showValue(view, R.id.text_serial_number, store.getSerialNumber(jid));
        showValue(view, R.id.text_software_version, toVersion(store.getValue(jid, "0x0103")));
        showValue(view, R.id.text_wifi_module_version, toVersion(store.getValue(jid, "0x0100")));
        // This layout's edit, update and remove buttons are hidden, so the page only shows values.
        view.findViewById(R.id.btn_edit_nickname).setVisibility(View.GONE);
        view.findViewById(R.id.btn_software_update).setVisibility(View.GONE);
        view.findViewById(R.id.btn_remove_appliance).setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onResume() {
        // The cast below assumes the host is DishwasherMainActivity; any other host throws
        // ClassCastException.
        super.onResume();
        ((DishwasherMainActivity) getActivity()).showNavigationDrawerIcon();
    }

    // The formatted version ends with the separator, which is cut off.
    private static String toVersion(String hex) {
        // Null or empty input skips formatVersion and gives "", which showValue turns into the
        // undefined text.
        String version = (hex == null || hex.isEmpty()) ? "" : StringCodec.formatVersion(hex, ".");
        // The empty check keeps substring from being asked for length -1.
        return version.isEmpty() ? version : version.substring(0, version.length() - 1);
    }

    private void showValue(View view, int id, String value) {
        ((TextView) view.findViewById(id)).setText(value == null || value.isEmpty() ? getString(R.string.undefined) : value);
    }
}
