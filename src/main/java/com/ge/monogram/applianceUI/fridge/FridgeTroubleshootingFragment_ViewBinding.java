/*
 * Binds the fridge troubleshooting screen's views and click handlers onto a
 * FridgeTroubleshootingFragment, and later undoes that binding. The constructor looks up each
 * required view under the source view and stores six of them in the fragment's fields. It wires
 * four clickable views to fragment methods through debouncing listeners and keeps references to
 * those four. unbind() may run only once after construction: it clears the fragment fields,
 * detaches the four listeners and drops the references, and a second call throws
 * IllegalStateException.
 */
package com.ge.monogram.applianceUI.fridge;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.monogram.R;

public class FridgeTroubleshootingFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind(), which is how a repeated unbind is detected.
   */
  private FridgeTroubleshootingFragment target;

  /**
   * This and the next three view references exist only so unbind() can remove their click
   * listeners.
   */
  private View viewHeaderLedFlashing;

  private View viewHeaderLedOff;

  private View viewButtonReconnectWifi;

  private View viewButtonReinstall;

  public FridgeTroubleshootingFragment_ViewBinding(final FridgeTroubleshootingFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent under source; the quoted text names the member
    // in that error.
    target.layoutLedFlasing = Utils.findRequiredView(source, R.id.troubleshooting_led_flashing_content, "field 'layoutLedFlasing'");
    target.layoutLedOff = Utils.findRequiredView(source, R.id.troubleshooting_led_off_content, "field 'layoutLedOff'");
    target.imageExpandFlashing = Utils.findRequiredViewAsType(source, R.id.image_led_flashing_toggle, "field 'imageExpandFlashing'", ImageView.class);
    target.imageExpandOff = Utils.findRequiredViewAsType(source, R.id.image_led_off_toggle, "field 'imageExpandOff'", ImageView.class);
    target.textLedFlashing = Utils.findRequiredViewAsType(source, R.id.text_led_flashing, "field 'textLedFlashing'", TextView.class);
    target.textLedOff = Utils.findRequiredViewAsType(source, R.id.text_led_off, "field 'textLedOff'", TextView.class);
    view = Utils.findRequiredView(source, R.id.header_led_flashing, "method 'onClickLedFlashing'");
    viewHeaderLedFlashing = view;
    // The debouncing listener ignores a second click that arrives before the first has been
    // handled, so onClickLedFlashing is not run twice for one double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickLedFlashing();
      }
    });
    view = Utils.findRequiredView(source, R.id.header_led_off, "method 'onClickLedOff'");
    viewHeaderLedOff = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickLedOff();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_reconnect_wifi, "method 'onClickReconnectWifi'");
    viewButtonReconnectWifi = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickReconnectWifi();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_remove_reinstall_connectplus2, "method 'onClickReinstall'");
    viewButtonReinstall = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickReinstall();
      }
    });
  }

  @Override
  public void unbind() {
    FridgeTroubleshootingFragment target = this.target;
    // Guards against a second unbind(), whose target would already be null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The local copy keeps the fragment reachable while its fields are cleared below.
    this.target = null;

    target.layoutLedFlasing = null;
    target.layoutLedOff = null;
    target.imageExpandFlashing = null;
    target.imageExpandOff = null;
    target.textLedFlashing = null;
    target.textLedOff = null;

    // Removing each listener stops the view from calling into a fragment whose bindings are gone.
    viewHeaderLedFlashing.setOnClickListener(null);
    viewHeaderLedFlashing = null;
    viewHeaderLedOff.setOnClickListener(null);
    viewHeaderLedOff = null;
    viewButtonReconnectWifi.setOnClickListener(null);
    viewButtonReconnectWifi = null;
    viewButtonReinstall.setOnClickListener(null);
    viewButtonReinstall = null;
  }
}
