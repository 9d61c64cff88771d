/*
 * Shows the last commissioning screen, reusing the commissioning layout with a connected image and
 * message and turning its next button into Done. Done opens the dashboard as a fresh task; Back
 * does nothing and no back arrow is shown, so Done is the only way forward from here.
 */
package com.ge.monogram.commissioning;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.LocaleHelper;
import com.ge.monogram.viewUtility.ActivityHelper;
import com.ge.monogram.applianceUI.dashboard.DashboardActivity;

public class CommissioningConnectedActivity extends ToolbarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The layout is set before super.onCreate, as in the model-number screen, so the base
        // class sets up with this content present.
        setContentView(R.layout.activity_commissioning);
        super.onCreate(savedInstanceState);

        this.setToolbarTitleRes(R.string.commissioningconnected_Title);
        ActivityHelper.applyForwardTransition(this);

        ((ImageView) findViewById(R.id.commissioning_rect_image)).setImageResource(R.drawable.img_commisionning_img_connected);

        ((TextView) findViewById(R.id.commissioning_text_content)).setText(MonogramApplication.getAppContext().getString(R.string.commissioningconnected_Content));

        Button doneButton = (Button)findViewById(R.id.commissioning_button_next);
        // The strings here come from the application context, not from the locale-wrapped context
        // this activity attaches.
        doneButton.setText(MonogramApplication.getAppContext().getString(R.string.done));
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToDashboard();
            }
        });

    }

    @Override
    protected boolean showsBackArrow() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // do nothing on back button
    }

    public void navigateToDashboard() {
        Intent intent = new Intent(this, DashboardActivity.class);
        // Clearing the task removes this screen and the rest of the commissioning stack, so Back
        // from the dashboard cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapWithSavedLocale(newBase));
    }
}
