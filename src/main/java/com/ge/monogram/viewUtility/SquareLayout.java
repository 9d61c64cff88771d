package com.ge.monogram.viewUtility;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareLayout extends RelativeLayout {

    public SquareLayout(Context context) {
        super(context);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        //constrain to a square
        int minSize = width <= height ? width : height;

        // The spec of the smaller dimension is passed for both dimensions, so children are
        // measured as a square the size the view reports.
        int squareSpec = width <= height ? widthMeasureSpec : heightMeasureSpec;
        super.onMeasure(squareSpec, squareSpec);

        // The reported size is the smaller of the two spec sizes. For example, 400 wide by 300
        // high gives 300x300.
        setMeasuredDimension(minSize, minSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        invalidate();
    }

}
