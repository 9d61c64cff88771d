/*
 * Lets the user type an appliance model number and check it online. The behavior depends on a flow
 * string read from the launching intent. A connectivity receiver and a text watcher each set one
 * flag, and the check button is enabled only when both network and text are present. Clicking the
 * button hides the keyboard and calls ApplianceApi.fetchModelInformation. In the "buyACM" flow the
 * result goes to CommissioningModelCheckResultActivity as a boolean extra; otherwise an invalid
 * model or a request error shows an error dialog. The "buyACM" flow also turns part of the help
 * text into a tappable help icon.
 */
package com.ge.monogram.commissioning;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ge.commonframework.https.jsonstructure.ModelInformation;
import com.ge.commonframework.systemUtility.NetworkUtil;
import com.ge.monogram.LocaleHelper;
import com.ge.monogram.R;
import com.ge.monogram.appliance.ApplianceApi;
import com.ge.monogram.viewUtility.ActivityHelper;
import com.ge.monogram.viewUtility.MessageDialog;

import rx.Observer;

public class CommissioningBuyACMModelCheckActivity extends ToolbarActivity {

    private EditText modelInput;
    private Button checkButton;
    private TextView helpText;

    private ConnectivityReceiver connectivityReceiver;
    /**
     * Set by the text watcher; together with hasNetwork it decides whether the check button is
     * enabled.
     */
    private boolean hasModelText = false;
    /**
     * Set by ConnectivityReceiver on each connectivity or Wi-Fi state broadcast.
     */
    private boolean hasNetwork = false;
    /**
     * Compared against "buyACM" and "withPopup"; any other value gets neither the help icon nor
     * the startup dialog, and back presses do nothing.
     */
    private String flowType = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_commissioning_buy_acm_model_check);
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT == 17) {
            getWindow().setSoftInputMode(23);
        }
        setToolbarTitleRes(R.string.commissioning_model_check_title);
        ActivityHelper.applyForwardTransition(this);

        connectivityReceiver = new ConnectivityReceiver();

        registerReceiver(connectivityReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(connectivityReceiver, new IntentFilter(
                WifiManager.WIFI_STATE_CHANGED_ACTION));

        Bundle bundle = getIntent().getExtras();
        flowType = bundle.getString("");

        modelInput = (EditText) findViewById(R.id.commissioning_modelcheck_edit);

        // The AllCaps filter upper-cases typed letters, so "abc1" is entered as "ABC1".
        modelInput.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        modelInput.setSingleLine();

        modelInput.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int st, int b, int c) {

            }

            public void beforeTextChanged(CharSequence s, int start, int c, int after) {
            }

            public void afterTextChanged(Editable s) {
                // Any non-empty text counts, including whitespace only, because the text is not
                // trimmed.
                hasModelText = !s.toString().isEmpty();
                updateCheckButton();
            }
        });

        checkButton = (Button) findViewById(R.id.commissioning_modelcheck_button);
        // Starts disabled; it only becomes enabled once both the text flag and the network flag
        // are true.
        checkButton.setEnabled(false);
        checkButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                InputMethodManager

                inputManager = (InputMethodManager)
                getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(modelInput.getWindowToken(), 0);
                // The raw text, untrimmed and already upper-cased by the filter, is what gets sent
                // for checking.
                String modelInputStr = modelInput.getText().toString();
                checkModelNumber(modelInputStr);
            }
        });

        if (flowType.equals("buyACM")) {
            helpText = (TextView) findViewById(R.id.commissioning_modelcheck_text);

            final String fullText = helpText.getText().toString();

            final SpannableString spannableText = new SpannableString(fullText);

            Drawable btnIcon = getResources().getDrawable(R.drawable.vector_ic_help_outline);
            // The icon is square; the same dimension is used for both its width and its height.
            btnIcon.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width), getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width));

            // The help icon replaces the second-to-last character of the text
            int btnCharacterIndex = fullText.length();
            spannableText.setSpan(new ImageSpan(btnIcon, ImageSpan.ALIGN_BASELINE), btnCharacterIndex - 2, btnCharacterIndex - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ClickableSpan clickableIcon = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    new MessageDialog(CommissioningBuyACMModelCheckActivity.this,
                            R.string.popup_modelNumber,
                            R.string.popup_modelNumber_contents,
                            R.string.popup_button_OK,
                            null).
                            show();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Removes the link underline that ClickableSpan draws by default, so the icon
                    // does not look like underlined link text.
                    ds.setUnderlineText(false);
                }
            };
            // The clickable span covers the same single character as the image, so tapping the
            // icon opens the model-number help dialog. For example, with a 30-character text both
            // spans cover index 28.
            spannableText.setSpan(clickableIcon, btnCharacterIndex - 2, btnCharacterIndex - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            helpText.setText(spannableText);
            // LinkMovementMethod is what delivers taps to the ClickableSpan; without it the icon
            // would not respond.
            helpText.setMovementMethod(LinkMovementMethod.getInstance());
        }
        else if (flowType.equals("withPopup")) {
            // In this flow the error dialog appears as soon as the screen is created, before any
            // input.
            showModelNumberError();
        }
    }

    public void showModelNumberError() {
        new MessageDialog(this,
                R.string.popup_modelNumberOops,
                R.string.popup_modelNumberOops_contents,
                R.string.popup_button_OK,
                null).
                show();
    }

    @Override
    public void onBackPressed() {
        // Only the "buyACM" flow finishes on back press, with the back transition; in other flows
        // the press is swallowed.
        if (flowType.equals("buyACM")) {
            super.onBackPressed();
            ActivityHelper.applyBackTransition(this);
        }
    }

    public void updateCheckButton() {
        checkButton.setEnabled(hasNetwork && hasModelText);
    }

    @Override
    public void onPause() {
        unregisterReceiver(this.connectivityReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        registerReceiver(connectivityReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(connectivityReceiver, new IntentFilter(
                WifiManager.WIFI_STATE_CHANGED_ACTION));
        super.onResume();
    }

    public void checkModelNumber(String modelNumber) {
        ApplianceApi.fetchModelInformation(modelNumber, new Observer<ModelInformation>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A request failure shows the error dialog in every flow.
                showModelNumberError();
            }

            @Override
            public void onNext(ModelInformation object) {
                handleModelInformation((ModelInformation) object);
            }

            public void handleModelInformation(ModelInformation modelInformation) {
                // A valid model in any flow other than "buyACM" triggers nothing further.
                if (modelInformation.valid) {
                    if (flowType.equals("buyACM")) {
                        Intent i = new Intent(CommissioningBuyACMModelCheckActivity.this, CommissioningModelCheckResultActivity.class);
                        i.putExtra("check_result", true);
                        startActivity(i);
                    }
                }
                else {
                    if (flowType.equals("buyACM")) {
                        Intent i = new Intent(CommissioningBuyACMModelCheckActivity.this, CommissioningModelCheckResultActivity.class);
                        i.putExtra("check_result", false);
                        startActivity(i);
                    }
                    else
                    {
                        showModelNumberError();
                    }
                }
            }
        });
    }

    public class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String networkStatus = NetworkUtil.getConnectionStatus(context);
            // Only these two status strings count as connected; any other string returned by
            // NetworkUtil clears the flag and disables the button.
            if (networkStatus.equals("Wifi enabled") || networkStatus.equals("Mobile data enabled"))
            {
                hasNetwork = true;
                updateCheckButton();
            } else {
                hasNetwork = false;
                updateCheckButton();
            }
        }
    };

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with the saved locale, so resources load in the language the user
        // chose.
        super.attachBaseContext(LocaleHelper.wrapWithSavedLocale(base));
    }
}
