/*
 * Binds RemoveConnectPlus's toolbar, circle image, content text and next button from a view tree,
 * and routes debounced clicks on the button to the screen's onClickNext; unbind clears the fields
 * and the listener again.
 */
package com.ge.monogram.applianceUI;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.monogram.R;

public class RemoveConnectPlus_ViewBinding implements Unbinder {
  private RemoveConnectPlus target;

  /**
   * Kept so unbind can still detach the click listener after the target's field is nulled.
   */
  private View nextButtonView;

  public RemoveConnectPlus_ViewBinding(RemoveConnectPlus target) {
    // With no view given, the activity's decor view is the root searched.
    this(target, target.getWindow().getDecorView());
  }

  public RemoveConnectPlus_ViewBinding(final RemoveConnectPlus target, View source) {
    this.target = target;

    View view;
    // Each lookup throws when the ID is absent or the view has another type, naming the field in
    // the message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.app_bar, "field 'toolbar'", Toolbar.class);
    target.imgCircle = Utils.findRequiredViewAsType(source, R.id.commissioning_circle_image, "field 'imgCircle'", ImageView.class);
    target.textContent = Utils.findRequiredViewAsType(source, R.id.commissioning_text_content, "field 'textContent'", TextView.class);
    view = Utils.findRequiredView(source, R.id.commissioning_button_next, "field 'btnNext' and method 'onClickNext'");
    target.btnNext = Utils.castView(view, R.id.commissioning_button_next, "field 'btnNext'", Button.class);
    nextButtonView = view;
    // The debouncing listener ignores a repeated click that arrives before the first is handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickNext();
      }
    });
  }

  @Override
  public void unbind() {
    RemoveConnectPlus target = this.target;
    // target is nulled on the first unbind, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.imgCircle = null;
    target.textContent = null;
    target.btnNext = null;

    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
  }
}
