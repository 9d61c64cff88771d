/*
 * Binds a PizzaOvenProductInfoFragment to its inflated view. The constructor looks up each
 * required view by id, stores the text views and buttons in the fragment's fields, and attaches
 * click listeners that call the fragment's software update, remove appliance and edit nickname
 * handlers. The three clicked views are also kept in this binder so that unbind can detach their
 * listeners later. unbind clears the fragment's fields and those listeners, and it works only
 * once.
 */
package com.ge.monogram.applianceUI.pizza;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.monogram.R;

public class PizzaOvenProductInfoFragment_ViewBinding implements Unbinder {
  /**
   * Holds the bound fragment, and null once unbind has run.
   */
  private PizzaOvenProductInfoFragment target;

  /**
   * These views carry click listeners and are held only so unbind can remove them.
   */
  private View softwareUpdateView;

  private View removeApplianceView;

  private View editNickNameView;

  public PizzaOvenProductInfoFragment_ViewBinding(final PizzaOvenProductInfoFragment target,
      View source) {
    this.target = target;

    // One local is reused for each of the three clickable lookups in turn.
    View view;
    // Butterknife throws if the id is absent or the view has the wrong type. The quoted text names
    // the field in that error.
    target.textovenmodelnumber = Utils.findRequiredViewAsType(source, R.id.fridge_modelnumber, "field 'textovenmodelnumber'", TextView.class);
    target.textovenserialnuber = Utils.findRequiredViewAsType(source, R.id.fridge_serialnumber, "field 'textovenserialnuber'", TextView.class);
    target.textovensoftwareversion = Utils.findRequiredViewAsType(source, R.id.fridge_softwareversion, "field 'textovensoftwareversion'", TextView.class);
    target.textovenwifimodulesoftwareversion = Utils.findRequiredViewAsType(source, R.id.fridge_wifimodule_softwareversion, "field 'textovenwifimodulesoftwareversion'", TextView.class);
    // The button is found first as a plain View so that the same reference can be cast into the
    // fragment field and also receive the listener.
    view = Utils.findRequiredView(source, R.id.btn_software_update, "field 'buttonovensoftwareupdate' and method 'onClickSoftwareUpdate'");
    target.buttonovensoftwareupdate = Utils.castView(view, R.id.btn_software_update, "field 'buttonovensoftwareupdate'", Button.class);
    softwareUpdateView = view;
    // The debouncing listener suppresses rapid repeat clicks, so a quick double tap does not start
    // two updates.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSoftwareUpdate();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_remove_appliance, "field 'buttonovenremoveappliance' and method 'onClickRemoveAppliance'");
    target.buttonovenremoveappliance = Utils.castView(view, R.id.btn_remove_appliance, "field 'buttonovenremoveappliance'", Button.class);
    removeApplianceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickRemoveAppliance();
      }
    });
    target.textovenproductnickname = Utils.findRequiredViewAsType(source, R.id.textTitleNickName, "field 'textovenproductnickname'", TextView.class);
    target.textProductName = Utils.findRequiredViewAsType(source, R.id.text_product_name, "field 'textProductName'", TextView.class);
    target.textNickName = Utils.findRequiredViewAsType(source, R.id.text_nickname, "field 'textNickName'", TextView.class);
    target.textViewModelNumber = Utils.findRequiredViewAsType(source, R.id.text_model_number, "field 'textViewModelNumber'", TextView.class);
    target.textViewSerialNumber = Utils.findRequiredViewAsType(source, R.id.text_serial_number, "field 'textViewSerialNumber'", TextView.class);
    target.textViewSoftwareVersion = Utils.findRequiredViewAsType(source, R.id.text_software_version, "field 'textViewSoftwareVersion'", TextView.class);
    target.textViewWiFiNumber = Utils.findRequiredViewAsType(source, R.id.text_wifi_module_version, "field 'textViewWiFiNumber'", TextView.class);
    // Only a listener is bound here, because the edit nickname button has no matching field on the
    // fragment.
    view = Utils.findRequiredView(source, R.id.btn_edit_nickname, "method 'onClickEditNickName'");
    editNickNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEditNickName();
      }
    });
  }

  @Override
  public void unbind() {
    PizzaOvenProductInfoFragment target = this.target;
    // target doubles as the bound flag, so a second unbind fails here instead of clearing views
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so any later call reaches the check above.
    this.target = null;

    target.textovenmodelnumber = null;
    target.textovenserialnuber = null;
    target.textovensoftwareversion = null;
    target.textovenwifimodulesoftwareversion = null;
    target.buttonovensoftwareupdate = null;
    target.buttonovenremoveappliance = null;
    target.textovenproductnickname = null;
    target.textProductName = null;
    target.textNickName = null;
    target.textViewModelNumber = null;
    target.textViewSerialNumber = null;
    target.textViewSoftwareVersion = null;
    target.textViewWiFiNumber = null;

    // The anonymous listeners capture the fragment, so removing them stops the views from keeping
    // it reachable.
    softwareUpdateView.setOnClickListener(null);
    softwareUpdateView = null;
    removeApplianceView.setOnClickListener(null);
    removeApplianceView = null;
    editNickNameView.setOnClickListener(null);
    editNickNameView = null;
  }
}
