/*
 * Shows the third commissioning screen, and Next always opens CommissioningStepGEnetwork. For
 * Dishwasher, FridgeConnectPlus, FridgeLCD and PizzaOven the text's '@' marker becomes a tappable
 * help icon that opens an LED popup, and a flashing LED animation plays over the circle image. For
 * Range, Touch and Knob the screen shows plain oven text and a step-3 image. Any subscription held
 * is released when Next is tapped and in onDestroy.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ge.monogram.LocaleHelper;
import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.viewUtility.ActivityHelper;
import com.ge.monogram.viewUtility.MessageDialog;

import rx.Subscription;

/**
 * Step 3 of 5
 */
public class CommissioningStep3of5Activity extends ToolbarActivity {

    /**
     * Starts at CommissioningStepGEnetwork; the oven branch sets the same class again.
     */
    private Intent nextIntent;

    private Subscription subscription = null;

    private final int maxAttempts = 3;
    private final int retryDelayMs = 1000;

    public static String moduleSsidPrefix = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_commissioning);

        super.onCreate(savedInstanceState);
        setToolbarTitleRes(R.string.step3of5);
        ActivityHelper.applyForwardTransition(this);

        Button nextButton = (Button) findViewById(R.id.commissioning_button_next);

        String nextContent = MonogramApplication.getAppContext().getString(R.string.commissioning3of5_Button);
        nextButton.setText(nextContent);

        nextIntent = new Intent(this, CommissioningStepGEnetwork.class);
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unsubscribes any pending Rx subscription before leaving, so it stops delivering
                // to this screen.
                if (subscription != null) {
                    subscription.unsubscribe();
                }
                subscription = null;

                startActivity(nextIntent);
            }
        });

        String contentText;
        // Appliances without a case here keep the layout's default text and image.
        switch (CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext())) {
            case Dishwasher:
                // Fall through
            case FridgeConnectPlus:
                // Fall through
            case FridgeLCD:
                // Fall through
            case PizzaOven:
                contentText = getResources().getString(R.string.commissioning3of5_Contents);
                setContentWithHelpIcon(contentText);
                ((ImageView) findViewById(R.id.commissioning_circle_image)).setImageResource(R.drawable.img_commissioningimages_c14_1acmsolid);
                break;
            case Range:
                // Fall through
            case Touch:
                // Fall through
            case Knob:
                contentText = getString(R.string.commissioning3of5_content_oven);
                setContentText(contentText);

                // The oven models use the rectangular image; the circle image stays as the layout
                // defines it.
                int contentId = R.drawable.img_wo_commisionning_img_step3;
                ((ImageView) findViewById(com.ge.monogram.R.id.commissioning_rect_image)).setImageResource(contentId);

                // Set the next intent to the GE network step
                nextIntent.setClass(this, CommissioningStepGEnetwork.class);
                nextButton.setEnabled(true);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityHelper.applyBackTransition(this);
    }

    @Override
    public void onDestroy() {
        // Unsubscribed before super.onDestroy, so no Rx callback reaches a destroyed activity.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        subscription = null;
        super.onDestroy();
    }

    /**
     * The text must contain '@'; that one character gets both the help icon and a ClickableSpan,
     * so tapping the icon opens the LED popup. The method then moves the LED ImageView into the
     * circle frame and starts its flashing animation.
     */
    private void setContentWithHelpIcon(String sContent) {
        SpannableString text = new SpannableString(sContent);
        Drawable d = getResources().getDrawable(R.drawable.vector_ic_help_outline);
        d.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width), getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width));
        int pos = sContent.indexOf('@');
        text.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BASELINE), pos, pos + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // Set the click action for the LED help
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                new MessageDialog(CommissioningStep3of5Activity.this, R.string.popup_LED, R.string.popup_LED_contents, R.string.popup_button_OK, null).show();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Removes the underline that ClickableSpan draws by default, so the icon reads as
                // an image, not a link.
                ds.setUnderlineText(false);
            }
        };
        text.setSpan(clickableSpan, pos, pos + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView tv = (TextView) findViewById(R.id.commissioning_text_content);
        // A TextView passes taps to ClickableSpans only when it has LinkMovementMethod, which is
        // set next.
        tv.setText(text);

        // Enable click-ness of the links
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        FrameLayout circleFrame = (FrameLayout) findViewById(R.id.commissioning_circle_frame);
        // Inflated without a parent only to take its LED ImageView.
        FrameLayout animaFrame = (FrameLayout) LayoutInflater.from(CommissioningStep3of5Activity.this).inflate(R.layout.include_anim_flash_led, null);
        ImageView imageView = (ImageView) animaFrame.findViewById(R.id.commissioning3of5Content_led_anim);
        // A View can have only one parent, so the ImageView is detached from the inflated frame
        // before addView; otherwise addView throws IllegalStateException.
        animaFrame.removeView(imageView);
        circleFrame.addView(imageView);
        Animation animation;
        // The animation runs on the moved ImageView, now inside the circle frame.
        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.flashing_led);
        imageView.startAnimation(animation);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Shows plain text with no icon markers; used for the oven models.
     */
    private void setContentText(String sContent) {
        TextView tv = (TextView) findViewById(R.id.commissioning_text_content);
        tv.setText(sContent);
    }

    /**
     * Uses the same saved-locale wrapping as the other commissioning screens, so resources resolve
     * in the chosen language.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapWithSavedLocale(newBase));
    }
}
