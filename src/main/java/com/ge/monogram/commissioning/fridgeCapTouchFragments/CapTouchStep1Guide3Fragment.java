/*
 * Asks for an eight-letter module password before the commissioning flow moves on. The header
 * image is chosen by the selected appliance, input is upper-cased and capped at eight characters,
 * and a text watcher enables Next and shows white text only when the input fully matches the
 * allowed letter set. Next hands the text to the host activity through CommissioningStepView and
 * asks it to advance. The host is captured in onAttach and dropped in onDetach, and onViewCreated
 * and every click handler call through it. A test-mode overlay can prefill the field and offer its
 * own Next button.
 */
package com.ge.monogram.commissioning.fridgeCapTouchFragments;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.base2.TrackedFragment;
import com.ge.monogram.commissioning.CommissioningSelectApplianceActivity;
import com.ge.monogram.commissioning.CommissioningStepView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CapTouchStep1Guide3Fragment extends TrackedFragment {
    /**
     * Kept as a field because the click listener, the text watcher and the editor and tap
     * listeners all reach it.
     */
    private EditText passwordInput;
    /**
     * Host activity, or null when it does not implement CommissioningStepView.
     */
    private CommissioningStepView callback;

    @BindView(R.id.testMode)
    LinearLayout testMode;
    @BindView(R.id.button1)
    Button button1;
    @BindView(R.id.button2)
    Button button2;
    @BindView(R.id.button3)
    Button button3;
    @BindView(R.id.button4)
    Button button4;


    /**
     * Upper-case letters other than the vowels A, E, I, O and U, one or more of them; "BCDFGHJK"
     * matches, "ABCDFGHJ" does not.
     */
    private final String passwordPattern = "^[BCDFGHJKLMNPQRSTVWXYZ]+$";
    /**
     * Used by both the length filter and the validity check, so typing cannot go past eight and
     * the check needs exactly eight.
     */
    private final int passwordLength = 8;

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_commissioning_with_password, container, false);

        ButterKnife.bind(this, view);

        // Only FridgeColumn and FridgeCapTouch change the image; any other kind, or no saved
        // selection, keeps the layout's own image.
        final CommissioningSelectApplianceActivity.Appliance2 target = CommissioningSelectApplianceActivity.loadSelectedAppliance(getContext());
        if (target != null) {
            switch (target) {
                case FridgeColumn:
                    ((ImageView)view.findViewById(R.id.commissioning_rect_image)).
                            setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.locate_password));
                    break;
                case FridgeCapTouch:
                    ((ImageView)view.findViewById(R.id.commissioning_rect_image)).
                            setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.img_rf_commisionning_img_connected_label));
                    break;
            }
        }
        ((TextView)view.findViewById(R.id.commissioning_text_content)).
                setText(MonogramApplication.getAppContext().getString(R.string.commissioning_captouch_step1_guide3_content));

        final Button nextButton = (Button)view.findViewById(R.id.commissioning_button_next);
        nextButton.setText(MonogramApplication.getAppContext().getString(R.string.next));
        // Starts disabled; only the text watcher enables it, once the input is valid.
        nextButton.setEnabled(false);

        passwordInput = (EditText)view.findViewById(R.id.commissioning_ap_password_input);
        InputFilter[] FilterArray = new InputFilter[2];
        // AllCaps upper-cases letters before the watcher sees them, so lower-case typing can still
        // pass the pattern; LengthFilter stops input at eight characters.
        FilterArray[0] = new InputFilter.AllCaps();
        FilterArray[1] = new InputFilter.LengthFilter(passwordLength);
        passwordInput.setFilters(FilterArray);

        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The entered text goes to the host as the module password, and then the host moves
                // to the next step.
                String password = passwordInput.getText().toString();

                if (null == password) {
                    password = "";
                }

                // The password is handed over before moveToNextStep so the next step can use it.
                callback.setModulePassword(password);
                callback.moveToNextStep();
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Validity is checked on both callbacks; the later one sees the final Editable.
                updateValidity(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                updateValidity(s.toString());
            }

            private void updateValidity(String str) {
                boolean valid;

                // Example: "BCDFGHJK" matches and has length 8, so Next is enabled; "BCDFGHJ"
                // fails the length test and "BCDFGHJA" fails the pattern, so both turn red.
                Pattern pattern = Pattern.compile(passwordPattern);
                Matcher matcher = pattern.matcher(str);

                if (matcher.matches() && str.length() == passwordLength) {
                    valid = true;
                } else {
                    valid = false;
                }

                if (valid) {
                    passwordInput.setTextColor(Color.WHITE);
                } else {
                    passwordInput.setTextColor(Color.RED);
                }

                nextButton.setEnabled(valid);
            }
        });

        // Done on the keyboard only hides it and clears focus; it does not press Next.
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
                    passwordInput.clearFocus();
                    handled = true;
                }
                return handled;
            }
        });

        // Tapping the password row or its label focuses the field and asks for the keyboard, since
        // the field itself may be small.
        View.OnClickListener tapOnListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(passwordInput, InputMethodManager.SHOW_IMPLICIT);
            }
        };

        ((LinearLayout) view.findViewById(R.id.commissioning_ap_password_layout)).setOnClickListener(tapOnListener);
        ((TextView) view.findViewById(R.id.commissioning_text_ap_password)).setOnClickListener(tapOnListener);

        // Test mode follows the application's commissioningTestMode flag at view creation. It runs
        // after the watcher is attached, so the prefilled text is validated.
        setTestMode(MonogramApplication.getInstance().commissioningTestMode);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // An activity that does not implement CommissioningStepView leaves callback null.
            callback = (CommissioningStepView)getActivity();
        } catch (ClassCastException e) {
            callback = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity after detaching.
        callback = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onAttach, so callback is set here when the activity implements the interface.
        callback.setToolbarTitle(getString(R.string.step1of3));
    }

    /**
     * Shows the overlay with one Next button. The prefilled "TestMode" contains vowels, so it
     * fails the pattern and the regular Next stays disabled; button1 is the way forward in this
     * mode.
     */
    private void setTestMode(boolean enable) {
        testMode.setVisibility(enable ? View.VISIBLE : View.GONE);
        if (enable) {
            testMode.bringToFront();
            button1.setText("Next");
            button2.setVisibility(View.GONE);
            button3.setVisibility(View.GONE);
            button4.setVisibility(View.GONE);
            passwordInput.setText("TestMode");
        }
    }

    /**
     * Test-mode Next advances the host without calling setModulePassword.
     */
    @OnClick(R.id.button1)
    public void onClickButton1() {
        callback.moveToNextStep();
    }

    /**
     * Bound by the binder but hidden in test mode; it does nothing.
     */
    @OnClick(R.id.button2)
    public void onClickButton2() {

    }

    @OnClick(R.id.button3)
    public void onClickButton3() {

    }

    @OnClick(R.id.button4)
    public void onClickButton4() {

    }
}
