/*
 * Resolves image names inside Html-parsed text to vector drawables, each given square bounds from
 * one dimension resource.
 */
package com.ge.monogram.html;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.ge.monogram.R;

public class SpannableImageGetter implements Html.ImageGetter {

    private final Context context;


    public SpannableImageGetter(Context context) {
        this.context = context;
    }

    @Override
    public Drawable getDrawable(String tag) {
        Drawable drawable = null;

        // Only "wifi", "question" and "arrow" are recognized; any other tag returns null.
        if (tag.equals("wifi")) {
            drawable = context.getResources().getDrawable(R.drawable.vector_ic_commissioning_wifi);
        } else if (tag.equals("question")) {
            drawable = context.getResources().getDrawable(R.drawable.vector_ic_help_outline);
        } else if (tag.equals("arrow")) {
            drawable = context.getResources().getDrawable(R.drawable.vector_ic_go_to);
        }

        if (drawable != null) {
            // The same size is used for width and height, so every image is drawn square at that
            // pixel size.
            int h = context.getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width);
            drawable.setBounds(0, 0, h, h);
        }

        return drawable;
    }
}
