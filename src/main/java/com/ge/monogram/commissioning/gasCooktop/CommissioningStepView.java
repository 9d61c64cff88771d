/*
 * Base layout for one commissioning step. It declares the description, image and next-button
 * operations that each concrete step must supply, and it stores the callback for the next button.
 */
package com.ge.monogram.commissioning.gasCooktop;

import android.content.Context;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public abstract class CommissioningStepView extends RelativeLayout {
    /**
     * Subclasses decide when to invoke this; it may be null if no callback was set.
     */
    protected OnNextClickListener listener;

    abstract void initView();

    public abstract void setDescription(int resId);

    public abstract void setDescription(Spanned spanned);

    public abstract void setDescription(String contents);

    public abstract void setImageResourceId(int resId);

    public abstract void setNextButtonEnable(boolean enable);

    public abstract void setNextButtonText(int resId);

    public abstract void setNextButtonText(String contents);

    public abstract void setVisibleShowMeHow(boolean visible);

    public interface OnNextClickListener {
        void onClick(View view);
    }

    public CommissioningStepView(Context context, AttributeSet attr) {
        super(context, attr);
        // Runs before subclass field initializers. An initView override therefore cannot rely on
        // fields initialized in the subclass declaration.
        initView();
    }

    public void setOnClickNextButton(OnNextClickListener listener) {
        this.listener = listener;
    }
}
