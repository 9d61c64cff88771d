package com.ge.monogram.viewUtility;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Wait dialog with an endless spinner; the code that shows it dismisses it.
 */
public class ProgressDialog2 extends MaterialDialog {

    public ProgressDialog2(Context context, int title, int content) {
        this(context, context.getString(title), context.getString(content));
    }

    public ProgressDialog2(Context context, CharSequence title, CharSequence content) {
        super(MessageDialog.builder(context, title, content).progress(true, 0));
    }
}
