/*
 * Styles and animates views built in code. applyStyle walks a view tree and hands each
 * default-font text view to applyTextStyle, which loads the bundled font from the assets. Both
 * reveal methods paint the root a solid colour, run a circular reveal from or onto a point,
 * restore the original background when the animation ends, and report the start and end to a
 * SpinnerController.
 */
package com.ge.monogram.viewUtility;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The app font for views built in code, and the circular reveal of the add-appliance screen.
 */
public class ViewStyler {
    static final String FONT = "fonts/FrutigerLTStd-Roman.ttf";

    /** Gives every text view under root that still has the default font the app font. */
    public static void applyStyle(Activity activity, View root) {
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyStyle(activity, group.getChildAt(i));
            }
        } else if (root instanceof TextView) {
            Typeface current = ((TextView) root).getTypeface();
            // Only a null or default typeface is replaced, so a text view that was given another
            // face keeps it.
            if (current == null || current.equals(Typeface.DEFAULT)) {
                applyTextStyle(activity, (TextView) root);
            }
        }
    }

    public static void applyTextStyle(Context context, TextView view) {
        try {
            // createFromAsset throws a RuntimeException when the asset cannot be loaded, and the
            // catch then leaves the view's current font.
            view.setTypeface(Typeface.createFromAsset(context.getAssets(), FONT));
        } catch (RuntimeException e) {
            // keep the default font
        }
    }

    /**
     * Opens root as a growing circle from (cx, cy) in colorRes; listener.onRevealEnded() when
     * shown.
     */
    public static void circularReveal(Activity activity, final View root, int startRadius, int colorRes, int cx, int cy,
                                      final SpinnerController listener) {
        // The background is saved so that the solid colour set below lasts only for the animation;
        // onAnimationEnd puts the saved background back.
        final android.graphics.drawable.Drawable background = root.getBackground();
        root.setBackgroundColor(ContextCompat.getColor(activity, colorRes));
        // endRadius is the distance to the farthest corner, so the circle ends up covering the
        // whole view. Example: for a 1080 by 1920 root with its centre at (100, 1800), this is
        // hypot(980, 1800), about 2049.5.
        float endRadius = (float) Math.hypot(Math.max(cx, root.getWidth() - cx), Math.max(cy, root.getHeight() - cy));
        Animator animator = ViewAnimationUtils.createCircularReveal(root, cx, cy, startRadius, endRadius);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                root.setBackground(background);
                listener.onRevealEnded();
            }
        });
        listener.onRevealStarted();
        animator.start();
    }

    /** Closes root in colorRes as a shrinking circle onto the centre of from. */
    public static void circularRevealFromView(Activity activity, final View root, View from, int colorRes, int radius,
                                              final SpinnerController listener) {
        final android.graphics.drawable.Drawable background = root.getBackground();
        root.setBackgroundColor(ContextCompat.getColor(activity, colorRes));
        int cx = (from.getLeft() + from.getRight()) / 2;
        int cy = (from.getTop() + from.getBottom()) / 2;
        // The diagonal of root is at least the distance from any point inside it to any corner, so
        // the first frame covers the whole view before the circle shrinks to radius.
        float startRadius = (float) Math.hypot(root.getWidth(), root.getHeight());
        Animator animator = ViewAnimationUtils.createCircularReveal(root, cx, cy, startRadius, radius);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Hiding root before its background is restored keeps the closed view from being
                // drawn again once the reveal is over.
                root.setVisibility(View.INVISIBLE);
                root.setBackground(background);
                listener.onRevealEnded();
            }
        });
        listener.onRevealStarted();
        animator.start();
    }
}
