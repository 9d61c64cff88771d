package com.ge.monogram.viewUtility;

import android.content.Context;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Dialog with an optional title, a message and one button. An empty button text (R.string.blank)
 * leaves the dialog without a button, to be dismissed by the code that showed it.
 */
public class MessageDialog extends MaterialDialog {

    public MessageDialog(Context context, int title, int content, int button, ButtonCallback callback) {
        this(context, context.getString(title), context.getString(content), context.getString(button), callback);
    }

    public MessageDialog(Context context, int content, int button, ButtonCallback callback) {
        this(context, null, context.getString(content), context.getString(button), callback);
    }

    public MessageDialog(Context context, CharSequence content, int button, ButtonCallback callback) {
        this(context, null, content, context.getString(button), callback);
    }

    public MessageDialog(Context context, CharSequence content, CharSequence button, ButtonCallback callback) {
        this(context, null, content, button, callback);
    }

    public MessageDialog(Context context, CharSequence title, CharSequence content, CharSequence button, ButtonCallback callback) {
        super(builder(context, title, content).positiveText(TextUtils.isEmpty(button) ? null : button).callback(callback));
    }

    public void showDialog() {
        show();
    }

    /** A builder with the title and content set when not empty; the user cannot cancel it. */
    static Builder builder(Context context, CharSequence title, CharSequence content) {
        Builder builder = new Builder(context).cancelable(false);
        if (!TextUtils.isEmpty(title)) {
            builder.title(title);
        }
        if (!TextUtils.isEmpty(content)) {
            builder.content(content);
        }
        return builder;
    }
}
