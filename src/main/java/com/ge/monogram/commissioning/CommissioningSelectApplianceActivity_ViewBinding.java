/*
 * Fills the four view fields of CommissioningSelectApplianceActivity by looking up ids under a
 * root view, and clears them again on unbind.
 */
package com.ge.monogram.commissioning;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import com.ge.monogram.R;
import com.getbase.floatingactionbutton.AddFloatingActionButton;

public class CommissioningSelectApplianceActivity_ViewBinding implements Unbinder {
  private CommissioningSelectApplianceActivity target;

  public CommissioningSelectApplianceActivity_ViewBinding(CommissioningSelectApplianceActivity target) {
    // The decor view is the root, so the content view must already be set; onCreate calls
    // setContentView before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  public CommissioningSelectApplianceActivity_ViewBinding(CommissioningSelectApplianceActivity target,
      View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the id is missing from the layout or
    // the view has another type.
    target.layoutRoot = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.layout_root, "field 'layoutRoot'", RelativeLayout.class);
    target.fabComm = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.fab_commissioning, "field 'fabComm'", AddFloatingActionButton.class);
    target.listAppliance = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.choose_appliance, "field 'listAppliance'", ListView.class);
    target.layoutContainer = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.layout_container, "field 'layoutContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    CommissioningSelectApplianceActivity target = this.target;
    // target doubles as the bound flag: the first unbind clears it and nulls the views, and a
    // second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutRoot = null;
    target.fabComm = null;
    target.listAppliance = null;
    target.layoutContainer = null;
  }
}
