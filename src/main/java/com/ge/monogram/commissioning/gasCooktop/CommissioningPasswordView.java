/*
 * The wizard's password page: an image, a description and a password field above a Next button.
 * Each text change sets the field's colour and enables Next only for an exactly 8-character entry.
 * The activity reads the entry through getPassword when Next is pressed, and empties it with
 * clearPassword before returning here after a failed attempt. The show-me-how link does not exist
 * on this page, so that setter does nothing.
 */
package com.ge.monogram.commissioning.gasCooktop;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.ge.monogram.R;

public class CommissioningPasswordView extends CommissioningStepView {

  @BindView(R.id.commissioning_image_view)
  ImageView mainImageView;

  @BindView(R.id.description)
  TextView descriptionView;

  @BindView(R.id.next_button)
  Button nextButton;

  @BindView(R.id.password_view)
  EditText passwordInput;

  /**
   * Resolved colour values: normal text for a valid length, warning colour otherwise.
   */
  @BindColor(R.color.colorPrimaryText)
  int normalColor;

  @BindColor(R.color.colorWarning)
  int warningColor;

  public CommissioningPasswordView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override void initView() {
    LayoutInflater.from(getContext()).inflate(R.layout.view_commissioning_password, this);

    // Must follow inflation so the password field and other children can be found.
    ButterKnife.bind(this);
  }

  @Override public void setImageResourceId(int resId) {
    // Same Glide loading as the common view.
    com.bumptech.glide.Glide.with(getContext())
        .load(Integer.valueOf(resId))
        .into(mainImageView);
  }

  @Override public void setDescription(int resId) {
    // Lets ClickableSpans in the description react to taps.
    descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
    descriptionView.setText(resId);
  }
  
  @Override public void setDescription(String contents) {
    descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
    descriptionView.setText(contents);
  }
  
  @Override public void setDescription(Spanned contents) {
    descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
    descriptionView.setText(contents);
  }

  @Override public void setNextButtonText(int resid) {
    nextButton.setText(resid);
  }

  @Override public void setNextButtonText(String contents) {
    nextButton.setText(contents);
  }

  @Override public void setNextButtonEnable(boolean enable) {
    nextButton.setEnabled(enable);
    nextButton.invalidate();
  }

  public String getPassword() {
    // Returns whatever is typed, of any length. The activity still skips empty values.
    return passwordInput.getText().toString();
  }

  public void clearPassword() {
    // Empties the field so the user retypes after a wrong-password result or a retry.
    passwordInput.setText("");
  }

  /**
   * This page has no show-me-how link, so the call is ignored.
   */
  @Override public void setVisibleShowMeHow(boolean visible) {
  }

  // enables the next button only for an 8-character password
  @OnTextChanged
  void checkPassword(Editable s) {
    // Exactly 8 characters is required: 7 or 9 give the warning colour and a disabled Next, and 8
    // gives the normal colour and enables Next.
    if (s != null && s.length() == 8) {
      passwordInput.setTextColor(normalColor);
      setNextButtonEnable(true);
    } else {
      passwordInput.setTextColor(warningColor);
      setNextButtonEnable(false);
    }
  }

  @OnClick(R.id.next_button)
  public void next() {
    // Same handoff as the common view. The activity's handler then reads getPassword from this
    // view.
    if (listener != null) {
      listener.onClick(this);
    }
  }
}
