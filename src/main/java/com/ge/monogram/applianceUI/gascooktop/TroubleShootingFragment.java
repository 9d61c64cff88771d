/*
 * Shows two troubleshooting sections, each with an HTML label that can contain images and a detail
 * panel that expands and collapses. onCreateView binds the views and renders both labels with
 * Html.fromHtml and a SpannableImageGetter. Each expand button switches its panel between VISIBLE
 * and GONE and swaps its icon to match. The two action buttons depend on the host
 * GasCooktopMainActivity: one opens the reinstall screen with the selected jid, and the other asks
 * the activity to remove the appliance.
 */
package com.ge.monogram.applianceUI.gascooktop;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ge.monogram.R;
import com.ge.monogram.applianceUI.ReInstallConnectPlus;
import com.ge.monogram.base2.TrackedFragment;
import com.ge.monogram.html.SpannableImageGetter;

public class TroubleShootingFragment extends TrackedFragment {

    @BindView(R.id.flash_text_label)
    TextView flashTextLabel;

    @BindView(R.id.flash_expand_button)
    ImageView flashLabelIcon;

    @BindView(R.id.flash_content_layout)
    View flashContentLayout;

    @BindView(R.id.no_wifi_text_label)
    TextView noWifiTextLabel;

    @BindView(R.id.no_wifi_expand_button)
    ImageView noWifiLabelIcon;

    @BindView(R.id.no_wifi_content_layout)
    View noWifiContentLayout;

    /**
     * The icon shown while a panel is collapsed; pullInIcon is shown while the panel is open.
     */
    @BindDrawable(R.drawable.vector_ic_expand_more_24dp)
    Drawable expandIcon;

    @BindDrawable(R.drawable.vector_ic_expand_less_24dp)
    Drawable pullInIcon;

    /**
     * Stays null until onCreateView binds, which is why onDestroyView checks it.
     */
    private Unbinder unbinder = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflate view
        View view = inflater.inflate(
                R.layout.fragment_trouble_shooting, container, false);
        unbinder = ButterKnife.bind(this, view);

        // The image getter resolves image tags in the label strings; no tag handler is given, so
        // other unknown tags are left unhandled.
        Spanned spanned = Html.fromHtml(getString(R.string.trouble_flashing_label),
                new SpannableImageGetter(getActivity()), null);
        flashTextLabel.setText(spanned);

        spanned = Html.fromHtml(getString(R.string.trouble_no_wifi_label),
                new SpannableImageGetter(getActivity()), null);
        noWifiTextLabel.setText(spanned);
        return view;
    }

    @Override
    public void onDestroyView() {
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroyView();
    }

    @OnClick(R.id.flash_expand_button)
    void toggleFlashErrorDescriptions() {
        // do expand/pull in
        if (flashContentLayout.getVisibility() == View.VISIBLE) {
            flashContentLayout.setVisibility(View.GONE);
            flashLabelIcon.setImageDrawable(expandIcon);
        } else {
            flashContentLayout.setVisibility(View.VISIBLE);
            flashLabelIcon.setImageDrawable(pullInIcon);
        }
    }

    @OnClick(R.id.no_wifi_expand_button)
    void toggleNoWifiErrorDescriptions() {
        // do expand/pull in
        if (noWifiContentLayout.getVisibility() == View.VISIBLE) {
            noWifiContentLayout.setVisibility(View.GONE);
            noWifiLabelIcon.setImageDrawable(expandIcon);
        } else {
            noWifiContentLayout.setVisibility(View.VISIBLE);
            noWifiLabelIcon.setImageDrawable(pullInIcon);
        }
    }

    @OnClick(R.id.remove_appliance_button)
    void onRemoveApplianceButtonClicked() {
        openReinstallActivity();
    }

    @OnClick(R.id.reconnect_wifi_button)
    void onReconnectWifiButtonClicked() {
        ((GasCooktopMainActivity) getActivity()).removeAppliance();
    }

    private void openReinstallActivity() {
        // The jid comes from the host activity at click time, so it follows the activity's current
        // selection.
        String jid = ((GasCooktopMainActivity) getActivity()).getSelectedJid();
        Intent intent = new Intent(getActivity(),
                ReInstallConnectPlus.class);
        // The reinstall screen receives the jid under the "SelectedJid" extra.
        intent.putExtra("SelectedJid", jid);
        startActivity(intent);
    }
}
