/*
 * Connects the failure screen's eight view fields to views found by id, and clears them again on
 * unbind. Each lookup is required, so a missing or mistyped view stops binding with an error that
 * names the field.
 */
package com.ge.monogram.commissioning;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ge.monogram.R;

public class CommissioningOopsFailedActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled; unbind sets it to null, which marks the bindings as
   * cleared.
   */
  private CommissioningOopsFailedActivity target;

  public CommissioningOopsFailedActivity_ViewBinding(CommissioningOopsFailedActivity target) {
    // With no root view given, the window's decor view is used, so ids are looked up in the whole
    // activity layout.
    this(target, target.getWindow().getDecorView());
  }

  public CommissioningOopsFailedActivity_ViewBinding(CommissioningOopsFailedActivity target,
      View source) {
    this.target = target;

    // Each call looks up the id under source and casts the view to the stated type; the string
    // names the field in any error.
    target.upperContainerView = Utils.findRequiredViewAsType(source, R.id.upper_container, "field 'upperContainerView'", FrameLayout.class);
    target.lowerContainerView = Utils.findRequiredViewAsType(source, R.id.lower_container, "field 'lowerContainerView'", FrameLayout.class);
    target.solidTextView = Utils.findRequiredViewAsType(source, R.id.commissioningoopsfailedSolid, "field 'solidTextView'", TextView.class);
    target.flashTextView = Utils.findRequiredViewAsType(source, R.id.commissioningoopsfailedFlash, "field 'flashTextView'", TextView.class);
    target.upperImageView = Utils.findRequiredViewAsType(source, R.id.commissioning_upper_image_back, "field 'upperImageView'", ImageView.class);
    target.lowerImageView = Utils.findRequiredViewAsType(source, R.id.commissioning_lower_image_back, "field 'lowerImageView'", ImageView.class);
    target.upperFlashingImageView = Utils.findRequiredViewAsType(source, R.id.commissioning_upper_image_flashing, "field 'upperFlashingImageView'", ImageView.class);
    target.lowerFlashingImageView = Utils.findRequiredViewAsType(source, R.id.commissioning_lower_image_flashing, "field 'lowerFlashingImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    CommissioningOopsFailedActivity target = this.target;
    // A second call to unbind throws, because the first call already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.upperContainerView = null;
    target.lowerContainerView = null;
    target.solidTextView = null;
    target.flashTextView = null;
    target.upperImageView = null;
    target.lowerImageView = null;
    target.upperFlashingImageView = null;
    target.lowerFlashingImageView = null;
  }
}
