/*
 * Binds CommissioningCommonView's image, description, Next button and show-me-how link from the
 * given root, and routes the two clicks to next and showMeHow. unbind clears the fields and
 * detaches both click listeners, and may run once only.
 */
package com.ge.monogram.commissioning.gasCooktop;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.monogram.R;

public class CommissioningCommonView_ViewBinding implements Unbinder {
  private CommissioningCommonView target;

  private View nextButtonView;
  private View showMeHowView;

  public CommissioningCommonView_ViewBinding(CommissioningCommonView target) {
    // The view is its own root, since initView inflates the layout into it.
    this(target, target);
  }

  public CommissioningCommonView_ViewBinding(final CommissioningCommonView target, View source) {
    this.target = target;

    View view;
    target.mainImageView = Utils.findRequiredViewAsType(source, R.id.commissioning_image_view, "field 'mainImageView'", ImageView.class);
    target.descriptionView = Utils.findRequiredViewAsType(source, R.id.description, "field 'descriptionView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.next_button, "field 'nextButton' and method 'next'");
    target.nextButton = Utils.castView(view, R.id.next_button, "field 'nextButton'", Button.class);
    nextButtonView = view;
    // DebouncingOnClickListener drops clicks that follow too closely after a previous one, so one
    // tap cannot advance the wizard twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.next();
      }
    });
    view = Utils.findRequiredView(source, R.id.show_me_how_button, "field 'showMeHowButton' and method 'showMeHow'");
    target.showMeHowButton = Utils.castView(view, R.id.show_me_how_button, "field 'showMeHowButton'", TextView.class);
    showMeHowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showMeHow();
      }
    });
  }

  @Override
  public void unbind() {
    CommissioningCommonView target = this.target;
    // A repeated unbind throws, because target was set to null the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainImageView = null;
    target.descriptionView = null;
    target.nextButton = null;
    target.showMeHowButton = null;

    // Detaching the listeners keeps the buttons from calling into the unbound view.
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
    showMeHowView.setOnClickListener(null);
    showMeHowView = null;
  }
}
