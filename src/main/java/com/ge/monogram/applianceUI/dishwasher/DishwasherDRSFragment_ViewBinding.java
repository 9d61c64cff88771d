/*
 * Looks up each annotated view in the inflated layout by id, stores it in the fragment's fields,
 * and attaches debounced click listeners that call the fragment's handler methods.
 * ButterKnife.bind in the fragment's onCreateView builds this binding, and its unbind() is what
 * onDestroyView calls.
 */
package com.ge.monogram.applianceUI.dishwasher;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.monogram.R;
import com.ge.monogram.viewUtility.StyledTextView;

/**
 * Links the fragment's fields and click handlers to views in the inflated layout. The three
 * listeners keep a reference to target until unbind() clears them.
 */
public class DishwasherDRSFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a second unbind finds null and throws.
   */
  private DishwasherDRSFragment target;

  /**
   * These three views are kept only so unbind can remove their listeners.
   */
  private View layoutDishwasherPodsView;

  private View layoutCurrentPodView;

  private View buttonManageDrsView;

  public DishwasherDRSFragment_ViewBinding(final DishwasherDRSFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type; the quoted
    // text names the field in that message.
    target.textContent = Utils.findRequiredViewAsType(source, R.id.dishwasher_drs_content, "field 'textContent'", StyledTextView.class);
    target.textDisable = Utils.findRequiredViewAsType(source, R.id.dishwasher_drs_disable, "field 'textDisable'", StyledTextView.class);
    target.textReorder = Utils.findRequiredViewAsType(source, R.id.dishwasher_drs_reorder, "field 'textReorder'", StyledTextView.class);
    // Looked up once, then used both as the field, after castView checks its type, and as the
    // click target.
    view = Utils.findRequiredView(source, R.id.layoutDishwasherPods, "field 'layoutDishwasherPods' and method 'onClickLayoutDishwasherPods'");
    target.layoutDishwasherPods = Utils.castView(view, R.id.layoutDishwasherPods, "field 'layoutDishwasherPods'", RelativeLayout.class);
    layoutDishwasherPodsView = view;
    // DebouncingOnClickListener ignores clicks that follow another one in quick succession, so a
    // double tap does not open two screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickLayoutDishwasherPods();
      }
    });
    target.podTitle = Utils.findRequiredViewAsType(source, R.id.dishwasherPodsTitle, "field 'podTitle'", StyledTextView.class);
    target.podValue = Utils.findRequiredViewAsType(source, R.id.dishwasherPodsValue, "field 'podValue'", StyledTextView.class);
    view = Utils.findRequiredView(source, R.id.layoutCurrentPod, "field 'layoutCurrentPod' and method 'onClickLayoutCurrentPod'");
    target.layoutCurrentPod = Utils.castView(view, R.id.layoutCurrentPod, "field 'layoutCurrentPod'", RelativeLayout.class);
    layoutCurrentPodView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickLayoutCurrentPod();
      }
    });
    target.currentPodValue = Utils.findRequiredViewAsType(source, R.id.dishwasherCurrentPodValue, "field 'currentPodValue'", StyledTextView.class);
    target.layoutManageButton = Utils.findRequiredViewAsType(source, R.id.layout_button_manage_drs, "field 'layoutManageButton'", RelativeLayout.class);
    // This button has no field; only its listener is bound, while its container is bound as
    // layoutManageButton.
    view = Utils.findRequiredView(source, R.id.button_manage_drs, "method 'onButtonManageDrsClicked'");
    buttonManageDrsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onButtonManageDrsClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // Copying target and then clearing the field makes any later call fail at once with
    // IllegalStateException.
    DishwasherDRSFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textContent = null;
    target.textDisable = null;
    target.textReorder = null;
    target.layoutDishwasherPods = null;
    target.podTitle = null;
    target.podValue = null;
    target.layoutCurrentPod = null;
    target.currentPodValue = null;
    target.layoutManageButton = null;

    // Removing the listeners drops the fragment references that the anonymous listeners hold.
    layoutDishwasherPodsView.setOnClickListener(null);
    layoutDishwasherPodsView = null;
    layoutCurrentPodView.setOnClickListener(null);
    layoutCurrentPodView = null;
    buttonManageDrsView.setOnClickListener(null);
    buttonManageDrsView = null;
  }
}
