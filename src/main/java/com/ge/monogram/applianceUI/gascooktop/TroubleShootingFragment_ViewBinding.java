/*
 * Connects the troubleshooting layout to a TroubleShootingFragment. The constructor assigns two
 * labels, two expand icons and two content panels to the fragment's fields. It routes four clicks
 * to the fragment's handlers: both expand icons, the remove appliance button and the reconnect
 * button. It then loads the expand and collapse drawables. unbind() clears the target, nulls the
 * six view fields and detaches all four listeners; the drawables stay set, and a second call
 * throws.
 */
package com.ge.monogram.applianceUI.gascooktop;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.monogram.R;

public class TroubleShootingFragment_ViewBinding implements Unbinder {
    /**
     * Null after unbind(), which marks the bindings as released.
     */
    private TroubleShootingFragment target;

    /**
     * These views are kept only so unbind() can remove the click listeners set on them.
     */
    private View viewFlashExpand;
    private View viewNoWifiExpand;
    private View viewRemoveAppliance;
    private View viewReconnectWifi;

    public TroubleShootingFragment_ViewBinding(final TroubleShootingFragment target, View source) {
        this.target = target;

        View view;
        target.flashTextLabel = Utils.findRequiredViewAsType(source, R.id.flash_text_label, "field 'flashTextLabel'", TextView.class);
        // The expand icon is both a field and a click target, so it is found once and then cast to
        // ImageView for the field.
        view = Utils.findRequiredView(source, R.id.flash_expand_button, "field 'flashLabelIcon' and method 'toggleFlashErrorDescriptions'");
        target.flashLabelIcon = Utils.castView(view, R.id.flash_expand_button, "field 'flashLabelIcon'", ImageView.class);
        viewFlashExpand = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.toggleFlashErrorDescriptions();
            }
        });
        // The content panels are bound as plain View because the fragment only changes their
        // visibility.
        target.flashContentLayout = Utils.findRequiredView(source, R.id.flash_content_layout, "field 'flashContentLayout'");
        target.noWifiTextLabel = Utils.findRequiredViewAsType(source, R.id.no_wifi_text_label, "field 'noWifiTextLabel'", TextView.class);
        view = Utils.findRequiredView(source, R.id.no_wifi_expand_button, "field 'noWifiLabelIcon' and method 'toggleNoWifiErrorDescriptions'");
        target.noWifiLabelIcon = Utils.castView(view, R.id.no_wifi_expand_button, "field 'noWifiLabelIcon'", ImageView.class);
        viewNoWifiExpand = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.toggleNoWifiErrorDescriptions();
            }
        });
        target.noWifiContentLayout = Utils.findRequiredView(source, R.id.no_wifi_content_layout, "field 'noWifiContentLayout'");
        // The two action buttons are bound only for their handlers and have no field on the
        // fragment.
        view = Utils.findRequiredView(source, R.id.remove_appliance_button, "method 'onRemoveApplianceButtonClicked'");
        viewRemoveAppliance = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRemoveApplianceButtonClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.reconnect_wifi_button, "method 'onReconnectWifiButtonClicked'");
        viewReconnectWifi = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onReconnectWifiButtonClicked();
            }
        });

        Context context = source.getContext();
        // The drawables are loaded through ContextCompat using the source view's context, once per
        // bind.
        target.expandIcon = ContextCompat.getDrawable(context, R.drawable.vector_ic_expand_more_24dp);
        target.pullInIcon = ContextCompat.getDrawable(context, R.drawable.vector_ic_expand_less_24dp);
    }

    @Override
    public void unbind() {
        TroubleShootingFragment target = this.target;
        // This fails fast on a repeated unbind() instead of dereferencing cleared views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.flashTextLabel = null;
        target.flashLabelIcon = null;
        target.flashContentLayout = null;
        target.noWifiTextLabel = null;
        target.noWifiLabelIcon = null;
        target.noWifiContentLayout = null;

        // Listeners are removed through the kept views, since the fragment's fields were nulled
        // just above.
        viewFlashExpand.setOnClickListener(null);
        viewFlashExpand = null;
        viewNoWifiExpand.setOnClickListener(null);
        viewNoWifiExpand = null;
        viewRemoveAppliance.setOnClickListener(null);
        viewRemoveAppliance = null;
        viewReconnectWifi.setOnClickListener(null);
        viewReconnectWifi = null;
    }
}
