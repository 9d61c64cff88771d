/*
 * Shows the blocking error screen that SplashActivity opens on a stored-token padding failure or
 * on status 1000. When started with the BadPaddingException extra, it swaps in the padding error
 * text and reveals the re-sign-in area. Its buttons either close the screen, or wipe the "save"
 * preferences, reset SplashActivity.badPaddingDetected and open WelcomeActivity.
 */
package com.ge.monogram;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ge.monogram.viewUtility.ViewStyler;

public class InvalidCertificateActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invalid_certificate);
        ViewStyler.applyStyle(this,getWindow().getDecorView().getRootView());
        // The extra defaults to false. A start without it, as SplashActivity does for status 1000,
        // keeps the layout's default content and buttons hidden.
        Boolean BadPaddingException = Boolean.valueOf(getIntent().getBooleanExtra("BadPaddingException", false));

        if (BadPaddingException)
            this.showInvalidCertificate();
    }

    /**
     * Back presses are swallowed, so the user leaves only through the screen's buttons.
     */
    @Override
    public void onBackPressed() {
        return;
    }

    public void showInvalidCertificate() {

        TextView textError = (TextView) findViewById(R.id.InvalidCertificateContent);
        textError.setText(getString(R.string.error_seed_bad_padding_exception));

        LinearLayout layoutResignin = (LinearLayout) findViewById(R.id.layoutResignIn);
        layoutResignin.setVisibility(View.VISIBLE);

        // For close button
        Button btnClose = (Button) findViewById(R.id.buttonCloseApp);

        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Perform action on click
                finish();
            }
        });

        // For resignin button
        Button btnReSignin = (Button) findViewById(R.id.buttonReSignin);

        btnReSignin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Perform action on click
                // clear all 'save' sharedPreferences and redirect to welcome page
                SharedPreferences prefs = getBaseContext().getSharedPreferences("save", MODE_PRIVATE);
                // commit writes synchronously, so the cleared preferences are stored before
                // WelcomeActivity starts.
                prefs.edit().clear().commit();
                // Resetting the static flag keeps SplashActivity from redirecting back here on its
                // next launch in this process.
                SplashActivity.badPaddingDetected = false;
                Intent intent = new Intent(InvalidCertificateActivity.this, WelcomeActivity.class);
                startActivity(intent);
                finish();
            }
        });

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper before attachment, so resources load in the
        // saved locale, as in SplashActivity.
        super.attachBaseContext(LocaleHelper.wrapWithSavedLocale(newBase));
    }
}
