/*
 * Implements ButterKnife's Unbinder for FridgeAirFilterFragment. The constructor finds three views
 * in the inflated layout and assigns them to the fragment's fields, and unbind sets those fields
 * back to null.
 */
package com.ge.monogram.applianceUI.fridge;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ge.monogram.R;

/**
 * Class binds fields to layout view.
 */
public class FridgeAirFilterFragment_ViewBinding implements Unbinder {
    private FridgeAirFilterFragment target;

    public FridgeAirFilterFragment_ViewBinding(FridgeAirFilterFragment target, View source) {
        this.target = target;

        // Throws if a view is missing or of the wrong type; the quoted field name is used in that
        // error.
        target.textStatus = Utils.findRequiredViewAsType(source, R.id.textStatus, "field 'textStatus'", TextView.class);
        target.linkOrderFilter = Utils.findRequiredViewAsType(source, R.id.link_order_filter, "field 'linkOrderFilter'", TextView.class);
        target.imageWaterfilter = Utils.findRequiredViewAsType(source, R.id.img_waterfilter_instruction, "field 'imageWaterfilter'", ImageView.class);
    }

    @Override
    public void unbind() {
        FridgeAirFilterFragment target = this.target;
        // A second unbind throws, because the target was set to null the first time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textStatus = null;
        target.linkOrderFilter = null;
        target.imageWaterfilter = null;
    }
}
