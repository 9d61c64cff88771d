/*
 * Shows the appliance-ready step of commissioning and picks the enter animation from the intent.
 * For FridgeLCD and FridgeConnectPlus, it fills in the title, the image and the content text, with
 * an inline wifi icon in the text. Its next button then opens CommissioningStepAfterOcr. For any
 * other appliance the layout keeps its defaults and the button gets no handler.
 */
package com.ge.monogram.commissioning;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ge.monogram.LocaleHelper;
import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.viewUtility.ActivityHelper;

public class CommissioningStepApplianceReady extends ToolbarActivity {

    private Boolean backPressed = false;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		setContentView(R.layout.activity_commissioning);
		super.onCreate(savedInstanceState);

        // A missing extra reads as false, so a normal forward launch plays the forward transition.
        backPressed = getIntent().getBooleanExtra("back_pressed", false);
        if ( backPressed )
        {
            ActivityHelper.applyBackTransition(this);
        }
        else
        {
		    ActivityHelper.applyForwardTransition(this);
        }

		// Obtain the currently selected appliance type
		switch (CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext())) {
		case FridgeLCD:
		case FridgeConnectPlus:
			setToolbarTitleRes(R.string.commissioningapplianceready_Title);
			((ImageView) findViewById(R.id.commissioning_circle_image)).setImageResource(R.drawable.img_commissioning_ec_system);

			String completeString = getResources().getString(R.string.commissioningapplianceready_Content);
			SpannableString spanString = new SpannableString(completeString);
			Drawable drawable = getResources().getDrawable(R.drawable.vector_ic_commissioning_wifi);
			// The icon is drawn square, because both width and height use the same dimension.
			drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width),
                    getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width));
			// The content string must contain an '@'. For "Tap @ now", index is 4 and the span
			// covers 4 to 5, so only that character shows as the icon. With no '@', index is -1
			// and setSpan rejects the range.
			int index = completeString.indexOf('@');
			spanString.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), index, index + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			((TextView) findViewById(R.id.commissioning_text_content)).setText(spanString);
			Button button = ((Button) findViewById(R.id.commissioning_button_next));
			button.setText(MonogramApplication.getAppContext().getString(R.string.commissioningapplianceready_Button));
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					Intent intent = new Intent(CommissioningStepApplianceReady.this, CommissioningStepAfterOcr.class);
					startActivity(intent);
				}
			});
			break;
		// Other appliance types skip all setup, so the next button has no click handler here.
		default:
			break;
		}
	}

    @Override
    public void onBackPressed (   )
    {
        super.onBackPressed();
        ActivityHelper.applyBackTransition(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources in this activity are read through the context returned by
        // LocaleHelper.wrapWithSavedLocale instead of newBase directly.
        super.attachBaseContext(LocaleHelper.wrapWithSavedLocale(newBase));
    }
}
