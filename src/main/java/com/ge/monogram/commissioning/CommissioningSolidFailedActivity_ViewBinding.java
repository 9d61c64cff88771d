/*
 * Fills and clears the two view fields of CommissioningSolidFailedActivity by id lookup under a
 * root view.
 */
package com.ge.monogram.commissioning;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;

import com.ge.monogram.R;

public class CommissioningSolidFailedActivity_ViewBinding implements Unbinder {
  private CommissioningSolidFailedActivity target;

  public CommissioningSolidFailedActivity_ViewBinding(CommissioningSolidFailedActivity target) {
    // Uses the window's decor view as the root, so setContentView must run before binding, as
    // onCreate does.
    this(target, target.getWindow().getDecorView());
  }

  public CommissioningSolidFailedActivity_ViewBinding(CommissioningSolidFailedActivity target,
      View source) {
    this.target = target;

    // A missing id or a view of the wrong type makes the lookup throw, naming the field.
    target.contentTextView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.commissioningfailedSolidContents, "field 'contentTextView'", TextView.class);
    target.relaunchApp = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.comissioningSolidButton, "field 'relaunchApp'", Button.class);
  }

  @Override
  public void unbind() {
    CommissioningSolidFailedActivity target = this.target;
    // The first unbind clears target and both views; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contentTextView = null;
    target.relaunchApp = null;
  }
}
