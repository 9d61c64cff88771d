/*
 * Makes a Button whose typeface comes from an asset named by the first attribute of the
 * StyledTextView styleable, with ".ttf" appended. Only the constructors that take attributes load
 * it. loadFont can also be called at any time and reports whether the font was applied.
 */
package com.ge.monogram.viewUtility;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.ge.monogram.R;

public class StyledButton extends Button {

    public StyledButton(Context context) {
        super(context);
    }

    public StyledButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadFontFromAttributes(context, attrs);
    }

    public StyledButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadFontFromAttributes(context, attrs);
    }

    private void loadFontFromAttributes(Context context, AttributeSet attrs){
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StyledTextView);
        // An absent attribute gives null here, making the path "null.ttf".
        loadFont(context, a.getString(0) + ".ttf");
        a.recycle();
    }

    /**
     * Load the {@link Typeface} and apply to this Button.
     *
     */
    public boolean loadFont( Context context, String assetPath) {
        Typeface typeface;
        // Any failure to load keeps the current typeface and returns false.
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
