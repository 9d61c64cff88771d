/*
 * Draws a filled background disc and, while spinning, a thin ring with a dot that orbits it by a
 * small step each frame. onMeasure forces a square size, and onSizeChanged derives the disc and
 * ring bounds and applies the stored colors to the paints. onDraw paints the current state and,
 * while spinning, schedules the next frame. stopSpinning, startSpinning and showIdleRing switch
 * between bare disc, dot-and-ring and ring-only. The color setters take effect only at the next
 * size change.
 */
package com.ge.monogram.viewUtility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ge.monogram.R;

public class SpinningCircleView extends View {

    protected RectF outerBounds;
    protected RectF arcBounds;

    protected int width;
    protected int height;

    protected Paint ringPaint = new Paint();
    protected Paint backgroundPaint = new Paint();
    protected Paint dotPaint = new Paint();

    /**
     * Pixels between the view edge and the disc; also the dot's radius.
     */
    private static int ringInset = 20;
    /**
     * Further pixels between the disc edge and the ring.
     */
    private static int innerRingInset = 8;
    protected int strokeHalfWidth = 2;

    protected float rotationAngle = 0;

    protected boolean spinning = true;
    protected float spinSpeed = 0.8f;
    protected int frameDelay = 0;
    protected int sweepAngle = 180;
    protected boolean showRing = false;

    private int ringColor = Color.WHITE;
    /**
     * Holds a color resource id, not a color, because onSizeChanged resolves it;
     * setCircleBackPaint must therefore be given an id.
     */
    private int circleBackColor = R.color.kitchenCircleBack;

    public SpinningCircleView(Context context) {
        super(context);
    }

    public SpinningCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpinningCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        int widthWithoutPadding = measuredWidth - getPaddingLeft() - getPaddingRight();
        int heightWithoutPadding = measuredHeight - getPaddingTop() - getPaddingBottom();

        // Uses the smaller content side for both: 320×220 measured with 10 padding per side gives
        // content 300×200, so 220×220.
        int dimension = widthWithoutPadding <= heightWithoutPadding
                ? widthWithoutPadding
                : heightWithoutPadding;

        setMeasuredDimension(getPaddingLeft() + dimension + getPaddingRight(),
                getPaddingTop() + dimension + getPaddingBottom());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        this.width = w;
        this.height = h;

        int d = Math.min(width, height);

        // Padding is not subtracted, so the disc starts at the top-left corner; for d=200 the disc
        // is (20,20)-(180,180) and the ring (28,28)-(172,172), centered at (100,100).
        outerBounds = new RectF(0, 0, d, d);
        outerBounds.inset(ringInset, ringInset);

        arcBounds = new RectF(outerBounds);
        arcBounds.inset(innerRingInset, innerRingInset);

        ringPaint.setColor(ringColor);
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeHalfWidth * 2);

        backgroundPaint.setColor(getResources().getColor(circleBackColor));
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);

        dotPaint.setColor(ringColor);
        dotPaint.setAntiAlias(false);
        dotPaint.setStyle(Paint.Style.FILL);

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawOval(outerBounds, backgroundPaint);

        if (spinning) {
            canvas.drawArc(arcBounds, 0, 360, false, ringPaint);

            canvas.save(Canvas.MATRIX_SAVE_FLAG);
            canvas.rotate(rotationAngle, arcBounds.centerX(), arcBounds.centerY());
            // x = (d-40) + 12 = d-28, the ring's right edge, so the unrotated dot sits on the ring
            // at 3 o'clock and the canvas rotation carries it around.
            canvas.drawCircle(outerBounds.width() + (ringInset - innerRingInset),
                    arcBounds.centerY(),
                    ringInset,
                    dotPaint);
            canvas.restore();

            advanceRotation();
        }else if (showRing){
            canvas.drawArc(arcBounds, 0, 360, false, ringPaint);
        }
    }



    private void advanceRotation() {
        rotationAngle += spinSpeed;

        // Wraps only after passing 360, so with step 0.8 the angle reaches 360.8 before resetting.
        if (rotationAngle > 360) {
            rotationAngle = 0;
        }

        // Delay 0 asks for the next frame at once; the angle moves per frame, not per unit of
        // time.
        postInvalidateDelayed(frameDelay);
    }

    //public API

    public void stopSpinning() {
        // Resetting the angle makes the next start begin at 3 o'clock; showRing is untouched, so
        // after an earlier showIdleRing the ring still shows.
        spinning = false;
        rotationAngle = 0;
        postInvalidate();
    }

    /**
     * The spinning branch is checked first in onDraw, so it overrides showRing.
     */
    public void startSpinning() {
        spinning = true;
        postInvalidate();
    }

    public void showIdleRing() {
        showRing = true;
        spinning = false;
        postInvalidate();
    }

    /**
     * A color value that reaches ringPaint and dotPaint only at the next size change.
     */
    public void setCirclePaint(int color){
        ringColor = color;
    }

    public void setCircleBackPaint(int color){
        circleBackColor = color;
    }

    public void setCircleSpinSpeed(float spinSpeed){
        this.spinSpeed = spinSpeed;
    }

}
