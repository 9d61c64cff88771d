/*
 * Builds a yes/no dialog. The resource-id constructors resolve their strings with getString and
 * pass them to the CharSequence constructor, which adds both button texts and the callback to
 * MessageDialog's non-cancelable builder, so the user must pick a button to close it.
 */
package com.ge.monogram.viewUtility;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Yes/no dialog: the callback's onPositive and onNegative report the choice.
 */
public class ConfirmDialog extends MaterialDialog {

    public ConfirmDialog(Context context, int title, int content, int positive, int negative, ButtonCallback callback) {
        this(context, context.getString(title), context.getString(content), context.getString(positive), context.getString(negative), callback);
    }

    public ConfirmDialog(Context context, int content, int positive, int negative, ButtonCallback callback) {
        // MessageDialog.builder skips the null title, so this dialog has none.
        this(context, null, context.getString(content), context.getString(positive), context.getString(negative), callback);
    }

    public ConfirmDialog(Context context, CharSequence title, CharSequence content, CharSequence positive, CharSequence negative, ButtonCallback callback) {
        super(MessageDialog.builder(context, title, content).positiveText(positive).negativeText(negative).callback(callback));
    }
}
