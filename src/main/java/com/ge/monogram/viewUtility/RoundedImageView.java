/*
 * Shows its bitmap cropped to a circle whose diameter is the view's width. onDraw copies the
 * current bitmap and passes it with that width to getCroppedBitmap. getCroppedBitmap scales the
 * image to fill the width, centers it vertically and keeps only the pixels inside a disc.
 */
package com.ge.monogram.viewUtility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundedImageView extends ImageView{

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * super.onDraw is never called, so ImageView's own scaling is bypassed.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();

        if (drawable == null) {
            return;
        }

        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The drawable must be a BitmapDrawable or this cast throws; a fresh mutable ARGB_8888
        // copy is made on every draw.
        Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = getWidth() ;
        Bitmap roundBitmap =  getCroppedBitmap(bitmap, w);
        canvas.drawBitmap(roundBitmap, 0, 0, null);
    }

    public static Bitmap getCroppedBitmap(Bitmap bmp, int radius) {
        Paint paint = new Paint();
        // Height at full width: radius 200 and a 400×300 bitmap give val 150 and b 25, so the
        // image lands at (0,25)-(200,175).
        int val = (int)(((float)radius / (float)bmp.getWidth())*(float)bmp.getHeight());
        int b = (radius - val)/2;
        Rect dstRect = new Rect(0,b, radius,b + val);
        Rect srcRect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
        Bitmap output = Bitmap.createBitmap(radius,
                radius, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.parseColor("#FFFFFF"));
        // The white disc marks the visible area; integer halving plus 0.7 shifts its center
        // slightly.
        canvas.drawCircle(radius/2+0.7f,
                radius/2+0.7f, radius/2+0.1f, paint);
        // SRC_IN keeps bitmap pixels only where the disc was drawn, so the corners stay
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bmp, srcRect, dstRect, paint);

        return output;
    }
}
