/*
 * Makes an EditText whose typeface is loaded from the asset named by the first StyledTextView
 * attribute plus ".ttf". Only the constructors that take attributes apply it. loadFont can be
 * called later to switch fonts and returns whether it succeeded.
 */
package com.ge.monogram.viewUtility;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.ge.monogram.R;

public class StyledEditText extends EditText {
    public StyledEditText(Context context) {
        super(context);
    }


    public StyledEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadFontFromAttributes(context, attrs);
    }

    public StyledEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadFontFromAttributes(context, attrs);
    }

    private void loadFontFromAttributes(Context context, AttributeSet attrs){
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StyledTextView);
        // A missing attribute makes getString return null, so the path becomes "null.ttf".
        loadFont(context, a.getString(0) + ".ttf");
        a.recycle();
    }

    /**
     * Load the {@link Typeface} and apply to this EditText.
     *
     */
    public boolean loadFont( Context context, String assetPath) {
        Typeface typeface;
        // Any exception while loading returns false and leaves the typeface unchanged.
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
