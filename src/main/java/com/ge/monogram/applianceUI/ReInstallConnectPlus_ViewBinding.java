/*
 * Connects ReInstallConnectPlus to its layout. The constructor looks up the required toolbar and
 * text view and wires the yes and no buttons to onClickYes and onClickNo through debouncing
 * listeners; unbind reverses all of it. The one-argument constructor binds against the activity's
 * decor view, so setContentView must already have run. Each findRequired lookup throws if its id
 * is missing from the layout, and the message names the field or method.
 */
package com.ge.monogram.applianceUI;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.monogram.R;

public class ReInstallConnectPlus_ViewBinding implements Unbinder {
  private ReInstallConnectPlus target;

  private View yesButtonView;

  private View noButtonView;

  public ReInstallConnectPlus_ViewBinding(ReInstallConnectPlus target) {
    this(target, target.getWindow().getDecorView());
  }

  public ReInstallConnectPlus_ViewBinding(final ReInstallConnectPlus target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.app_bar, "field 'toolbar'", Toolbar.class);
    target.textContent = Utils.findRequiredViewAsType(source, R.id.remove_oven_text_content, "field 'textContent'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_yes, "method 'onClickYes'");
    yesButtonView = view;
    // DebouncingOnClickListener ignores rapid repeat taps, which limits duplicate onClickYes calls
    // and duplicate delete requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickYes();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_no, "method 'onClickNo'");
    noButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickNo();
      }
    });
  }

  @Override
  public void unbind() {
    ReInstallConnectPlus target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.textContent = null;

    yesButtonView.setOnClickListener(null);
    yesButtonView = null;
    noButtonView.setOnClickListener(null);
    noButtonView = null;
  }
}
