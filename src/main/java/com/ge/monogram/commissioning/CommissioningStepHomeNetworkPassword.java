/*
 * Asks the user for the home Wi-Fi password and returns it to the calling activity as the
 * "routerPassword" result extra. onCreate sets the layout, binds the annotated fields and handlers
 * with ButterKnife, reads "securityType" from the launching intent, and starts with the connect
 * button disabled. Each text change runs onPasswordChanged, which enables the button according to
 * that security type. When the application's commissioning test flag is set, a panel of extra
 * buttons is shown, the field is prefilled, and button1 opens the connecting screen directly.
 */
package com.ge.monogram.commissioning;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.ge.monogram.LocaleHelper;
import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.viewUtility.ActivityHelper;

public class CommissioningStepHomeNetworkPassword extends ToolbarActivity {
    @BindView(R.id.commissioning_button_next)
    Button commissioningButton;

    @BindView(R.id.commissioning_ap_password_input)
    EditText homePassword;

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
     * Replaced in onCreate by the intent extra, then read on every password change to pick the
     * minimum length.
     */
    private String securityType = "";
    /**
     * Read back from the saved appliance selection in onCreate; only the step title depends on it
     * here.
     */
    private CommissioningSelectApplianceActivity.Appliance2 applianceType = null;

    @OnClick({R.id.commissioning_ap_password_layout, R.id.commissioning_text_ap_password})
    void passFocusToPasswordView() {
        // Focus comes first so that the soft keyboard opens for the password field rather than for
        // whatever held focus before.
        homePassword.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(homePassword, InputMethodManager.SHOW_IMPLICIT);
    }

    @OnClick(R.id.commissioning_button_next)
    void onClickConnect() {
        // Whatever is in the field goes back to the caller; length is not checked here, because
        // the enabled state of the button already enforces it.
        String pwd = this.homePassword.getText().toString();

        if (pwd.trim().isEmpty()) {
            pwd = ""; // a whitespace-only password is sent as empty
        }

        Intent resultIntent = new Intent();
        resultIntent.putExtra("routerPassword", pwd);

        // The result has to be set before finish for the caller to receive it in its result
        // callback.
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    @OnTextChanged(R.id.commissioning_ap_password_input)
    void onPasswordChanged(Editable s) {
        String pwd = s.toString();
        updateNextButtonState(pwd);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The layout must be in place before ButterKnife.bind, which looks views up by id in the
        // window.
        setContentView(R.layout.activity_commissioning_home_network_password);
        super.onCreate(savedInstanceState);

        ButterKnife.bind(this); // traverse all annotated elements

        setToolbarTitleRes(R.string.step5of5);

        Intent intent = getIntent();
        securityType = intent.getStringExtra("securityType");

        ActivityHelper.applyForwardTransition(this);
        applianceType = CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext());

        // Dishwasher, PizzaOven, Knob and Touch set the same title as above; every other appliance
        // keeps the title set earlier.
        switch (applianceType) {
            case Dishwasher:
            case PizzaOven:
            case Knob:
            case Touch:
                setToolbarTitleRes(R.string.step5of5);
                break;
            default:
                break;
        }

        TextView text = (TextView) findViewById(R.id.commissioning_text_content);
        text.setText(MonogramApplication.getAppContext().getString(R.string.request_home_wifi_paassword));

        // The button stays off until the first text change runs updateNextButtonState.
        commissioningButton.setEnabled(false);  // disable "Next"
        commissioningButton.setText(R.string.connect);

        // The test-mode flag is held on the application instance, so it applies to every
        // commissioning screen that reads it.
        setTestModeVisible(MonogramApplication.getInstance().commissioningTestMode);
    }

    private void updateNextButtonState(String pwd) {
        // Example: with any securityType other than "Disabled", 3 characters leave the button off
        // and 4 turn it on. "Disabled" enables it at any length.
        boolean isOpenNetwork = securityType.equals("Disabled");
        boolean goodLength = pwd.length() >= (isOpenNetwork ? 0 : 4);
        commissioningButton.setEnabled(goodLength);
    }

    public Handler handler = null;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with the saved locale makes string resources on this screen
        // resolve in the chosen language.
        super.attachBaseContext(LocaleHelper.wrapWithSavedLocale(newBase));
    }

    private void setTestModeVisible(boolean isVisible)
    {
        testMode.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if (isVisible) {
            testMode.bringToFront();
            // Setting the text fires the text watcher: "TestMode" has 8 characters, which meets
            // the 4-character minimum, so the connect button turns on.
            homePassword.setText("TestMode");
            button1.setText("Next");
            button4.setText("Error");
            button2.setVisibility(View.GONE);
            button3.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.button1)
    public void onClickButton1() { // Next
    // Opens the connecting screen without setting a result or finishing, so this screen stays on
    // the back stack.
    Intent intent = new Intent(this, CommissioningConnectingActivity.class);
    startActivity(intent);
}

    @OnClick(R.id.button2)
    public void onClickButton2() {
    }
    @OnClick(R.id.button3)
    public void onClickButton3() {
    }
    @OnClick(R.id.button4)
    public void onClickButton4() { // Error
}

}
