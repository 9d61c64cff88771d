/*
 * Binds CommissioningConnectingActivity's content text, test mode layout and four buttons from a
 * view tree. It sends debounced clicks on button1 to button4 to onClickButton1 to onClickButton4.
 * Each button view is kept in its own field so unbind can remove its click listener. unbind also
 * nulls the target's bound fields and throws if called twice.
 */
package com.ge.monogram.commissioning;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.monogram.R;

public class CommissioningConnectingActivity_ViewBinding implements Unbinder {
  private CommissioningConnectingActivity target;

  /**
   * The four button views are held here, apart from the target's fields, so unbind can still reach
   * them after nulling those.
   */
  private View button1View;

  private View button2View;

  private View button3View;

  private View button4View;

  public CommissioningConnectingActivity_ViewBinding(CommissioningConnectingActivity target) {
    // With no view given, the activity's decor view is the root searched.
    this(target, target.getWindow().getDecorView());
  }

  public CommissioningConnectingActivity_ViewBinding(final CommissioningConnectingActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws when the ID is missing, and the typed lookups and castView also throw
    // when the view is of another type; the message names the field.
    target.contentTextView = Utils.findRequiredViewAsType(source, R.id.contents, "field 'contentTextView'", TextView.class);
    target.testMode = Utils.findRequiredViewAsType(source, R.id.comissionconnect_test_mode, "field 'testMode'", LinearLayout.class);
    // findRequiredView then castView is used where the view also gets a listener, so the untyped
    // view can be kept in button1View.
    view = Utils.findRequiredView(source, R.id.button1, "field 'button1' and method 'onClickButton1'");
    target.button1 = Utils.castView(view, R.id.button1, "field 'button1'", Button.class);
    button1View = view;
    // The debouncing listener ignores a repeated click that arrives before the first is handled;
    // the same holds for the other three buttons.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickButton1();
      }
    });
    view = Utils.findRequiredView(source, R.id.button2, "field 'button2' and method 'onClickButton2'");
    target.button2 = Utils.castView(view, R.id.button2, "field 'button2'", Button.class);
    button2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickButton2();
      }
    });
    view = Utils.findRequiredView(source, R.id.button3, "field 'button3' and method 'onClickButton3'");
    target.button3 = Utils.castView(view, R.id.button3, "field 'button3'", Button.class);
    button3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickButton3();
      }
    });
    view = Utils.findRequiredView(source, R.id.button4, "field 'button4' and method 'onClickButton4'");
    target.button4 = Utils.castView(view, R.id.button4, "field 'button4'", Button.class);
    button4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickButton4();
      }
    });
  }

  @Override
  public void unbind() {
    CommissioningConnectingActivity target = this.target;
    // target is nulled first, so a repeated unbind fails here rather than touching cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contentTextView = null;
    target.testMode = null;
    target.button1 = null;
    target.button2 = null;
    target.button3 = null;
    target.button4 = null;

    // Removing the listeners drops the anonymous classes' references to the activity.
    button1View.setOnClickListener(null);
    button1View = null;
    button2View.setOnClickListener(null);
    button2View = null;
    button3View.setOnClickListener(null);
    button3View = null;
    button4View.setOnClickListener(null);
    button4View = null;
  }
}
