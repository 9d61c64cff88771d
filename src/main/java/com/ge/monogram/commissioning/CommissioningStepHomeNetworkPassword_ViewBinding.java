/*
 * Connects the password screen's views to its activity: seven fields are filled, and click
 * handlers are attached to the connect button, the four test buttons, and two views that hand
 * focus to the password field. A text watcher on the password field reports each edit to
 * onPasswordChanged. Every view that gets a listener is also kept in a field of this binding, so
 * unbind can detach the listeners after it has cleared the activity's fields. The one-argument
 * constructor searches the activity's decor view, so the layout must be set first, and unbind may
 * be called only once.
 */
package com.ge.monogram.commissioning;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.monogram.R;

public class CommissioningStepHomeNetworkPassword_ViewBinding implements Unbinder {
  private CommissioningStepHomeNetworkPassword target;

  private View commissioningButtonView;

  /**
   * Kept together with passwordTextWatcher, because removing a watcher requires the same instance
   * that was added.
   */
  private View homePasswordView;

  private TextWatcher passwordTextWatcher;

  private View button1View;

  private View button2View;

  private View button3View;

  private View button4View;

  private View passwordLayoutView;

  private View apPasswordTextView;

  public CommissioningStepHomeNetworkPassword_ViewBinding(
      CommissioningStepHomeNetworkPassword target) {
    // The decor view is the root of the window, so every id in the content view lies beneath it.
    this(target, target.getWindow().getDecorView());
  }

  public CommissioningStepHomeNetworkPassword_ViewBinding(
      final CommissioningStepHomeNetworkPassword target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent; the quoted text names both the field and the
    // handler, so the error shows which binding failed.
    view = Utils.findRequiredView(source, R.id.commissioning_button_next, "field 'commissioningButton' and method 'onClickConnect'");
    target.commissioningButton = Utils.castView(view, R.id.commissioning_button_next, "field 'commissioningButton'", Button.class);
    commissioningButtonView = view;
    // The debouncing listener filters rapid repeat clicks, so a double tap cannot call
    // onClickConnect twice and finish the activity twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickConnect();
      }
    });
    view = Utils.findRequiredView(source, R.id.commissioning_ap_password_input, "field 'homePassword' and method 'onPasswordChanged'");
    target.homePassword = Utils.castView(view, R.id.commissioning_ap_password_input, "field 'homePassword'", EditText.class);
    homePasswordView = view;
    // Only afterTextChanged forwards the change, passing the field's complete Editable after each
    // edit, including text set from code such as the test-mode prefill.
    passwordTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        target.onPasswordChanged(s);
      }
    };
    ((TextView) view).addTextChangedListener(passwordTextWatcher);
    // testMode receives no listener, so it is looked up and cast in one step and not kept in a
    // field of this binding.
    target.testMode = Utils.findRequiredViewAsType(source, R.id.testMode, "field 'testMode'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.button1, "field 'button1' and method 'onClickButton1'");
    target.button1 = Utils.castView(view, R.id.button1, "field 'button1'", Button.class);
    button1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickButton1();
      }
    });
    view = Utils.findRequiredView(source, R.id.button2, "field 'button2' and method 'onClickButton2'");
    target.button2 = Utils.castView(view, R.id.button2, "field 'button2'", Button.class);
    button2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickButton2();
      }
    });
    view = Utils.findRequiredView(source, R.id.button3, "field 'button3' and method 'onClickButton3'");
    target.button3 = Utils.castView(view, R.id.button3, "field 'button3'", Button.class);
    button3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickButton3();
      }
    });
    view = Utils.findRequiredView(source, R.id.button4, "field 'button4' and method 'onClickButton4'");
    target.button4 = Utils.castView(view, R.id.button4, "field 'button4'", Button.class);
    button4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickButton4();
      }
    });
    // These two views are not stored in the activity; both send taps to passFocusToPasswordView,
    // so tapping the label or its surrounding layout focuses the input.
    view = Utils.findRequiredView(source, R.id.commissioning_ap_password_layout, "method 'passFocusToPasswordView'");
    passwordLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.passFocusToPasswordView();
      }
    });
    view = Utils.findRequiredView(source, R.id.commissioning_text_ap_password, "method 'passFocusToPasswordView'");
    apPasswordTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.passFocusToPasswordView();
      }
    });
  }

  @Override
  public void unbind() {
    CommissioningStepHomeNetworkPassword target = this.target;
    // Reading target before clearing it lets a second unbind call throw instead of failing on
    // views that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The activity's fields are cleared first; the listeners are then removed through this
    // binding's own view references.
    target.commissioningButton = null;
    target.homePassword = null;
    target.testMode = null;
    target.button1 = null;
    target.button2 = null;
    target.button3 = null;
    target.button4 = null;

    // Removing every listener and the text watcher stops the views from keeping the activity
    // reachable after unbinding.
    commissioningButtonView.setOnClickListener(null);
    commissioningButtonView = null;
    ((TextView) homePasswordView).removeTextChangedListener(passwordTextWatcher);
    passwordTextWatcher = null;
    homePasswordView = null;
    button1View.setOnClickListener(null);
    button1View = null;
    button2View.setOnClickListener(null);
    button2View = null;
    button3View.setOnClickListener(null);
    button3View = null;
    button4View.setOnClickListener(null);
    button4View = null;
    passwordLayoutView.setOnClickListener(null);
    passwordLayoutView = null;
    apPasswordTextView.setOnClickListener(null);
    apPasswordTextView = null;
  }
}
