/*
 * Shows the wrong-password error for commissioning: a fixed circle image, help text whose '@'
 * becomes a tappable icon that opens an issue popup, and an image and title chosen by appliance.
 * The button and Back both call onClickRetryButton. For most appliances it restarts the flow at
 * CommissioningStepAfterOcr; for GasCooktop it returns result code 40 to the caller. The views and
 * the click handler are wired by CommissioningStep4of5ErrorActivity_ViewBinding when
 * ButterKnife.bind runs.
 */
package com.ge.monogram.commissioning;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ge.commonframework.systemUtility.DebugLog;
import com.ge.monogram.LocaleHelper;
import com.ge.monogram.R;
import com.ge.monogram.viewUtility.ActivityHelper;
import com.ge.monogram.viewUtility.MessageDialog;

/**
 * Step 4of 5 - Error messages
 */
public class CommissioningStep4of5ErrorActivity extends ToolbarActivity {
    /**
     * Filled by ButterKnife.bind in onCreate and null before that.
     */
    @BindView(R.id.commissioning_button_next)
    Button nextButton;
    @BindView(R.id.commissioning_rect_image)
    ImageView errorImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.log(getClass(), "[onCreate] > ");
        setContentView(R.layout.activity_commissioning);

        super.onCreate(savedInstanceState);
        // bind must follow setContentView, since the binding looks its views up in the window's
        // decor view and throws if they are missing.
        ButterKnife.bind(this);
        ActivityHelper.applyForwardTransition(this);

        ImageView circleImage = (ImageView) findViewById(com.ge.monogram.R.id.commissioning_circle_image);
        int circleImgId = 0;
        circleImgId = R.drawable.img_commissioningimages_c8;
        circleImage.setImageResource(circleImgId);

        // Set the content text
        ((TextView) findViewById(R.id.commissioning_text_content)).setText(R.string.commissioning4of5error_Contents);

        // -1 means no image; appliances without a case here, such as Range, keep the layout's
        // image, and no title is set for them here.
        int imgId = -1;
        switch (CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext())) {
            case Dishwasher:
                imgId = R.drawable.img_dw_commisionning_img_step3;
                setToolbarTitleRes(R.string.wrong_password);
                break;
            case Knob:
                imgId = R.drawable.img_wo_commisionning_img_step3;
                setToolbarTitleRes(R.string.wrong_password);
                break;
            case PizzaOven:
                imgId = R.drawable.img_pizza_commisionning_img_step3;
                setToolbarTitleRes(R.string.commissioning_captouch_wrong_password_title);
                break;
            case Touch:
                imgId = R.drawable.img_wo_commisionning_img_step3;
                setToolbarTitleRes(R.string.wrong_password);
                break;
            case GasCooktop:
                imgId = R.drawable.icon_commissioning_wrong_password;
                setToolbarTitleRes(R.string.commissioning_captouch_wrong_password_title);
                // The cooktop shows an icon, so it is scaled to fit inside the view instead of
                // using the layout's scale type.
                errorImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
        }

        if (imgId != -1) {
            // Glide loads the drawable resource id into errorImageView; this runs only when a case
            // above chose an image.
            com.bumptech.glide.Glide.with(CommissioningStep4of5ErrorActivity.this).load(Integer.valueOf(imgId)).into(errorImageView);
        }

        nextButton.setText(R.string.commissioning4of5error_Button);

        // The plain text set above is replaced with a spannable copy in which the '@' marker
        // becomes a help icon, so the string must contain '@'.
        String contentText = getResources().getString(R.string.commissioning4of5error_Contents);
        SpannableString text = new SpannableString(contentText);
        Drawable d = getResources().getDrawable(R.drawable.vector_ic_help_outline);
        d.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width), getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width));
        int pos = contentText.indexOf('@');
        DebugLog.log(getClass(), "  [onCreate] @pos: " + pos);
        text.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BASELINE), pos, pos + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // Set the click action for the help icon
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                new MessageDialog(CommissioningStep4of5ErrorActivity.this, R.string.popup_issue, R.string.popup_issue_contents, R.string.popup_button_OK, null).show();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        // The ClickableSpan covers the same single character as the icon, so tapping the icon
        // opens the issue popup.
        text.setSpan(clickableSpan, pos, pos + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView tv = (TextView) findViewById(R.id.commissioning_text_content);
        tv.setText(text);

        // Enable click-ness of the links
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        DebugLog.log(getClass(), "[onCreate] < ");
    }

    // Handle the retry button
    @OnClick(R.id.commissioning_button_next)
    public void onClickRetryButton() {
        // For appliances with no case below, the click does nothing beyond this transition and the
        // screen stays open.
        ActivityHelper.applyBackTransition(this);

        // Based on the selected appliance, we will show the proper screen
        switch (CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext())) {
            case Dishwasher:
                // Fall through
            case Knob:
                // Fall through
            case Touch:
                // Fall through
            case PizzaOven:
                // Fall through
            case Range:
                Intent intent = new Intent(this, CommissioningStepAfterOcr.class);
                // CLEAR_TOP brings an existing CommissioningStepAfterOcr in the back stack to the
                // front and removes the screens above it; finish then drops this error screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivity(intent);
                finish();
                break;
            case GasCooktop:
                // The caller receives result code 40 when this screen finishes.
                setResult(40);
                finish();
                break;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapWithSavedLocale(newBase));
    }

    /**
     * Back does not call super, so it behaves exactly like the retry button.
     */
    @Override
    public void onBackPressed() {
        onClickRetryButton();
    }
}
