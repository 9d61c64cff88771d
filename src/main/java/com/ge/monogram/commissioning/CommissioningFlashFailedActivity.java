package com.ge.monogram.commissioning;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ge.monogram.LocaleHelper;
import com.ge.monogram.R;
import com.ge.monogram.applianceUI.dashboard.DashboardActivity;
import com.ge.monogram.viewUtility.ActivityHelper;

/**
 * Explains a flashing Wi-Fi light and drives the retry. Ovens and the pizza oven go back to their
 * Wi-Fi step with CommissioningGlobals.sessionFlag set (turn the module's Wi-Fi off); the next
 * visit clears it (turn it on again and reconnect). The gas cooktop answers 40 to go back to its
 * password page; other appliances relaunch to the dashboard like the solid-light screen.
 */
public class CommissioningFlashFailedActivity extends ToolbarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_commissioning);
        super.onCreate(savedInstanceState);

        setToolbarTitleRes(R.string.commissioningfailed_FlashTitle);
        ActivityHelper.applyForwardTransition(this);

        final CommissioningSelectApplianceActivity.Appliance2 appliance = CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext());
        ((TextView) findViewById(R.id.commissioning_text_content)).setText(CommissioningGlobals.sessionFlag
                ? R.string.commissioningfailed_FlashTurnOn : R.string.commissioningfailed_Flash);

        Button nextButton = (Button) findViewById(R.id.commissioning_button_next);
        nextButton.setText(R.string.commissioningfailed_FlashRetry);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                switch (appliance) {
                    case GasCooktop:
                        setResult(40);
                        finish();
                        return;
                    case Knob:
                    case Touch:
                    case Range:
                    case PizzaOven:
                        CommissioningGlobals.sessionFlag = !CommissioningGlobals.sessionFlag;
                        intent = new Intent(CommissioningFlashFailedActivity.this, appliance == CommissioningSelectApplianceActivity.Appliance2.PizzaOven
                                && CommissioningGlobals.sessionFlag ? CommissioningStep2_2of5Activity.class : CommissioningStep2of5Activity.class);
                        break;
                    default:
                        intent = new Intent(CommissioningFlashFailedActivity.this, DashboardActivity.class);
                        intent.putExtra("fromCommissioningOops", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        break;
                }
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapWithSavedLocale(newBase));
    }
}
