/*
 * Binds the test-mode layout and four buttons of CapTouchStep2Fragment. The constructor finds each
 * view in the inflated layout, assigns it to the fragment's field and routes each button's clicks
 * to its onClickButton method. unbind undoes all of this once: it removes the listeners, nulls the
 * fragment's fields and drops its own references.
 */
package com.ge.monogram.commissioning.fridgeCapTouchFragments;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.monogram.R;

public class CapTouchStep2Fragment_ViewBinding implements Unbinder {
    /**
     * Null after unbind; a second unbind sees this and throws.
     */
    private CapTouchStep2Fragment target;

    /**
     * Held so unbind can clear the listeners the constructor set.
     */
    private View button1View;
    private View button2View;
    private View button3View;
    private View button4View;

    public CapTouchStep2Fragment_ViewBinding(final CapTouchStep2Fragment target, View source) {
        this.target = target;

        // Throws when the id is missing or the view is not a LinearLayout, naming the field in the
        // message.
        target.testMode = Utils.findRequiredViewAsType(source, R.id.testMode, "field 'testMode'", LinearLayout.class);
        View view;
        view = Utils.findRequiredView(source, R.id.button1, "field 'button1' and method 'onClickButton1'");
        target.button1 = Utils.castView(view, R.id.button1, "field 'button1'", Button.class);
        button1View = view;
        // Repeat clicks in quick succession are suppressed, so onClickButton1 runs once per tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickButton1();
            }
        });
        view = Utils.findRequiredView(source, R.id.button2, "field 'button2' and method 'onClickButton2'");
        target.button2 = Utils.castView(view, R.id.button2, "field 'button2'", Button.class);
        button2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickButton2();
            }
        });
        view = Utils.findRequiredView(source, R.id.button3, "field 'button3' and method 'onClickButton3'");
        target.button3 = Utils.castView(view, R.id.button3, "field 'button3'", Button.class);
        button3View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickButton3();
            }
        });
        view = Utils.findRequiredView(source, R.id.button4, "field 'button4' and method 'onClickButton4'");
        target.button4 = Utils.castView(view, R.id.button4, "field 'button4'", Button.class);
        button4View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickButton4();
            }
        });
    }

    @Override
    public void unbind() {
        CapTouchStep2Fragment target = this.target;
        // Guards against unbinding twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields keeps the fragment from holding views of a destroyed layout.
        target.testMode = null;
        target.button1 = null;
        target.button2 = null;
        target.button3 = null;
        target.button4 = null;

        // Removing each listener drops the button's reference back to the fragment.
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
