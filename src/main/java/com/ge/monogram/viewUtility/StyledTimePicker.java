/*
 * Makes a TimePicker that sets a bold font asset at size 24 on every TextView it receives,
 * including ones nested inside added groups. Each addView overload passes the child to styleChild,
 * and two of them also block focus for descendants. Only a constructor with an AttributeSet
 * exists.
 */
package com.ge.monogram.viewUtility;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

public class StyledTimePicker extends TimePicker {
    private String logTag = StyledTimePicker.class.getSimpleName();

    public StyledTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        styleChild(child);
    }

    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        styleChild(child);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    @Override
    public void addView(View child, android.view.ViewGroup.LayoutParams params) {
        super.addView(child, params);
        styleChild(child);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    @Override
    public void addView(View child, int width, int height) {
        super.addView(child, width, height);
        styleChild(child);

    }

    /**
     * Recurses only into children a group holds when it is added here; views added to that group
     * later are not restyled.
     */
    private void styleChild(View child) {
        if (child instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) child;
            for (int i = 0; i < group.getChildCount(); i++) {
                styleChild(group.getChildAt(i));
            }
        }
        // EditText and Button extend TextView, so they are restyled too; a failed asset load
        // leaves font null and passes that to setTypeface.
        if (child instanceof TextView) {
            Typeface font = null;
            try {
                font = Typeface.createFromAsset(getContext().getAssets(), "fonts/FrutigerLTStd-Bold.ttf");
            } catch (Exception e) {

            }
            ((TextView) child).setTypeface(font);
            ((TextView) child).setTextSize(24);
        }
    }
}
