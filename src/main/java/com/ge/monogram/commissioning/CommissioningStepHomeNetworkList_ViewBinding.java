/*
 * Connects the home network list screen's views to its activity fields and sends clicks on its
 * four test buttons to the activity's onClickButton1 to onClickButton4 methods. The one-argument
 * constructor looks views up under the activity window's decor view, so the layout must already be
 * set when it runs. Each view is looked up by id, and construction fails if one is missing or has
 * the wrong type. unbind reverses every step, and it can run only once per binding.
 */
package com.ge.monogram.commissioning;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.monogram.R;

public class CommissioningStepHomeNetworkList_ViewBinding implements Unbinder {
  /**
   * Cleared first in unbind; a null value marks the binding as already undone.
   */
  private CommissioningStepHomeNetworkList target;

  /**
   * The four button views are kept here as well as in the target's fields, because unbind clears
   * the target's fields and still needs these references to remove the click listeners.
   */
  private View button1View;

  private View button2View;

  private View button3View;

  private View button4View;

  public CommissioningStepHomeNetworkList_ViewBinding(CommissioningStepHomeNetworkList target) {
    // The decor view is the window's root, so every id in the content view can be found beneath
    // it.
    this(target, target.getWindow().getDecorView());
  }

  public CommissioningStepHomeNetworkList_ViewBinding(final CommissioningStepHomeNetworkList target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view is not a ListView; the quoted
    // text names the field in that error message.
    target.homeNetListView = Utils.findRequiredViewAsType(source, R.id.commissioning_list, "field 'homeNetListView'", ListView.class);
    target.testMode = Utils.findRequiredViewAsType(source, R.id.testMode, "field 'testMode'", LinearLayout.class);
    // The button is looked up once as a plain View, then cast for the field and also given a
    // listener, so one lookup serves both uses.
    view = Utils.findRequiredView(source, R.id.button1, "field 'button1' and method 'onClickButton1'");
    target.button1 = Utils.castView(view, R.id.button1, "field 'button1'", Button.class);
    button1View = view;
    // The debouncing listener filters rapid repeat clicks before calling doClick, so a double tap
    // does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickButton1();
      }
    });
    view = Utils.findRequiredView(source, R.id.button2, "field 'button2' and method 'onClickButton2'");
    target.button2 = Utils.castView(view, R.id.button2, "field 'button2'", Button.class);
    button2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickButton2();
      }
    });
    view = Utils.findRequiredView(source, R.id.button3, "field 'button3' and method 'onClickButton3'");
    target.button3 = Utils.castView(view, R.id.button3, "field 'button3'", Button.class);
    button3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickButton3();
      }
    });
    view = Utils.findRequiredView(source, R.id.button4, "field 'button4' and method 'onClickButton4'");
    target.button4 = Utils.castView(view, R.id.button4, "field 'button4'", Button.class);
    button4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickButton4();
      }
    });
  }

  @Override
  public void unbind() {
    CommissioningStepHomeNetworkList target = this.target;
    // Reading target before clearing it makes a second unbind call throw instead of failing on
    // null views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.homeNetListView = null;
    target.testMode = null;
    target.button1 = null;
    target.button2 = null;
    target.button3 = null;
    target.button4 = null;

    // Listeners are removed so the views no longer hold references to the activity after
    // unbinding.
    button1View.setOnClickListener(null);
    button1View = null;
    button2View.setOnClickListener(null);
    button2View = null;
    button3View.setOnClickListener(null);
    button3View = null;
    button4View.setOnClickListener(null);
    button4View = null;
  }
}
