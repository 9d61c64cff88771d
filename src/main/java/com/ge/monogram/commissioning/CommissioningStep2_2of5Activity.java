/*
 * Second step of commissioning. It shows the instructions, with pizza-oven text and an image for
 * that type, and decides when Next works. When CommissioningGlobals.sessionFlag is set, Next
 * starts disabled: a timer that runs from onResume to onPause, plus a one-off check one second
 * after each resume, enables it based on the connected Wi-Fi SSID, and Next then leads to
 * CommissioningFlashFailedActivity. Without the flag, Next is enabled but only acts for the pizza
 * oven, opening CommissioningStepAfterOcr. Timer ticks run on a background thread and are posted
 * to the main thread before touching the button.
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

public class CommissioningStep2_2of5Activity extends ToolbarActivity {
    /**
     * Non-null only while a refresh schedule is active; onResume uses the null check to decide
     * whether to start one.
     */
    private Timer refreshTimer = null;
    private Button nextButton;
    private TimerTask refreshTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_commissioning);
        super.onCreate(savedInstanceState);


        setToolbarTitleRes(R.string.commissioning2of5_Title);

        ActivityHelper.applyForwardTransition(CommissioningStep2_2of5Activity.this);

        nextButton = (Button) findViewById(R.id.commissioning_button_next);

        CommissioningSelectApplianceActivity.Appliance2 appliance = CommissioningSelectApplianceActivity.
                loadSelectedAppliance(getBaseContext());
        switch (appliance) {
            case PizzaOven:
                setInstructionText(getResources().getString(R.string.pizzaOven_commissioning2_2of5_Content));
                ImageView imageView = (ImageView) findViewById(R.id.commissioning_rect_image);
                imageView.setImageResource(R.drawable.img_wo_commisionning_pizza_img_step2_2);
                break;


            default:
                break;
        }
        nextButton.setText(MonogramApplication.getAppContext().getString(R.string.Next));
        // The flag is read once here to wire the button; onResume reads it again on each resume.
        if(CommissioningGlobals.sessionFlag) {
            nextButton.setEnabled(false);
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelRefreshTimer();
                    Intent intent = new Intent(CommissioningStep2_2of5Activity.this, CommissioningFlashFailedActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   // The choice's localized label is compared, lowercased, against the pizza_oven
                   // string. PizzaOven's label is that same string, so it matches; any other type
                   // makes the click do nothing.
                   String selectedAppliance =  CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext()).toString().toLowerCase();
                    if (selectedAppliance.contains(MonogramApplication.getAppContext().getString(R.string.pizza_oven).toLowerCase())) {
                        Intent intent = new Intent(CommissioningStep2_2of5Activity.this, CommissioningStepAfterOcr.class);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(CommissioningGlobals.sessionFlag) {
            // onPause cancels the timer, so each resume creates it again. Each resume also
            // schedules a check one second later that may enable Next at once.
            if (refreshTimer == null) {
                startRefreshTimer();
            }
            MainThreadHelper.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshNextButton(true);
                }
            }, 1000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        cancelRefreshTimer();
    }

    @Override
    public void onBackPressed() {
        // The timer is also cancelled here, and the back transition is applied after the
        // superclass handles Back.
        super.onBackPressed();
        cancelRefreshTimer();
        ActivityHelper.applyBackTransition(CommissioningStep2_2of5Activity.this);
    }


    /**
     * The text must contain '#'. That character is covered by the pizza-oven Wi-Fi icon, sized as
     * a square of spannable_img_btn_width.
     */
    private void setInstructionText(String display) {
        String titleString = display;
        SpannableString spanString = new SpannableString(titleString);
        Drawable drawable = getResources().getDrawable(R.drawable.pizza_oven_wifi_turn_on_icony);
        drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width),
                getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width));
        int start = titleString.indexOf('#');
        int end = start + 1;
        spanString.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        TextView textView = (TextView) findViewById(R.id.commissioning_text_content);
        textView.setText(spanString);
    }

    //region- Timer

    private void cancelRefreshTimer() {
        // Cancelling the Timer drops its scheduled task, and nulling the field lets the next
        // onResume build a fresh one.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    private void startRefreshTimer() {
        refreshTimer = new Timer();
        // A TimerTask cannot be scheduled twice, so each start builds a new task. The first tick
        // comes after 2000 ms, then one every 7000 ms.
        createRefreshTask();
        refreshTimer.schedule(refreshTask, 2000, 7000);
    }
    //endregion

    //region- Next button enable


    private void enableNextAfterDelay() {
        // Called from a timer tick that found no oven network; Next is enabled 5000 ms later on
        // the main thread.
        MainThreadHelper.postDelayed(new Runnable() {
            @Override
            public void run() {
                nextButton.setEnabled(true);
            }
        }, 5000);
    }

    //region- Refresh timer task

    public void createRefreshTask() {
        // Timer runs tasks on its own thread, so each tick posts the button update to the main
        // thread.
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
     * Only Touch, Knob and Range are handled. An SSID containing "GE_OVEN_" enables Next at once.
     * Any other SSID enables it at once on the after-resume check, and 5 s later when found by a
     * timer tick; for example, "HomeNet" found by a tick enables Next 5 s later. Other types leave
     * the button as it is.
     */
    private void refreshNextButton(boolean isAfterResume) {
        //@formatter:off
        //Enables the next button depending on the connected SSID.
        String connectedSsid = getConnectedSsid();
        CommissioningSelectApplianceActivity.Appliance2 appliance = CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext());

        switch (appliance) {
            case Touch: case Knob:
            case Range:
                boolean containGE = connectedSsid.contains("GE_OVEN_");

                if(!containGE) {
                    if(isAfterResume){
                        nextButton.setEnabled(true);
                    } else {
                        enableNextAfterDelay();
                    }
                } else {
                    nextButton.setEnabled(true);
                }
                break;
            default:
                break;
        }
        //@formatter:on
    }

    //    endregion
    private String getConnectedSsid() {
        // getSSID may return the name wrapped in double quotes. null becomes "" and the quotes are
        // stripped, so "\"GE_OVEN_12\"" becomes GE_OVEN_12 before the contains check.
        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifi.getConnectionInfo();
        String connectedSsid = wifiInfo.getSSID();

        if (connectedSsid == null) {
            connectedSsid = "";
        }
        connectedSsid = connectedSsid.replace("\"", "");
        return connectedSsid;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Applies the saved locale to this activity's resources.
        super.attachBaseContext(LocaleHelper.wrapWithSavedLocale(newBase));
    }
}
