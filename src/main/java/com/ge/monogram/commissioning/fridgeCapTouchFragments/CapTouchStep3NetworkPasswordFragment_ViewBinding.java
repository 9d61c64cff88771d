/*
 * Connects CapTouchStep3NetworkPasswordFragment to its layout. The constructor finds testMode and
 * the four test buttons in the source view and writes them into the fragment's fields. It attaches
 * to each button a DebouncingOnClickListener that forwards to the matching onClickButton method.
 * The button views are also kept here, so unbind can remove those listeners after clearing the
 * fragment's fields. A second unbind throws.
 */
package com.ge.monogram.commissioning.fridgeCapTouchFragments;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.monogram.R;

public class CapTouchStep3NetworkPasswordFragment_ViewBinding implements Unbinder {
    /**
     * Doubles as the binding state: null once unbind has run, which is what the check in unbind
     * tests.
     */
    private CapTouchStep3NetworkPasswordFragment target;

    private View button1View;
    private View button2View;
    private View button3View;
    private View button4View;

    public CapTouchStep3NetworkPasswordFragment_ViewBinding(final CapTouchStep3NetworkPasswordFragment target, View source) {
        this.target = target;

        View view;
        // The findRequired lookups throw with the quoted field name if an id is missing or of the
        // wrong type, so the password layout must include all five views.
        target.testMode = Utils.findRequiredViewAsType(source, R.id.testMode, "field 'testMode'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.button1, "field 'button1' and method 'onClickButton1'");
        target.button1 = Utils.castView(view, R.id.button1, "field 'button1'", Button.class);
        button1View = view;
        // DebouncingOnClickListener filters rapid repeat taps, so a double tap reaches
        // onClickButton1 only once.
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
        CapTouchStep3NetworkPasswordFragment target = this.target;
        // Reading and nulling the target first makes a repeated call fail here, before any view is
        // touched.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.testMode = null;
        target.button1 = null;
        target.button2 = null;
        target.button3 = null;
        target.button4 = null;

        // Detaching the listeners keeps the retained views from calling into the fragment after
        // its fields are nulled.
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
