/*
 * Recolors a NumberPicker's selection divider and restyles its number text. The constructor
 * replaces the platform's private divider drawable with one in the divider color through
 * reflection. Every addView overload passes the new child to styleChild, which gives EditText
 * children a bold font asset at size 22, or 11 when the root view's tag is "NightTime". Two
 * overloads also block focus for descendants. getValue and setValue shift values by offset.
 */
package com.ge.monogram.viewUtility;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.ge.commonframework.systemUtility.DebugLog;
import com.ge.monogram.R;

import java.lang.reflect.Field;

public class StyledNumberPicker extends NumberPicker {

    /**
     * Fixed at 0 here, so values pass through unchanged; with offset 10, setValue(15) would store
     * 5 and getValue would return 15.
     */
    private int offset = 0;


    public StyledNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        Class<?> numberPickerCls = null;
        try {
            numberPickerCls = Class.forName("android.widget.NumberPicker");
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        }


        Field mField = null;
        try {
            // mSelectionDivider is a private framework field, reachable only through reflection.
            mField = numberPickerCls.getDeclaredField("mSelectionDivider");
        } catch (NoSuchFieldException ex) {
            ex.printStackTrace();
        }

        try {
            ColorDrawable colorDrawable = new ColorDrawable(context.getResources().getColor(R.color.colorDivider));

            mField.setAccessible(true);
            // Set after super has built the picker, replacing the divider it created.
            mField.set(this, colorDrawable);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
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
        // Blocking descendant focus stops the inner text field from taking focus.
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

    private void styleChild(View child) {
        DebugLog.log("styledNumberPicker.child", "rootView" + child.getRootView().getTag());
        if (child instanceof EditText) {
            // If the asset fails to load, font stays null and that null is passed to setTypeface.
            Typeface font = null;
            try {
                font = Typeface.createFromAsset(getContext().getAssets(), "fonts/FrutigerLTStd-Bold.ttf");
            } catch (Exception e) {

            }
            ((EditText) child).setTypeface(font);
            ((EditText) child).setTextSize(22);
            try {
                // Reads the tag of the root at the moment the child is added; a null tag throws
                // the caught NullPointerException and the size stays 22.
                if (child.getRootView().getTag().equals("NightTime"))
                    ((EditText) child).setTextSize(11);
            }catch (NullPointerException e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getValue() {
        return super.getValue() + offset;
    }

    @Override
    public void setValue(int value) {
        super.setValue(value - offset);
    }
}
