/*
 * Fills the fields of a DashboardCardNewView from its view tree and resource colors, and clears
 * the view fields again on unbind.
 */
package com.ge.monogram.applianceUI.dashboard;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ge.monogram.R;

public class DashboardCardNewView_ViewBinding implements Unbinder {
  private DashboardCardNewView target;

  public DashboardCardNewView_ViewBinding(DashboardCardNewView target) {
    // The card itself is the search root, so the ids must be in the layout inflated into it.
    this(target, target);
  }

  public DashboardCardNewView_ViewBinding(DashboardCardNewView target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing, and the AsType variants also throw if the view is
    // not of the given class; the message names the field.
    target.cardBackgroundView = Utils.findRequiredViewAsType(source, R.id.card_background_image, "field 'cardBackgroundView'", ImageView.class);
    target.nickNameView = Utils.findRequiredViewAsType(source, R.id.nickName, "field 'nickNameView'", TextView.class);
    target.onlineView = Utils.findRequiredView(source, R.id.container_online, "field 'onlineView'");
    target.offlineView = Utils.findRequiredView(source, R.id.container_offline, "field 'offlineView'");
    target.firstLineView = Utils.findRequiredView(source, R.id.line_1, "field 'firstLineView'");
    target.secondLineView = Utils.findRequiredView(source, R.id.line_2, "field 'secondLineView'");
    target.thirdLineView = Utils.findRequiredView(source, R.id.line_3, "field 'thirdLineView'");
    Context context = source.getContext();
    // Colors are resolved once from the source view's context into plain ints.
    target.selectedColor = android.support.v4.content.ContextCompat.getColor(context, R.color.dashboardCardSelected);
    target.dimmedColor = android.support.v4.content.ContextCompat.getColor(context, R.color.dashboardCardDimOut);
  }

  @Override
  public void unbind() {
    DashboardCardNewView target = this.target;
    // A second unbind throws, because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cardBackgroundView = null;
    target.nickNameView = null;
    target.onlineView = null;
    target.offlineView = null;
    target.firstLineView = null;
    target.secondLineView = null;
    target.thirdLineView = null;
  }
}
