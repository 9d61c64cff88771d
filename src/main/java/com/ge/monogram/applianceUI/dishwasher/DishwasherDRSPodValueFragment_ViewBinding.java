/*
 * Connects DishwasherDRSPodValueFragment to its layout. It looks up the picker and the save button
 * in the given view and stores them in the fragment's fields. Each save tap goes to
 * onPodSaveButtonClicked and then to onClickButtonDrsPodSave. unbind undoes this and can run only
 * once.
 */
package com.ge.monogram.applianceUI.dishwasher;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.monogram.R;
import com.ge.monogram.viewUtility.StyledNumberPicker;

public class DishwasherDRSPodValueFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind; that makes a second unbind throw.
   */
  private DishwasherDRSPodValueFragment target;

  private View viewButtonDrsPodSave;

  public DishwasherDRSPodValueFragment_ViewBinding(
      final DishwasherDRSPodValueFragment target, View source) {
    this.target = target;

    View view;
    // A missing view, or one of the wrong type, throws with the field named in the message.
    target.podPicker = Utils.findRequiredViewAsType(source, R.id.dishwasher_pod_picker, "field 'podPicker'", StyledNumberPicker.class);
    view = Utils.findRequiredView(source, R.id.button_drs_pod_save, "field 'podSaveBtn', method 'onPodSaveButtonClicked', and method 'onClickButtonDrsPodSave'");
    target.podSaveBtn = Utils.castView(view, R.id.button_drs_pod_save, "field 'podSaveBtn'", Button.class);
    viewButtonDrsPodSave = view;
    // The debouncing listener drops extra taps that arrive before the first one has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPodSaveButtonClicked();
        target.onClickButtonDrsPodSave();
      }
    });
  }

  @Override
  public void unbind() {
    DishwasherDRSPodValueFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.podPicker = null;
    target.podSaveBtn = null;

    // Removing the listener stops later taps from reaching the fragment.
    viewButtonDrsPodSave.setOnClickListener(null);
    viewButtonDrsPodSave = null;
  }
}
