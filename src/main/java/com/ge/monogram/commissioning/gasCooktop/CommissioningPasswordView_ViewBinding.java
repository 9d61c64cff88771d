/*
 * Connects a CommissioningPasswordView to its layout. It looks up the password field, image,
 * description and next button under a source view and assigns them to the target's fields. It
 * sends every finished edit to checkPassword and debounced taps on the button to next, and
 * resolves the warning and normal text colors. unbind reverses each assignment and listener, and
 * it may run only once.
 */
package com.ge.monogram.commissioning.gasCooktop;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.monogram.R;

public class CommissioningPasswordView_ViewBinding implements Unbinder {
    private CommissioningPasswordView target;
    private View nextButtonView;
    private View passwordInputView;
    private TextWatcher passwordTextWatcher;

    public CommissioningPasswordView_ViewBinding(CommissioningPasswordView target) {
        // Passing the target as the source searches the view's own children for the bound ids.
        this(target, target);
    }

    public CommissioningPasswordView_ViewBinding(final CommissioningPasswordView target, View source) {
        this.target = target;
        // findRequiredView throws when the id is absent from the layout; the description string
        // names the field and method in that error.
        View view = Utils.findRequiredView(source, R.id.password_view, "field 'passwordInput' and method 'checkPassword'");
        target.passwordInput = Utils.castView(view, R.id.password_view, "field 'passwordInput'", EditText.class);
        // The view is kept so that unbind can remove the watcher after the target's field is
        // cleared.
        this.passwordInputView = view;
        this.passwordTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable p0) {
                // Runs after every change, deletions included, with the field's whole current
                // text.
                target.checkPassword(p0);
            }
        };
        ((TextView) view).addTextChangedListener(this.passwordTextWatcher);
        target.mainImageView = Utils.findRequiredViewAsType(source, R.id.commissioning_image_view, "field 'mainImageView'", ImageView.class);
        target.descriptionView = Utils.findRequiredViewAsType(source, R.id.description, "field 'descriptionView'", TextView.class);
        View view2 = Utils.findRequiredView(source, R.id.next_button, "field 'nextButton' and method 'next'");
        target.nextButton = Utils.castView(view2, R.id.next_button, "field 'nextButton'", Button.class);
        this.nextButtonView = view2;
        // The debouncing listener drops taps that arrive before the previous click has been
        // handled, so next is not triggered repeatedly by a quick double tap.
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.next();
            }
        });
        Context context = source.getContext();
        // Colors are resolved once at bind time, so a later theme or configuration change needs a
        // new binding.
        target.warningColor = android.support.v4.content.ContextCompat.getColor(context, R.color.colorWarning);
        target.normalColor = android.support.v4.content.ContextCompat.getColor(context, R.color.colorPrimaryText);
    }

    @Override
    public void unbind() {
        CommissioningPasswordView target = this.target;
        // A second unbind fails here, because the target reference was cleared on the first call.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.passwordInput = null;
        target.mainImageView = null;
        target.descriptionView = null;
        target.nextButton = null;
        ((TextView) this.passwordInputView).removeTextChangedListener(this.passwordTextWatcher);
        this.passwordTextWatcher = null;
        this.passwordInputView = null;
        this.nextButtonView.setOnClickListener(null);
        this.nextButtonView = null;
    }
}
