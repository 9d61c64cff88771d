/*
 * Fills the fields of a DashboardCardOldView from its own view tree and resource colors, and nulls
 * the view fields on unbind.
 */
package com.ge.monogram.applianceUI.dashboard;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ge.monogram.R;

public class DashboardCardOldView_ViewBinding implements Unbinder {
  private DashboardCardOldView target;

  public DashboardCardOldView_ViewBinding(DashboardCardOldView target) {
    // The card is its own search root, so the ids must belong to the layout inflated into it.
    this(target, target);
  }

  public DashboardCardOldView_ViewBinding(DashboardCardOldView target, View source) {
    this.target = target;

    target.cardBackgroundView = Utils.findRequiredViewAsType(source, R.id.card_background_image, "field 'cardBackgroundView'", ImageView.class);
    target.nickNameView = Utils.findRequiredViewAsType(source, R.id.nickName, "field 'nickNameView'", TextView.class);
    target.onlineView = Utils.findRequiredView(source, R.id.container_online, "field 'onlineView'");
    target.offlineView = Utils.findRequiredView(source, R.id.container_offline, "field 'offlineView'");
    // The two status views must be TextViews; a missing id or a different view class throws, and
    // the message names the field.
    target.labelView = Utils.findRequiredViewAsType(source, R.id.status1, "field 'labelView'", TextView.class);
    target.valueView = Utils.findRequiredViewAsType(source, R.id.status2, "field 'valueView'", TextView.class);
    Context context = source.getContext();
    target.selectedColor = android.support.v4.content.ContextCompat.getColor(context, R.color.dashboardCardSelected);
    // Both colors are read into ints here, and unbind leaves them as they are because it clears
    // only view references.
    target.dimmedColor = android.support.v4.content.ContextCompat.getColor(context, R.color.dashboardCardDimOut);
  }

  @Override
  public void unbind() {
    DashboardCardOldView target = this.target;
    // Calling unbind twice throws, since target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cardBackgroundView = null;
    target.nickNameView = null;
    target.onlineView = null;
    target.offlineView = null;
    target.labelView = null;
    target.valueView = null;
  }
}
