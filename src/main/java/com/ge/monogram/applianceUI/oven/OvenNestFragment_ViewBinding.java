/*
 * Binds OvenNestFragment's views and clicks for ButterKnife. The constructor looks up each bound
 * id in the inflated view, casts it to the field's type, stores it in the fragment's
 * package-private fields, and wires debounced click listeners to the three click handlers. unbind
 * nulls those fields and removes the listeners, and it may run only once.
 */
package com.ge.monogram.applianceUI.oven;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.monogram.R;

/**
 * Held until unbind; a null target means the bindings are already cleared.
 */
public class OvenNestFragment_ViewBinding implements Unbinder {
  private OvenNestFragment target;

  /**
   * The clicked views are kept so that unbind can remove their listeners.
   */
  private View viewNestStructureNext;

  private View viewNestSignIn;

  private View viewNestStructureBack;

  public OvenNestFragment_ViewBinding(final OvenNestFragment target, View source) {
    this.target = target;

    View view;
    // Required lookups throw if an id is missing or has the wrong type, and the quoted description
    // names the field in that exception.
    target.layoutSignIn = Utils.findRequiredViewAsType(source, R.id.layout_nest_signin, "field 'layoutSignIn'", LinearLayout.class);
    target.layoutControlContent = Utils.findRequiredViewAsType(source, R.id.layout_nest_control_content, "field 'layoutControlContent'", LinearLayout.class);
    target.layoutControl = Utils.findRequiredViewAsType(source, R.id.layout_nest_control, "field 'layoutControl'", LinearLayout.class);
    target.layoutStructure = Utils.findRequiredViewAsType(source, R.id.layout_nest_structure, "field 'layoutStructure'", LinearLayout.class);
    target.numberPickerNestStructure = Utils.findRequiredViewAsType(source, R.id.oven_nest_structure_picker, "field 'numberPickerNestStructure'", NumberPicker.class);
    // The next button is both a bound field and a click target, so it is found once, then cast for
    // the field and given the listener.
    view = Utils.findRequiredView(source, R.id.button_nest_structure_next, "field 'buttonNextNestStructure' and method 'onNestStructureNextClicked'");
    target.buttonNextNestStructure = Utils.castView(view, R.id.button_nest_structure_next, "field 'buttonNextNestStructure'", Button.class);
    viewNestStructureNext = view;
    // The debouncing listener drops rapid repeat clicks, so the click handler is not started twice
    // in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNestStructureNextClicked();
      }
    });
    target.textNestStructure = Utils.findRequiredViewAsType(source, R.id.nest_structure_text, "field 'textNestStructure'", TextView.class);
    target.nestFeatureDescriptionListView = Utils.findRequiredViewAsType(source, R.id.netsDescriptionList, "field 'nestFeatureDescriptionListView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.button_nest_sign_in, "method 'onSignInClicked'");
    viewNestSignIn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSignInClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.nest_structure_back, "method 'onNestStructureBackClicked'");
    viewNestStructureBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNestStructureBackClicked();
      }
    });
  }

  @Override
  public void unbind() {
    OvenNestFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutSignIn = null;
    target.layoutControlContent = null;
    target.layoutControl = null;
    target.layoutStructure = null;
    target.numberPickerNestStructure = null;
    target.buttonNextNestStructure = null;
    target.textNestStructure = null;
    target.nestFeatureDescriptionListView = null;

    // Removing the listeners stops clicks on views that outlive the binding from reaching the
    // fragment.
    viewNestStructureNext.setOnClickListener(null);
    viewNestStructureNext = null;
    viewNestSignIn.setOnClickListener(null);
    viewNestSignIn = null;
    viewNestStructureBack.setOnClickListener(null);
    viewNestStructureBack = null;
  }
}
