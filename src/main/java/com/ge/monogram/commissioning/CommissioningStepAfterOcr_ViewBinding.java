/*
 * Binds the activity's test-mode layout and four test buttons to its fields, and sends each
 * button's click to the matching onClickButton method. The two-argument constructor looks up each
 * view by id under the given source view and stores it on the target. It keeps its own reference
 * to each button view so that unbind can later detach the listeners. unbind then clears the
 * target's fields and the four listeners, and it can run only once per binding.
 */
package com.ge.monogram.commissioning;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.monogram.R;

public class CommissioningStepAfterOcr_ViewBinding implements Unbinder {
    private CommissioningStepAfterOcr target;

    private View button1View;
    private View button2View;
    private View button3View;
    private View button4View;

    public CommissioningStepAfterOcr_ViewBinding(CommissioningStepAfterOcr target) {
        // The window's decor view is the root of the whole window, so every id is searched across
        // the activity's full layout.
        this(target, target.getWindow().getDecorView());
    }

    public CommissioningStepAfterOcr_ViewBinding(final CommissioningStepAfterOcr target, View source) {
        this.target = target;

        // A required lookup fails with an exception if the id is missing or has the wrong type;
        // the quoted text names the field in that error.
        target.testMode = Utils.findRequiredViewAsType(source, R.id.testMode, "field 'testMode'", LinearLayout.class);
        View view;
        view = Utils.findRequiredView(source, R.id.button1, "field 'button1' and method 'onClickButton1'");
        target.button1 = Utils.castView(view, R.id.button1, "field 'button1'", Button.class);
        // The button view is kept here because unbind needs it to remove the listener after target
        // has been cleared.
        this.button1View = view;
        // The debouncing listener keeps a quick double tap from calling onClickButton1 twice.
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View v) {
                target.onClickButton1();
            }
        });
        view = Utils.findRequiredView(source, R.id.button2, "field 'button2' and method 'onClickButton2'");
        target.button2 = Utils.castView(view, R.id.button2, "field 'button2'", Button.class);
        this.button2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View v) {
                target.onClickButton2();
            }
        });
        view = Utils.findRequiredView(source, R.id.button3, "field 'button3' and method 'onClickButton3'");
        target.button3 = Utils.castView(view, R.id.button3, "field 'button3'", Button.class);
        this.button3View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View v) {
                target.onClickButton3();
            }
        });
        view = Utils.findRequiredView(source, R.id.button4, "field 'button4' and method 'onClickButton4'");
        target.button4 = Utils.castView(view, R.id.button4, "field 'button4'", Button.class);
        this.button4View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View v) {
                target.onClickButton4();
            }
        });
    }

    @Override
    public void unbind() {
        CommissioningStepAfterOcr target = this.target;
        // A second unbind finds target already null and throws rather than clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.testMode = null;
        target.button1 = null;
        target.button2 = null;
        target.button3 = null;
        target.button4 = null;
        // Each listener captures target, so removing it stops the views from keeping the activity
        // reachable.
        button1View.setOnClickListener(null);
        this.button1View = null;
        button2View.setOnClickListener(null);
        this.button2View = null;
        button3View.setOnClickListener(null);
        this.button3View = null;
        button4View.setOnClickListener(null);
        this.button4View = null;

    }
}
