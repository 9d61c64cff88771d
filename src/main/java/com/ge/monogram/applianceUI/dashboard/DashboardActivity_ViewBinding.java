/*
 * Connects the dashboard activity's auto test button to its testButton field and sends debounced
 * clicks to onClickCommissioningTest; unbind reverses both and may run only once.
 */
package com.ge.monogram.applianceUI.dashboard;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.monogram.R;

public class DashboardActivity_ViewBinding implements Unbinder {
  private DashboardActivity target;

  private View testButtonView;

  public DashboardActivity_ViewBinding(DashboardActivity target) {
    // With only the activity given, lookups search the whole window, starting from its decor view.
    this(target, target.getWindow().getDecorView());
  }

  public DashboardActivity_ViewBinding(final DashboardActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the layout lacks auto_test_button, and the message names the field and method that
    // need it.
    view = Utils.findRequiredView(source, R.id.auto_test_button, "field 'testButton' and method 'onClickCommissioningTest'");
    target.testButton = view;
    testButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCommissioningTest();
      }
    });
  }

  @Override
  public void unbind() {
    DashboardActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.testButton = null;

    testButtonView.setOnClickListener(null);
    testButtonView = null;
  }
}
