/*
 * Connects the model-number activity's views and handlers. The constructor looks up each required
 * view, assigns it to the activity's fields, and forwards after-text changes to submitButtonStatus
 * and debounced clicks to onClickNextButton. The edit text and button are kept so unbind can
 * remove exactly those listeners and null every bound field; a second unbind throws.
 */
package com.ge.monogram.commissioning;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.monogram.R;

public class CommissioningCheckModelNumberActivity_ViewBinding implements Unbinder {
  private CommissioningCheckModelNumberActivity target;

  private View editTextView;
  private TextWatcher textWatcher;
  private View nextButtonView;

  public CommissioningCheckModelNumberActivity_ViewBinding(CommissioningCheckModelNumberActivity target) {
    // The window's decor view is the search root, so the activity's whole layout is covered.
    this(target, target.getWindow().getDecorView());
  }

  public CommissioningCheckModelNumberActivity_ViewBinding(final CommissioningCheckModelNumberActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws with the quoted description when the id is absent, so a missing view
    // fails at bind time rather than later.
    view = Utils.findRequiredView(source, R.id.commissioning_check_model_number_edit_text, "field 'modelNumberEditText' and method 'submitButtonStatus'");
    target.modelNumberEditText = Utils.castView(view, R.id.commissioning_check_model_number_edit_text, "field 'modelNumberEditText'", EditText.class);
    editTextView = view;
    // Only afterTextChanged is forwarded, matching the AFTER_TEXT_CHANGED callback declared on the
    // activity.
    textWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        target.submitButtonStatus(editable);
      }
    };
    ((TextView) view).addTextChangedListener(textWatcher);
    view = Utils.findRequiredView(source, R.id.commissioning_check_model_number_next_button, "field 'nextButton' and method 'onClickNextButton'");
    target.nextButton = Utils.castView(view, R.id.commissioning_check_model_number_next_button, "field 'nextButton'", Button.class);
    nextButtonView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has moved past the
    // first one, so rapid taps reach onClickNextButton once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickNextButton();
      }
    });
    target.rectangleImageView = Utils.findRequiredViewAsType(source, R.id.commissioning_rect_image, "field 'rectangleImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    CommissioningCheckModelNumberActivity target = this.target;
    // target also serves as the bound flag: it is nulled here, so a repeated unbind throws instead
    // of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.modelNumberEditText = null;
    target.nextButton = null;
    target.rectangleImageView = null;

    ((TextView) editTextView).removeTextChangedListener(textWatcher);
    textWatcher = null;
    editTextView = null;
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
  }
}
