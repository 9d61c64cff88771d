/*
 * Makes a RadioButton whose typeface is read from the asset named by the first StyledTextView
 * attribute with ".ttf" added. The attribute constructors apply it at creation, while the
 * single-argument constructor keeps the default. loadFont returns whether the new typeface was
 * set.
 */
package com.ge.monogram.viewUtility;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.ge.monogram.R;

public class StyledRadioButton  extends RadioButton {

    public StyledRadioButton(Context context) {
        super(context);
    }

    public StyledRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadFontFromAttributes(context, attrs);
    }

    public StyledRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadFontFromAttributes(context, attrs);
    }

    private void loadFontFromAttributes(Context context, AttributeSet attrs){
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StyledTextView);
        // With no attribute, getString yields null and the path becomes "null.ttf".
        loadFont(context, a.getString(0) + ".ttf");
        a.recycle();
    }

    /**
     * Load the {@link Typeface} and apply to this RadioButton.
     *
     */
    public boolean loadFont( Context context, String assetPath) {
        Typeface typeface;
        // Any load error is swallowed: the method returns false and keeps the current font.
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
        } catch (Exception e) {
            //use default font
            return false;
        }
        setTypeface(typeface);
        return true;
    }
}
