/*
 * Asks for one line of text on MessageDialog's non-cancelable builder. inputRange from 0 to
 * maxLength marks over-long input in errorColor, allowEmpty decides whether an empty entry may be
 * submitted, and callback receives the text.
 */
package com.ge.monogram.viewUtility;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Text input dialog for an appliance nickname of at most maxLength characters.
 */
public class EditNicknameDialog extends MaterialDialog {

    public EditNicknameDialog(Context context, int title, int content, int maxLength, int errorColor, int positive,
                              int hint, String prefill, boolean allowEmpty, InputCallback callback) {
        super(MessageDialog.builder(context, context.getString(title), context.getString(content))
                .inputRange(0, maxLength, errorColor).positiveText(positive)
                .input(context.getString(hint), prefill, allowEmpty, callback));
    }
}
