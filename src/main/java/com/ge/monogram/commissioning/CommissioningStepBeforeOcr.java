/*
 * Shows the first commissioning step for the appliance saved on the earlier selection screen,
 * choosing the picture, instruction text and button label to match. Each handled appliance gets a
 * Next button that opens CommissioningStep2of5Activity. Pressing back clears the whole task and
 * restarts the welcome screen with a back_pressed flag, and every resource lookup through this
 * activity uses the locale applied in attachBaseContext.
 */
package com.ge.monogram.commissioning;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ge.monogram.LocaleHelper;
import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.viewUtility.ActivityHelper;

public class CommissioningStepBeforeOcr extends ToolbarActivity
{


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The layout is set before super.onCreate, so the base class's onCreate already runs with
        // this layout in place.
        setContentView(R.layout.activity_commissioning);
        super.onCreate(savedInstanceState);
        setToolbarTitleRes(R.string.step1of5);

        ImageView img = findViewById(R.id.commissioning_rect_image);
        TextView txt = findViewById(R.id.commissioning_text_content);
        Button next = (Button)findViewById(R.id.commissioning_button_next);
        ActivityHelper.applyForwardTransition(this);
        // Appliance values without a case here, such as Range or the fridge types, keep the
        // layout's default image, text and label, and no click handler is attached to the button.
        switch (CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext()))
        {
            case Knob:
                img.setImageResource(R.drawable.img_wo_commisionning_img_step1);
                txt.setText(getString(R.string.commissioning_before_ocr_content));
                // Knob, Touch and Dishwasher label the button with R.string.next, while PizzaOven
                // and GasCooktop use R.string.Next.
                next.setText(MonogramApplication.getInstance().getString(R.string.next));
                next.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        Intent intent = new Intent(CommissioningStepBeforeOcr.this, CommissioningStep2of5Activity.class);
                        CommissioningStepBeforeOcr.this.startActivity(intent);
                    }
                });
                break;

            case Touch:
                img.setImageResource(R.drawable.img_wo_commisionning_knobless_img_step1);
                txt.setText(getString(R.string.commissioning_before_ocr_oven_remote_enable));
                next.setText(MonogramApplication.getInstance().getString(R.string.next));
                next.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        Intent intent = new Intent(CommissioningStepBeforeOcr.this, CommissioningStep2of5Activity.class);
                        CommissioningStepBeforeOcr.this.startActivity(intent);
                    }
                });
                break;

            case Dishwasher:
                img.setImageResource(R.drawable.img_dw_commisionning_img_step1);
                // This text is read through the application context rather than through this
                // activity's locale-wrapped context.
                txt.setText(MonogramApplication.getAppContext().getString(R.string.dishwasher_commissioning1of5_Content));
                next.setText(MonogramApplication.getInstance().getString(R.string.next));
                next.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        Intent intent = new Intent(CommissioningStepBeforeOcr.this, CommissioningStep2of5Activity.class);
                        CommissioningStepBeforeOcr.this.startActivity(intent);
                    }
                });
                break;

            case PizzaOven:
                img.setImageResource(R.drawable.img_pizza_commisionning_img_step1);
                txt.setText(MonogramApplication.getAppContext().getString(R.string.pizzaOven_commissioning1of5_Content));
                next.setText(MonogramApplication.getAppContext().getString(R.string.Next));
                next.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        Intent intent = new Intent(CommissioningStepBeforeOcr.this, CommissioningStep2of5Activity.class);
                        CommissioningStepBeforeOcr.this.startActivity(intent);
                    }
                });
                break;

            case GasCooktop:
                img.setImageResource(R.drawable.img_gas_cooktop_commisionning_img_step1);
                txt.setText(R.string.gas_cooktop_commissioning_1of5);
                next.setText(MonogramApplication.getAppContext().getString(R.string.Next));
                next.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(CommissioningStepBeforeOcr.this, CommissioningStep2of5Activity.class);
                        CommissioningStepBeforeOcr.this.startActivity(intent);
                    }
                });
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        // super.onBackPressed is not called, so the system never pops this screen on its own.
        // Instead a fresh welcome screen is launched.
        Intent i = new Intent(this, CommissioningWelcomeActivity.class);
        i.putExtra("back_pressed", true);
        // NEW_TASK with CLEAR_TASK removes every activity in the task, so the welcome screen
        // becomes the only one on the back stack.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        // This screen is finished explicitly as well, in case the cleared task has not torn it
        // down yet.
        finish();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with the saved locale, so strings loaded through this activity
        // follow that language rather than the device default.
        super.attachBaseContext(LocaleHelper.wrapWithSavedLocale(base));
    }

}
