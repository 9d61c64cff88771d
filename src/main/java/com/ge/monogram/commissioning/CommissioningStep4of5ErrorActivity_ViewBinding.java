/*
 * Connects CommissioningStep4of5ErrorActivity to its views. The constructor finds the image and
 * the button in the source view, stores them in the activity's fields and routes button clicks to
 * onClickRetryButton. unbind clears those fields and the listener.
 */
package com.ge.monogram.commissioning;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.monogram.R;

/**
 * Binds the views and the click listener of CommissioningStep4of5ErrorActivity.
 */
public class CommissioningStep4of5ErrorActivity_ViewBinding implements Unbinder {
    private CommissioningStep4of5ErrorActivity target;
    private View nextButtonView;

    public CommissioningStep4of5ErrorActivity_ViewBinding(CommissioningStep4of5ErrorActivity target) {
        // Uses the window's decor view as the search root, so the activity's content view must
        // already be set.
        this(target, target.getWindow().getDecorView());
    }

    public CommissioningStep4of5ErrorActivity_ViewBinding(final CommissioningStep4of5ErrorActivity target, View source) {
        this.target = target;

        target.errorImageView = Utils.findRequiredViewAsType(source, R.id.commissioning_rect_image, "field 'errorImageView'", ImageView.class);
        View v = Utils.findRequiredView(source, R.id.commissioning_button_next, "field 'nextButton' and method 'onClickRetryButton'");
        target.nextButton = Utils.castView(v, R.id.commissioning_button_next, "field 'nextButton'", Button.class);
        nextButtonView = v;
        // DebouncingOnClickListener ignores a click that comes too soon after the previous one, so
        // a double tap triggers the retry once.
        v.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickRetryButton();
            }
        });
    }

    @Override
    public void unbind() {
        CommissioningStep4of5ErrorActivity target = this.target;
        // A second unbind throws, since the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.errorImageView = null;
        target.nextButton = null;

        nextButtonView.setOnClickListener(null);
        nextButtonView = null;
    }
}
