/*
 * Connects CapTouchStep3NetworkListFragment to its layout. The constructor looks up testMode and
 * the four test buttons in the source view and stores them in the fragment's fields. It gives each
 * button a DebouncingOnClickListener that calls the matching onClickButton method. It keeps its
 * own references to the button views, so unbind can detach those listeners after the fragment's
 * fields are nulled, and unbind may run only once.
 */
package com.ge.monogram.commissioning.fridgeCapTouchFragments;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.monogram.R;

public class CapTouchStep3NetworkListFragment_ViewBinding implements Unbinder {
    /**
     * Also serves as the bound flag: it is null after unbind, which makes a second unbind throw.
     */
    private CapTouchStep3NetworkListFragment target;

    private View button1View;
    private View button2View;
    private View button3View;
    private View button4View;

    public CapTouchStep3NetworkListFragment_ViewBinding(final CapTouchStep3NetworkListFragment target, View source) {
        this.target = target;

        View view;
        // Each findRequired lookup fails with an exception naming the field if the id is absent or
        // of the wrong type, so the layout must contain all five views.
        target.testMode = Utils.findRequiredViewAsType(source, R.id.testMode, "field 'testMode'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.button1, "field 'button1' and method 'onClickButton1'");
        target.button1 = Utils.castView(view, R.id.button1, "field 'button1'", Button.class);
        button1View = view;
        // DebouncingOnClickListener filters rapid repeat taps before calling doClick, so a double
        // tap does not call onClickButton1 twice.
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
        CapTouchStep3NetworkListFragment target = this.target;
        // The target is read and nulled first, so a repeated unbind stops here before touching any
        // view.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.testMode = null;
        target.button1 = null;
        target.button2 = null;
        target.button3 = null;
        target.button4 = null;

        // Removing the listeners stops the retained button views from calling into a fragment
        // whose fields are already cleared.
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
