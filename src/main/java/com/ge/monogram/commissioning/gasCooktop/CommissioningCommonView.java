/*
 * A generic wizard page with an image, a description, a Next button and an optional show-me-how
 * link. initView inflates the page's layout into this view and binds its children. Next passes
 * this view to the listener set by the activity, which decides what to do from the view's type and
 * tag. Descriptions get a link movement method so clickable spans inside them react to taps.
 */
package com.ge.monogram.commissioning.gasCooktop;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ge.monogram.R;
import com.ge.monogram.commissioning.CommissioningFridgeCE5ShowMeHowActivity;

public class CommissioningCommonView extends CommissioningStepView {

  @BindView(R.id.commissioning_image_view)
  ImageView mainImageView;

  @BindView(R.id.description)
  TextView descriptionView;

  @BindView(R.id.next_button)
  Button nextButton;

  @BindView(R.id.show_me_how_button)
  TextView showMeHowButton;

  public CommissioningCommonView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override void initView() {
    LayoutInflater.from(getContext()).inflate(R.layout.view_commissioning_common, this);

    // Binding must follow inflation, because the bound children exist only after inflate.
    ButterKnife.bind(this);
  }

  @Override public void setImageResourceId(int resId) {
    // Glide loads the drawable resource into the image view, tied to this view's context.
    com.bumptech.glide.Glide.with(getContext())
        .load(Integer.valueOf(resId))
        .into(mainImageView);
  }

  @Override public void setDescription(int resId) {
    // LinkMovementMethod makes ClickableSpans, such as those from ClickTagHandler, respond to
    // taps. It is set again on every description change.
    descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
    descriptionView.setText(resId);
  }
  
  @Override public void setDescription(Spanned contents) {
    descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
    descriptionView.setText(contents);
  }
  
  @Override public void setDescription(String contents) {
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
    // Forces a redraw so the enabled state shows at once.
    nextButton.invalidate();
  }

  @Override public void setVisibleShowMeHow(boolean visible) {
    if (visible) {
      showMeHowButton.setVisibility(VISIBLE);
    } else {
      // GONE also removes the link's space from the layout, unlike INVISIBLE.
      showMeHowButton.setVisibility(GONE);
    }
  }

  @OnClick(R.id.next_button)
  public void next() {
    // Does nothing until a Next listener is set. Passing this view lets the handler check its
    // class and tag.
    if (listener != null) {
      listener.onClick(this);
    }
  }

  @OnClick(R.id.show_me_how_button)
  public void showMeHow() {
    // Opens the show-me-how screen. The context here is the activity that built the page.
    Intent intent = new Intent(getContext(), CommissioningFridgeCE5ShowMeHowActivity.class);
    getContext().startActivity(intent);
  }
}
