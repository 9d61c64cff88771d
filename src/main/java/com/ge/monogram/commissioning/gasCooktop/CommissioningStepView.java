package com.ge.monogram.commissioning.gasCooktop;

import android.content.Context;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public abstract class CommissioningStepView extends RelativeLayout {
    protected OnNextClickListener listener;

    abstract void initView();

    public abstract void setDescription(int i);

    public abstract void setDescription(Spanned spanned);

    public abstract void setDescription(String str);

    public abstract void setImageResourceId(int i);

    public abstract void setNextButtonEnable(boolean z);

    public abstract void setNextButtonText(int i);

    public abstract void setNextButtonText(String str);

    public abstract void setVisibleShowMeHow(boolean z);

    public interface OnNextClickListener {
        void onClick(View view);
    }

    public CommissioningStepView(Context context, AttributeSet attr) {
        super(context, attr);
        initView();
    }

    public void setOnClickNextButton(OnNextClickListener listener) {
        this.listener = listener;
    }
}
