/*
 * Draws a pill-shaped outline, two half-circle arcs joined by a top and a bottom line, and pulses
 * a second copy of it on top. onSizeChanged derives all bounds and paint styles from the view
 * size. onDraw paints the fixed outline in the divider color, then, while animating is true, the
 * same shape in the flash color at the current alpha. Each draw steps the alpha and schedules the
 * next draw, so the pulse runs only through repeated onDraw calls. setCirclePaint must be called
 * before the view is sized, because the color reaches the paint only in onSizeChanged.
 */
package com.ge.monogram.viewUtility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ge.monogram.R;

public class FlashingOvalView extends View {

    protected int width;
    protected int height;

    protected RectF leftArcBounds = new RectF();
    protected RectF rightArcBounds = new RectF();
    protected RectF middleLineBounds = new RectF();

    protected Paint flashPaint = new Paint();
    protected Paint dividerPaint = new Paint();


    /**
     * Both the edge gap and half the stroke width, so a 10-pixel stroke centered 5 pixels in stays
     * inside the view.
     */
    protected int inset = 5;

    protected int animPhase = 0;
    protected boolean animating = true;
    protected int animStep = 5;
    protected int frameDelay = 0;

    private int flashAlpha = 255;
    private int circlePaintColor;

    public FlashingOvalView(Context context) {
        super(context);
    }

    public FlashingOvalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlashingOvalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        this.width = w;
        this.height = h;

        leftArcBounds = new RectF(0, 0, h, h);
        leftArcBounds.inset(inset, inset);

        rightArcBounds = new RectF(w - h, 0, w, h);
        rightArcBounds.inset(inset, inset);

        // Runs between the centers of the two end squares: w=200 and h=40 give x 20..180, and the
        // vertical inset puts the lines at y=5 and y=35, level with the arc tops and bottoms.
        middleLineBounds = new RectF(h / 2, 0, w - h / 2, h);
        middleLineBounds.inset(0, inset);


        flashPaint.setColor(circlePaintColor);
        flashPaint.setAntiAlias(true);
        flashPaint.setStyle(Paint.Style.STROKE);
        flashPaint.setStrokeWidth(inset * 2);


        dividerPaint.setColor(getResources().getColor(R.color.colorDivider));
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStyle(Paint.Style.STROKE);
        dividerPaint.setStrokeWidth(inset * 2);

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Start 90 with sweep 180 runs clockwise from bottom through left to top; -90 with sweep
        // 180 covers the right half.
        canvas.drawArc(leftArcBounds, 90, 180, false, dividerPaint);
        canvas.drawArc(rightArcBounds, -90, 180, false, dividerPaint);
        canvas.drawLine(middleLineBounds.left, middleLineBounds.top, middleLineBounds.right, middleLineBounds.top, dividerPaint);
        canvas.drawLine(middleLineBounds.left, middleLineBounds.bottom, middleLineBounds.right, middleLineBounds.bottom, dividerPaint);

        if (animating) {
            flashPaint.setAlpha(flashAlpha);

            canvas.drawArc(leftArcBounds, 90, 180, false, flashPaint);
            canvas.drawArc(rightArcBounds, -90, 180, false, flashPaint);
            canvas.drawLine(middleLineBounds.left, middleLineBounds.top, middleLineBounds.right, middleLineBounds.top, flashPaint);
            canvas.drawLine(middleLineBounds.left, middleLineBounds.bottom, middleLineBounds.right, middleLineBounds.bottom, flashPaint);

            advanceAnimation();
        }
    }

    private void advanceAnimation() {
        animPhase += animStep;

        // With step 5 the phase climbs to 305, turns, falls to -5 and turns again; clamping gives
        // alpha 255 for phases 255..305, so the outline holds full opacity briefly at each peak.
        if (animPhase > 300 || animPhase < 0) {
            animStep = -animStep;
        }

        flashAlpha = Math.min(255, Math.max(0, animPhase));
        // Delay 0 asks for the next frame at once, so the pulse speed follows the frame rate, not
        // elapsed time.
        postInvalidateDelayed(frameDelay);
    }

    //public API
    public void setCirclePaint(int color){
        circlePaintColor = color;
    }



}
