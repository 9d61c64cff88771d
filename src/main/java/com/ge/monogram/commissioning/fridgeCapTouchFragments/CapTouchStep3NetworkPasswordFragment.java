/*
 * Collects the Wi-Fi password for the chosen network and passes it to the commissioning host.
 * onCreateView wires up the input, a text watcher that re-runs updateNextButtonState after each
 * edit, and Connect, which stores the text as the passphrase and advances the host. The host is
 * the activity, cast in onAttach and cleared in onDetach. updateNextButtonState reads the host's
 * security mode, so text changes need an attached host. A test strip, shown only when the
 * application's test flag is set, fills in the field and can skip ahead.
 */
package com.ge.monogram.commissioning.fridgeCapTouchFragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.base2.TrackedFragment;
import com.ge.monogram.commissioning.CommissioningStepView;

/**
 * Password step. Connect hands the typed text to the host as the passphrase and moves the host to
 * the next step.
 */
public class CapTouchStep3NetworkPasswordFragment extends TrackedFragment {

    @BindView(R.id.button1) Button button1;
    @BindView(R.id.button2) Button button2;
    @BindView(R.id.button3)  Button button3;
    @BindView(R.id.button4) Button button4;
    @BindView(R.id.testMode)  LinearLayout testMode;

    private CommissioningStepView commissioningHost;
    private EditText passwordInput;
    /**
     * Disabled in onCreateView; only updateNextButtonState turns it on.
     */
    private Button nextButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View v = inflater.inflate(R.layout.activity_commissioning_home_network_password, container, false);
        ButterKnife.bind(this, v);
        TextView content = (TextView) v.findViewById(R.id.commissioning_text_content);
        content.setText(MonogramApplication.getAppContext().getString(R.string.commissioning_captouch_step3_network_password_content));

        passwordInput = (EditText) v.findViewById(R.id.commissioning_ap_password_input);

        nextButton = (Button) v.findViewById(R.id.commissioning_button_next);
        nextButton.setText(MonogramApplication.getAppContext().getString(R.string.connect));
        // Connect stays disabled until the first edit, even for modes with a minimum of 0. With
        // "WPA2", typing one letter and deleting it leaves an empty field but an enabled button,
        // since 0 is not below 0.
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pass = passwordInput.getText().toString();
                if (pass == null) {
                    pass = "";
                }

                // The password travels to the host as the passphrase. The open-network path in the
                // list step sets this same text to "".
                commissioningHost.setPassphrase(pass);

                // The passphrase is stored before the host is moved on, so it is already set when
                // the step changes.
                commissioningHost.moveToNextStep();
            }
        });


        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateNextButtonState();
            }
        });

        // Tapping the surrounding layout or its label focuses the field and asks the input method
        // to show the keyboard; SHOW_IMPLICIT marks the request as not made explicitly by the
        // user.
        View.OnClickListener showInput = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordInput.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(passwordInput, InputMethodManager.SHOW_IMPLICIT);

            }
        };

        LinearLayout input = (LinearLayout) v.findViewById(R.id.commissioning_ap_password_layout);
        input.setOnClickListener(showInput);

        TextView password = (TextView) v.findViewById(R.id.commissioning_text_ap_password);
        password.setOnClickListener(showInput);

        // Must follow the passwordInput assignment, because test mode writes "TestMode" into it,
        // which fires afterTextChanged. Its 8 characters pass either minimum, so Connect is
        // enabled.
        setTestMode(MonogramApplication.getInstance().commissioningTestMode);

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A failed cast is ignored and leaves commissioningHost null, which
            // updateNextButtonState and the click handlers then dereference.
            this.commissioningHost = (CommissioningStepView) getActivity();

        } catch (ClassCastException e) {
            // ignore
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.commissioningHost = null;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        commissioningHost.setToolbarTitle(getString(R.string.step3of3));
    }

    /**
     * The minimum length is 4 only when getSecurityMode() returns "Disabled", and 0 otherwise, so
     * any text passes then. For example, "abc" with "Disabled" keeps Connect disabled.
     */
    private void updateNextButtonState() {
        int minPassLength = 0;
        String securityMode = commissioningHost.getSecurityMode();

        // getSecurityMode() must not return null, since equals is called on it.
        if (securityMode.equals("Disabled")) {
            minPassLength = 4;
        }

        // Stays empty, giving length 0, if the field is not yet assigned.
        String password = "";
        if (passwordInput != null) {
            password = passwordInput.getText().toString();
        }

        if (password.length() < minPassLength) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }

    }

    private void setTestMode(boolean isTestMode) {
        testMode.setVisibility(isTestMode ? View.VISIBLE : View.GONE);
        if (isTestMode) {
            testMode.bringToFront();
            button1.setText("Next");
            button2.setVisibility(View.GONE);
            button3.setVisibility(View.GONE);
            button4.setVisibility(View.GONE);
            passwordInput.setText("TestMode");
        }
    }

    /**
     * Advances without setting a passphrase, unlike Connect.
     */
    @OnClick(R.id.button1) public void onClickButton1() { commissioningHost.moveToNextStep();}
    @OnClick(R.id.button2) public void onClickButton2() {}
    @OnClick(R.id.button3) public void onClickButton3() {}
    @OnClick(R.id.button4) public void onClickButton4() { }
}
