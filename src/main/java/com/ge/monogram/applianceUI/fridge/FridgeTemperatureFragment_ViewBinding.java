/*
 * Binds five layout views of FridgeTemperatureFragment to its fields by id and clears them again
 * on unbind. No click listeners are attached. A second unbind throws because target has already
 * been set to null.
 */
package com.ge.monogram.applianceUI.fridge;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ge.monogram.R;

public class FridgeTemperatureFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; that null marks the bindings as already cleared.
   */
  private FridgeTemperatureFragment target;

  public FridgeTemperatureFragment_ViewBinding(FridgeTemperatureFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type.
    target.layoutFresh = Utils.findRequiredViewAsType(source, R.id.layoutRefrigerator, "field 'layoutFresh'", LinearLayout.class);
    target.layoutFreezer = Utils.findRequiredViewAsType(source, R.id.layoutFreezer, "field 'layoutFreezer'", LinearLayout.class);
    target.imageDivider = Utils.findRequiredViewAsType(source, R.id.imageDivider, "field 'imageDivider'", ImageView.class);
    target.relativeFreezer = Utils.findRequiredViewAsType(source, R.id.relativeFreezer, "field 'relativeFreezer'", RelativeLayout.class);
    target.layoutSpace = Utils.findRequiredViewAsType(source, R.id.layoutSpace, "field 'layoutSpace'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    FridgeTemperatureFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutFresh = null;
    target.layoutFreezer = null;
    target.imageDivider = null;
    target.relativeFreezer = null;
    target.layoutSpace = null;
  }
}
