/*
 * Shows the second commissioning screen: it picks the image, the text and the inline icons from
 * the appliance that CommissioningSelectApplianceActivity has stored, and sends the Next button to
 * a follow-up screen chosen by that appliance. When CommissioningGlobals.sessionFlag is set, the
 * screen shows a turn-Wi-Fi-off message instead, starts with Next disabled and points Next at
 * CommissioningFlashFailedActivity. In that mode onResume starts a Timer whose task moves to the
 * main thread and calls refreshNextButton. That method reads the current SSID and enables Next for
 * Knob, Touch and Range. onPause and onBackPressed cancel the timer, so it starts again on the
 * next resume.
 */
package com.ge.monogram.commissioning;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ge.monogram.LocaleHelper;
import com.ge.monogram.MainThreadHelper;
import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.viewUtility.ActivityHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Commissioning step 2 of 5
 */
public class CommissioningStep2of5Activity extends ToolbarActivity {

    /**
     * Enabled or disabled by refreshNextButton and enableNextButtonAfterDelay while sessionFlag is
     * set; otherwise it keeps the layout's enabled state.
     */
    private Button nextButton;
    /**
     * Non-null only while the periodic SSID check runs; cancelTimer sets it back to null so
     * onResume can start a fresh Timer.
     */
    private Timer refreshTimer = null;
    /**
     * Recreated by createRefreshTask on every startTimer, because a java.util.TimerTask can be
     * scheduled only once.
     */
    private TimerTask refreshTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the views exist for every findViewById
        // below.
        setContentView(R.layout.activity_commissioning);

        super.onCreate(savedInstanceState);
        setToolbarTitleRes(R.string.step2of5);
        ActivityHelper.applyForwardTransition(this);

        nextButton = (Button) findViewById(R.id.commissioning_button_next);

        int contentId = R.drawable.img_dw_commisionning_img_step2;
        String sContent;

        // Appliances without a case here, such as Range, keep the layout's default text and image.
        switch (CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext())) {
            case Dishwasher:
                contentId = R.drawable.img_dw_commisionning_img_step2;
                ((ImageView) findViewById(com.ge.monogram.R.id.commissioning_rect_image)).setImageResource(contentId);
                sContent = getResources().getString(R.string.dishwasher_commissioning2of5_Content);
                TextView tv1 = (TextView) findViewById(R.id.commissioning_text_content);
                tv1.setText(sContent);
                break;
            // The pizza oven text carries a '#' marker that setContentWithSettingsIcon replaces
            // with a settings icon.
            case PizzaOven:
                sContent = getResources().getString(R.string.pizzaOven_commissioning2of5_Content);
                setContentWithSettingsIcon(sContent);
                contentId = R.drawable.img_wo_commisionning_pizza_img_step2;
                ((ImageView) findViewById(com.ge.monogram.R.id.commissioning_rect_image)).setImageResource(contentId);
                break;
            case Knob:

                // In a repeated session the title and text switch to the turn-Wi-Fi-off variant;
                // both branches show the same image.
                if (CommissioningGlobals.sessionFlag) {
                    setToolbarTitle(getString(R.string.turn_wifi_off));
                    String contentsText = getResources().getString(R.string.commissioning2of5_ContentsOopsKnob);
                    setContentWithWifiIcon(contentsText);
                    contentId = R.drawable.img_wo_commisionning_img_step2;
                    ((ImageView) findViewById(com.ge.monogram.R.id.commissioning_rect_image)).setImageResource(contentId);
                } else {
                    sContent = getResources().getString(R.string.commissioning2of5_Contents_knob);
                    setContentWithWifiIcon(sContent);
                    contentId = R.drawable.img_wo_commisionning_img_step2;
                    ((ImageView) findViewById(com.ge.monogram.R.id.commissioning_rect_image)).setImageResource(contentId);
                }
                break;
            case Touch:

                if (CommissioningGlobals.sessionFlag) {
                    setToolbarTitle(MonogramApplication.getInstance().getString(R.string.turn_wifi_off));
                    String contentsText = getResources().getString(R.string.commissioning2of5_ContentsOopsTouch);
                    setContentWithWifiIcon(contentsText);
                    contentId = R.drawable.img_wo_commisionning_knobless_img_step2;
                    ((ImageView) findViewById(com.ge.monogram.R.id.commissioning_rect_image)).setImageResource(contentId);
                } else {
                    sContent = getResources().getString(R.string.commissioning2of5_Contents_range);
                    setContentWithWifiIcon(sContent);
                    contentId = R.drawable.img_wo_commisionning_knobless_img_step2;
                    ((ImageView) findViewById(com.ge.monogram.R.id.commissioning_rect_image)).setImageResource(contentId);
                }
                break;
        }

        String nextContent = MonogramApplication.getAppContext().getString(R.string.next);
        nextButton.setText(nextContent);

        // In session mode Next starts disabled, and only refreshNextButton, triggered from
        // onResume or the timer, can enable it.
        if (CommissioningGlobals.sessionFlag) {
            nextButton.setEnabled(false);
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel the timer running
                    cancelTimer();

                    Intent nextIntent = new Intent(CommissioningStep2of5Activity.this, CommissioningFlashFailedActivity.class);
                    startActivity(nextIntent);
                }
            });
        } else {
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent nextIntent = null;
                    // The route comes from a case-insensitive check of whether the enum's toString
                    // contains the localized appliance string, so the match depends on the current
                    // locale's wording.
                    String applianceName = CommissioningSelectApplianceActivity.loadSelectedAppliance(MonogramApplication.getAppContext()).toString();

                    if (applianceName.toLowerCase().contains(MonogramApplication.getAppContext().getString(R.string.dishwasher).toLowerCase())) {
                        nextIntent = new Intent(CommissioningStep2of5Activity.this, CommissioningStepAfterOcr.class);
                        startActivity(nextIntent);
                    } else if (CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext()).toString().toLowerCase().contains(MonogramApplication.getAppContext().getString(R.string.pizza_oven).toLowerCase())) {
                        nextIntent = new Intent(CommissioningStep2of5Activity.this, CommissioningStep2_2of5Activity.class);
                        startActivity(nextIntent);
                    } else {
                        // Every appliance that matches neither string, Knob and Touch included,
                        // goes to step 3.
                        nextIntent = new Intent(CommissioningStep2of5Activity.this, CommissioningStep3of5Activity.class);
                        startActivity(nextIntent);
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // refreshTimer is null after onPause, so each resume starts one new timer and timers never
        // stack.
        if (CommissioningGlobals.sessionFlag) {
            if (refreshTimer == null)
                startTimer();

            // Enable the button after some time
            MainThreadHelper.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After one second Next is enabled at once (immediate = true) for Knob, Touch
                    // and Range, whatever the SSID.
                    refreshNextButton(true);
                }
            }, 1000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the SSID polling while the screen is not in the foreground.
        cancelTimer();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stops polling as the user leaves this screen.
        cancelTimer();
        ActivityHelper.applyBackTransition(this);
    }

    /**
     * Replaces the first '#' in sContent with a square settings icon, spannable_img_btn_width on
     * each side, and shows the result in the content TextView; the string must contain '#', since
     * its index sets the span's one-character range.
     */
    private void setContentWithSettingsIcon(String sContent) {
        SpannableString text = new SpannableString(sContent);
        Drawable d = getResources().getDrawable(R.drawable.vector_ic_settings_24dp);
        d.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width), getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width));
        // For "Tap # now", pos is 4, so the span covers characters 4 to 5, the '#' itself.
        int pos = sContent.indexOf('#');
        text.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BASELINE), pos, pos + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        TextView tv = (TextView) findViewById(R.id.commissioning_text_content);

        tv.setText(text);

    }

    /**
     * Works like setContentWithSettingsIcon but adds two icons: a Wi-Fi icon over the first '#'
     * and a connect icon over the first '$', so the string must contain both markers.
     */
    private void setContentWithWifiIcon(String sContent) {
        SpannableString text = new SpannableString(sContent);
        Drawable d = getResources().getDrawable(R.drawable.vector_ic_commissioning_wifi);
        d.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width), getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width));
        int pos = sContent.indexOf('#');
        text.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BASELINE), pos, pos + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // The copy keeps the Wi-Fi span, so text1 ends up with both icons; the positions come from
        // sContent, which has the same characters.
        SpannableString text1 = new SpannableString(text);
        Drawable d1 = getResources().getDrawable(R.drawable.vector_ic_commissioning_connect);
        d1.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width), getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width));
        int pos1 = sContent.indexOf('$');
        text1.setSpan(new ImageSpan(d1, ImageSpan.ALIGN_BASELINE), pos1, pos1 + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        TextView tv = (TextView) findViewById(R.id.commissioning_text_content);
        tv.setText(text1);
    }

    /**
     * Does nothing when no timer runs; Timer.cancel stops any further runs of refreshTask, and
     * clearing the field lets startTimer create a new Timer later.
     */
    private void cancelTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    private void startTimer() {
        refreshTimer = new Timer();
        createRefreshTask();
        // The first check runs 2000 ms after start and the next ones every 7000 ms, for example at
        // 2 s, 9 s and 16 s.
        refreshTimer.schedule(refreshTask, 2000, 7000); // Schedule to run in every 7 Seconds, after an initial 2 second delay
    }

    /**
     * Called from timer ticks: each tick that sees an SSID without "GE_OVEN_" posts one more
     * enable, 5000 ms later.
     */
    private void enableNextButtonAfterDelay() {
        MainThreadHelper.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Enable button
                CommissioningStep2of5Activity.this.nextButton.setEnabled(true);
            }
        }, 5000);
    }

    /**
     * TimerTask.run executes on the Timer's background thread, so the button update is posted to
     * the main thread through MainThreadHelper.
     */
    public void createRefreshTask() {
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                MainThreadHelper.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshNextButton(false);
                    }
                });
            }
        };
    }

    /**
     * immediate is true for the one-second post from onResume and false for timer ticks. For Knob,
     * Touch and Range, an SSID containing "GE_OVEN_" enables Next at once; any other SSID enables
     * it at once when immediate is true and 5 seconds later otherwise. For other appliances the
     * button is left as it is.
     */
    private void refreshNextButton(boolean immediate) {
        String currentSsid = getCurrentSsid();

        switch (CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext())) {
            case Knob:
                // Fall through
            case Touch:
                // Fall through
            case Range:
                if (!currentSsid.contains("GE_OVEN_")) {
                    if (immediate)
                        nextButton.setEnabled(true);
                    else
                        enableNextButtonAfterDelay();
                } else {
                    nextButton.setEnabled(true);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Returns the SSID of the current Wi-Fi connection with double quotes removed, or an empty
     * string when WifiInfo reports null; for example, Home wrapped in quotes becomes Home.
     */
    private String getCurrentSsid() {
        WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        String ssid = wifiInfo.getSSID();
        if (ssid == null)
            ssid = "";
        ssid = ssid.replace("\"", "");
        return ssid;
    }

    /**
     * Wraps the base context with the saved locale, so getString and getResources in this activity
     * resolve in that language.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapWithSavedLocale(newBase));
    }
}
