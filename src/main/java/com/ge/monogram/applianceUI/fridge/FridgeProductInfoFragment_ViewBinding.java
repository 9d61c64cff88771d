/*
 * Connects a FridgeProductInfoFragment to its inflated layout. The constructor looks up each
 * required view by id and stores it in the fragment's fields. It also attaches debounced click
 * listeners that call the fragment's remove-appliance, software-update and edit-nickname handlers,
 * and keeps those three clickable views here so unbind can detach the listeners later. unbind must
 * follow the constructor: it nulls the fragment's view fields and removes the listeners, and a
 * second call throws because target is already null.
 */
package com.ge.monogram.applianceUI.fridge;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.monogram.R;

public class FridgeProductInfoFragment_ViewBinding implements Unbinder {
  /**
   * Held so unbind can clear the fragment's fields; unbind sets it to null, and that null is how a
   * repeated unbind is detected.
   */
  private FridgeProductInfoFragment target;

  /**
   * Kept only so unbind can remove this view's click listener; the listener holds the fragment.
   */
  private View removeButtonView;

  private View softwareUpdateButtonView;

  private View editNicknameButtonView;

  public FridgeProductInfoFragment_ViewBinding(final FridgeProductInfoFragment target, View source) {
    this.target = target;

    // Reused for each clickable view in turn, so its value is copied into the matching field
    // before the next lookup overwrites it.
    View view;
    target.fridge_texttitlenickname = Utils.findRequiredViewAsType(source, R.id.textTitleNickName, "field 'fridge_texttitlenickname'", TextView.class);
    // findRequiredView throws when the id is absent from source; the description string names the
    // field and method so that failure says what was being bound.
    view = Utils.findRequiredView(source, R.id.btn_remove_appliance, "field 'removeappliance' and method 'onClickRemoveAppliance'");
    target.removeappliance = Utils.castView(view, R.id.btn_remove_appliance, "field 'removeappliance'", Button.class);
    removeButtonView = view;
    // The debouncing listener drops repeated taps that arrive before it re-enables, so one quick
    // double tap starts only one remove.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickRemoveAppliance();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_software_update, "field 'softwareupdate' and method 'onClickSoftwareUpdate'");
    target.softwareupdate = Utils.castView(view, R.id.btn_software_update, "field 'softwareupdate'", Button.class);
    softwareUpdateButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSoftwareUpdate();
      }
    });
    target.fridgewifimodulesoftwareversion = Utils.findRequiredViewAsType(source, R.id.fridge_wifimodule_softwareversion, "field 'fridgewifimodulesoftwareversion'", TextView.class);
    target.fridgesoftwareversion = Utils.findRequiredViewAsType(source, R.id.fridge_softwareversion, "field 'fridgesoftwareversion'", TextView.class);
    target.fridgeserialnumber = Utils.findRequiredViewAsType(source, R.id.fridge_serialnumber, "field 'fridgeserialnumber'", TextView.class);
    target.fridgemodelnumber = Utils.findRequiredViewAsType(source, R.id.fridge_modelnumber, "field 'fridgemodelnumber'", TextView.class);
    target.textProductName = Utils.findRequiredViewAsType(source, R.id.text_product_name, "field 'textProductName'", TextView.class);
    target.textNickName = Utils.findRequiredViewAsType(source, R.id.text_nickname, "field 'textNickName'", TextView.class);
    target.textViewModelNumber = Utils.findRequiredViewAsType(source, R.id.text_model_number, "field 'textViewModelNumber'", TextView.class);
    target.textViewSerialNumber = Utils.findRequiredViewAsType(source, R.id.text_serial_number, "field 'textViewSerialNumber'", TextView.class);
    target.textViewSoftwareVersion = Utils.findRequiredViewAsType(source, R.id.text_software_version, "field 'textViewSoftwareVersion'", TextView.class);
    target.textViewWiFiNumber = Utils.findRequiredViewAsType(source, R.id.text_wifi_module_version, "field 'textViewWiFiNumber'", TextView.class);
    // This button is bound for its click only; no fragment field holds it, which is why unbind has
    // no target field to null for it.
    view = Utils.findRequiredView(source, R.id.btn_edit_nickname, "method 'onClickEditNickName'");
    editNicknameButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEditNickName();
      }
    });
  }

  @Override
  public void unbind() {
    // Copied to a local before this.target is cleared, so the fragment's fields can still be
    // nulled through it below.
    FridgeProductInfoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fridge_texttitlenickname = null;
    target.removeappliance = null;
    target.softwareupdate = null;
    target.fridgewifimodulesoftwareversion = null;
    target.fridgesoftwareversion = null;
    target.fridgeserialnumber = null;
    target.fridgemodelnumber = null;
    target.textProductName = null;
    target.textNickName = null;
    target.textViewModelNumber = null;
    target.textViewSerialNumber = null;
    target.textViewSoftwareVersion = null;
    target.textViewWiFiNumber = null;

    // Detaching the listeners stops the views from keeping the fragment reachable through the
    // anonymous listeners that capture target.
    removeButtonView.setOnClickListener(null);
    removeButtonView = null;
    softwareUpdateButtonView.setOnClickListener(null);
    softwareUpdateButtonView = null;
    editNicknameButtonView.setOnClickListener(null);
    editNicknameButtonView = null;
  }
}
