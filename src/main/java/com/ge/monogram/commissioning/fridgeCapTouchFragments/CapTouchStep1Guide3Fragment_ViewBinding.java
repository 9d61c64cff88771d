/*
 * Binds the test-mode layout and four buttons of CapTouchStep1Guide3Fragment. The constructor
 * finds each view in the inflated layout, stores it into the fragment's field and routes each
 * button's clicks to the matching onClickButton method. unbind detaches those listeners and nulls
 * every field the constructor set, and it may run only once.
 */
package com.ge.monogram.commissioning.fridgeCapTouchFragments;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.monogram.R;

public class CapTouchStep1Guide3Fragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind is detected.
     */
    private CapTouchStep1Guide3Fragment target;

    /**
     * Kept only so unbind can remove the click listeners set in the constructor.
     */
    private View button1View;
    private View button2View;
    private View button3View;
    private View button4View;

    public CapTouchStep1Guide3Fragment_ViewBinding(final CapTouchStep1Guide3Fragment target, View source) {
        this.target = target;

        // findRequired calls throw when the id is missing from the layout or the view has the
        // wrong type, naming the field in the message.
        target.testMode = Utils.findRequiredViewAsType(source, R.id.testMode, "field 'testMode'", LinearLayout.class);
        View view;
        view = Utils.findRequiredView(source, R.id.button1, "field 'button1' and method 'onClickButton1'");
        target.button1 = Utils.castView(view, R.id.button1, "field 'button1'", Button.class);
        button1View = view;
        // The debouncing listener suppresses rapid repeat clicks, so a quick double tap does not
        // call onClickButton1 twice.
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
        CapTouchStep1Guide3Fragment target = this.target;
        // A second unbind throws rather than passing unnoticed.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The fragment's fields are nulled so it does not keep the views of a destroyed layout.
        target.testMode = null;
        target.button1 = null;
        target.button2 = null;
        target.button3 = null;
        target.button4 = null;

        // Listeners are removed so the buttons no longer reference the fragment through them.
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
