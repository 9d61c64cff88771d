/*
 * Shows a compatibility verdict that the starting intent carries as a boolean and closes when OK
 * is tapped, returning to the screen below. It reuses the commissioning layout, relabels its next
 * button as OK, and resolves resources in the saved locale.
 */
package com.ge.monogram.commissioning;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ge.monogram.LocaleHelper;
import com.ge.monogram.R;
import com.ge.monogram.viewUtility.ActivityHelper;

/**
 * Tells whether the model checked in CommissioningBuyACMModelCheckActivity (extra "check_result")
 * works with the Wi-Fi module. OK goes back to the check.
 */
public class CommissioningModelCheckResultActivity extends ToolbarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so its views already exist when
        // ToolbarActivity's onCreate runs.
        setContentView(R.layout.activity_commissioning);
        super.onCreate(savedInstanceState);

        setToolbarTitleRes(R.string.commissioning_model_check_title);
        ActivityHelper.applyForwardTransition(this);

        // A missing extra reads as false, so an intent without it shows the not-compatible text.
        boolean compatible = getIntent().getBooleanExtra("check_result", false);
        ((TextView) findViewById(R.id.commissioning_text_content)).setText(compatible
                ? R.string.commissioning_model_check_compatible : R.string.commissioning_model_check_not_compatible);

        Button okButton = (Button) findViewById(R.id.commissioning_button_next);
        okButton.setText(R.string.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapWithSavedLocale(newBase));
    }
}
