/*
 * Binds the oven product-info fragment's views to its fields and sends three button clicks to its
 * handlers; unbind() later reverses all of it. The constructor looks up each view by resource id
 * in the source view and writes it into a field of the target fragment. For each clickable view it
 * also keeps its own reference, so unbind() can still detach the listener after the fragment's
 * fields are cleared. The constructor must run once, before the fragment reads these fields, and
 * unbind() may run only once after that.
 */
package com.ge.monogram.applianceUI.oven;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.monogram.R;

public class OvenProductInfoFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind(); null here means the bindings are gone, and a
   * second unbind() throws.
   */
  private OvenProductInfoFragment target;

  /**
   * Held apart from the target's button field so that unbind() can remove this view's listener
   * once the target field is null.
   */
  private View viewSoftwareUpdate;

  private View viewRemoveAppliance;

  private View viewEditNickName;

  /**
   * Each lookup throws IllegalStateException if the id is missing from source, and its description
   * string names the field or method in the error message.
   */
  public OvenProductInfoFragment_ViewBinding(final OvenProductInfoFragment target, View source) {
    this.target = target;

    View view;
    target.textovenproductnickname = Utils.findRequiredViewAsType(source, R.id.textTitleNickName, "field 'textovenproductnickname'", TextView.class);
    target.textovenmodelnumber = Utils.findRequiredViewAsType(source, R.id.fridge_modelnumber, "field 'textovenmodelnumber'", TextView.class);
    target.textovenserialnuber = Utils.findRequiredViewAsType(source, R.id.fridge_serialnumber, "field 'textovenserialnuber'", TextView.class);
    target.textovensoftwareversion = Utils.findRequiredViewAsType(source, R.id.fridge_softwareversion, "field 'textovensoftwareversion'", TextView.class);
    target.textovenwifimodulesoftwareversion = Utils.findRequiredViewAsType(source, R.id.fridge_wifimodule_softwareversion, "field 'textovenwifimodulesoftwareversion'", TextView.class);
    // One lookup serves both the button field and the click handler; castView then checks that the
    // found view really is a Button.
    view = Utils.findRequiredView(source, R.id.btn_software_update, "field 'buttonovensoftwareupdate' and method 'onClickSoftwareUpdate'");
    target.buttonovensoftwareupdate = Utils.castView(view, R.id.btn_software_update, "field 'buttonovensoftwareupdate'", Button.class);
    viewSoftwareUpdate = view;
    // The debouncing listener drops a repeat click that arrives before the previous one is
    // finished, so a fast double tap calls onClickSoftwareUpdate only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSoftwareUpdate();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_remove_appliance, "field 'buttonovenremoveappliance' and method 'onClickRemoveAppliance'");
    target.buttonovenremoveappliance = Utils.castView(view, R.id.btn_remove_appliance, "field 'buttonovenremoveappliance'", Button.class);
    viewRemoveAppliance = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickRemoveAppliance();
      }
    });
    target.textProductName = Utils.findRequiredViewAsType(source, R.id.text_product_name, "field 'textProductName'", TextView.class);
    target.textNickName = Utils.findRequiredViewAsType(source, R.id.text_nickname, "field 'textNickName'", TextView.class);
    target.textViewModelNumber = Utils.findRequiredViewAsType(source, R.id.text_model_number, "field 'textViewModelNumber'", TextView.class);
    target.textViewSerialNumber = Utils.findRequiredViewAsType(source, R.id.text_serial_number, "field 'textViewSerialNumber'", TextView.class);
    target.textViewSoftwareVersion = Utils.findRequiredViewAsType(source, R.id.text_software_version, "field 'textViewSoftwareVersion'", TextView.class);
    target.textViewWiFiNumber = Utils.findRequiredViewAsType(source, R.id.text_wifi_module_version, "field 'textViewWiFiNumber'", TextView.class);
    // Only a handler is bound here and the fragment gets no field, so this class holds the only
    // reference used to detach the listener.
    view = Utils.findRequiredView(source, R.id.btn_edit_nickname, "method 'onClickEditNickName'");
    viewEditNickName = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEditNickName();
      }
    });
  }

  @Override
  public void unbind() {
    OvenProductInfoFragment target = this.target;
    // Clearing this.target first makes a repeated unbind() fail at this check instead of running
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textovenproductnickname = null;
    target.textovenmodelnumber = null;
    target.textovenserialnuber = null;
    target.textovensoftwareversion = null;
    target.textovenwifimodulesoftwareversion = null;
    target.buttonovensoftwareupdate = null;
    target.buttonovenremoveappliance = null;
    target.textProductName = null;
    target.textNickName = null;
    target.textViewModelNumber = null;
    target.textViewSerialNumber = null;
    target.textViewSoftwareVersion = null;
    target.textViewWiFiNumber = null;

    // Removing each listener drops the anonymous class's reference to the fragment, so a view that
    // outlives the fragment no longer reaches it.
    viewSoftwareUpdate.setOnClickListener(null);
    viewSoftwareUpdate = null;
    viewRemoveAppliance.setOnClickListener(null);
    viewRemoveAppliance = null;
    viewEditNickName.setOnClickListener(null);
    viewEditNickName = null;
  }
}
