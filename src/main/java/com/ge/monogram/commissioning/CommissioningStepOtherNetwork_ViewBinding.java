/*
 * Binds the activity's view fields to views found under a root view and forwards their events.
 * Text changes on the name and password fields go to onNetworkNameChanged and onPasswordChanged,
 * and button clicks go to onClickConnect through a debouncing listener. The views and watchers are
 * kept in fields so unbind can detach exactly what was attached, clear the activity's fields, and
 * refuse a second call.
 */
package com.ge.monogram.commissioning;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.monogram.R;

public class CommissioningStepOtherNetwork_ViewBinding implements Unbinder {
  private CommissioningStepOtherNetwork target;

  private View otherNetworkView;
  private TextWatcher otherNetworkTextWatcher;
  private View passwordView;
  private TextWatcher passwordTextWatcher;
  private View nextButtonView;

  public CommissioningStepOtherNetwork_ViewBinding(CommissioningStepOtherNetwork target) {
    // Uses the window's decor view as the root, so ids are looked up across the whole activity
    // window.
    this(target, target.getWindow().getDecorView());
  }

  public CommissioningStepOtherNetwork_ViewBinding(final CommissioningStepOtherNetwork target,
      View source) {
    this.target = target;

    View view;
    // Each required lookup throws, naming the field, if the id is missing or the view has the
    // wrong type, so the layout must contain all five views.
    target.securityListView = Utils.findRequiredViewAsType(source, R.id.commissioning_securitylist, "field 'securityListView'", ListView.class);
    target.spinnerSecurity = Utils.findRequiredViewAsType(source, R.id.commissioning_othernetwork_security, "field 'spinnerSecurity'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.commissioning_othernetworkname, "field 'otherNetwork' and method 'onNetworkNameChanged'");
    target.otherNetwork = Utils.castView(view, R.id.commissioning_othernetworkname, "field 'otherNetwork'", EditText.class);
    otherNetworkView = view;
    // Only afterTextChanged forwards, passing the full edited text; the other two callbacks are
    // empty.
    otherNetworkTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        target.onNetworkNameChanged(s);
      }
    };
    ((TextView) view).addTextChangedListener(otherNetworkTextWatcher);
    view = Utils.findRequiredView(source, R.id.commissioning_otherpassword, "field 'password' and method 'onPasswordChanged'");
    target.password = Utils.castView(view, R.id.commissioning_otherpassword, "field 'password'", EditText.class);
    passwordView = view;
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
    view = Utils.findRequiredView(source, R.id.commissioning_button_next, "field 'nextButton' and method 'onClickConnect'");
    target.nextButton = Utils.castView(view, R.id.commissioning_button_next, "field 'nextButton'", Button.class);
    nextButtonView = view;
    // DebouncingOnClickListener drops clicks that come right after one it has just handled, so a
    // double tap runs onClickConnect once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickConnect();
      }
    });
  }

  @Override
  public void unbind() {
    CommissioningStepOtherNetwork target = this.target;
    // target also marks the bound state: it is nulled first, so a second unbind call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The activity's fields are cleared, then each listener added in the constructor is detached
    // from the view it was added to.
    target.securityListView = null;
    target.spinnerSecurity = null;
    target.otherNetwork = null;
    target.password = null;
    target.nextButton = null;

    ((TextView) otherNetworkView).removeTextChangedListener(otherNetworkTextWatcher);
    otherNetworkTextWatcher = null;
    otherNetworkView = null;
    ((TextView) passwordView).removeTextChangedListener(passwordTextWatcher);
    passwordTextWatcher = null;
    passwordView = null;
    // Clears whatever click listener the button has at this point.
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
  }
}
