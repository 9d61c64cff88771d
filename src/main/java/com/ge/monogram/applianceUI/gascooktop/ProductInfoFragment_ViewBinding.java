/*
 * Connects the product info layout to a ProductInfoFragment. The constructor assigns the six text
 * views to the fragment's fields. It routes the edit nickname, software update and remove
 * appliance buttons to the fragment's handlers and loads two strings from resources. unbind()
 * clears the target, nulls the six view fields and detaches the three click listeners, and any
 * later call throws.
 */
package com.ge.monogram.applianceUI.gascooktop;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.monogram.R;

public class ProductInfoFragment_ViewBinding implements Unbinder {
    /**
     * Null after unbind(), which is how a repeated unbind() is detected.
     */
    private ProductInfoFragment target;

    /**
     * These buttons are kept only so unbind() can remove their click listeners.
     */
    private View viewEditNickname;
    private View viewSoftwareUpdate;
    private View viewRemoveAppliance;

    public ProductInfoFragment_ViewBinding(final ProductInfoFragment target, View source) {
        this.target = target;

        View view;
        // Each lookup fails at bind time if the layout lacks the id or the view is not a TextView.
        target.productNameTextView = Utils.findRequiredViewAsType(source, R.id.text_product_name, "field 'productNameTextView'", TextView.class);
        target.nickNameTextView = Utils.findRequiredViewAsType(source, R.id.text_nickname, "field 'nickNameTextView'", TextView.class);
        target.modelNumberTextView = Utils.findRequiredViewAsType(source, R.id.text_model_number, "field 'modelNumberTextView'", TextView.class);
        target.serialNumberTextView = Utils.findRequiredViewAsType(source, R.id.text_serial_number, "field 'serialNumberTextView'", TextView.class);
        target.softwareVersionTextView = Utils.findRequiredViewAsType(source, R.id.text_software_version, "field 'softwareVersionTextView'", TextView.class);
        target.wiFiNumberTextView = Utils.findRequiredViewAsType(source, R.id.text_wifi_module_version, "field 'wiFiNumberTextView'", TextView.class);
        // The buttons are bound only for their handlers; the fragment has no field for them.
        view = Utils.findRequiredView(source, R.id.btn_edit_nickname, "method 'onEditNicknameButtonClicked'");
        viewEditNickname = view;
        // The debouncing listener collapses rapid repeated taps, so a double tap does not open two
        // dialogs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onEditNicknameButtonClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_software_update, "method 'onSoftwareUpdateButtonClicked'");
        viewSoftwareUpdate = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSoftwareUpdateButtonClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_remove_appliance, "method 'onRemoveApplianceButtonClicked'");
        viewRemoveAppliance = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRemoveApplianceButtonClicked();
            }
        });

        Context context = source.getContext();
        Resources res = context.getResources();
        // These strings are not cleared in unbind(), so the fragment keeps them after its views
        // are released.
        target.undefinedMessage = res.getString(R.string.undefined);
        target.cooktop = res.getString(R.string.cooktop);
    }

    @Override
    public void unbind() {
        ProductInfoFragment target = this.target;
        // A second call throws here, which is why the fragment's onDestroyView() unbinds only when
        // a binder exists.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.productNameTextView = null;
        target.nickNameTextView = null;
        target.modelNumberTextView = null;
        target.serialNumberTextView = null;
        target.softwareVersionTextView = null;
        target.wiFiNumberTextView = null;

        viewEditNickname.setOnClickListener(null);
        viewEditNickname = null;
        viewSoftwareUpdate.setOnClickListener(null);
        viewSoftwareUpdate = null;
        viewRemoveAppliance.setOnClickListener(null);
        viewRemoveAppliance = null;
    }
}
