/*
 * Asks the user to join the appliance's network, then starts a network-list request through the
 * host activity. The paragraph's '@' marker becomes a help icon that opens an explanation dialog.
 * Next shows a wait dialog, stops SSID watching, asks the host for the network list and starts a
 * 20-second timer; if the wait dialog is still up when the timer fires, it is closed, Next is
 * re-enabled and an error dialog appears. cancelWaitAndTimer and setNextEnabled are public so
 * other code can end the wait or toggle Next, and onResume acts on the host's connection step.
 */
package com.ge.monogram.commissioning.fridgeCapTouchFragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.base2.TrackedFragment;
import com.ge.monogram.commissioning.CommissioningStepView;
import com.ge.monogram.viewUtility.MessageDialog;
import com.ge.monogram.viewUtility.ProgressDialog2;

import java.util.Timer;
import java.util.TimerTask;

public class CapTouchStep2Fragment extends TrackedFragment {
    @BindView(R.id.testMode)
    LinearLayout testMode;
    @BindView(R.id.button1)
    Button button1;
    @BindView(R.id.button2)
    Button button2;
    @BindView(R.id.button3)
    Button button3;
    @BindView(R.id.button4)
    Button button4;

    /**
     * Set in onAttach, null when the activity does not implement CommissioningStepView, and
     * cleared in onDetach.
     */
    private CommissioningStepView commissioningHost;
    private Button nextButton;
    /**
     * Non-null only while a wait is in progress; the timer task reads it to tell whether the wait
     * has already ended.
     */
    private ProgressDialog2 waitDialog;
    private Timer timeoutTimer;
    /**
     * 20000 ms, so the error appears 20 seconds after Next is pressed if the wait is still open.
     */
    private final int timeoutMillis = 20000;

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_commissioning_ge_network, container, false);

        ButterKnife.bind(this, view);

        ImageView linkView = ((ImageView)view.findViewById(R.id.commissioning_rect_image));
        linkView.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                R.drawable.img_commissioning_c5_monogram));

        // Set up the "?" icon to open a popup dialog
        TextView ap_paragraph = (TextView)view.findViewById(R.id.comissiongeconnectcontent);
        // LinkMovementMethod is what lets the ClickableSpan below receive taps.
        ap_paragraph.setMovementMethod(LinkMovementMethod.getInstance());

        String ap_paragraph_text = getResources().getString(R.string.commissioning_captouch_step2_content);
        SpannableString wordToSpan = new SpannableString(ap_paragraph_text);

        Drawable icon = getResources().getDrawable(R.drawable.vector_ic_help_outline);
        icon.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width),
                getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width));

        // Add "?" icon in place of the '@' marker
        int st = ap_paragraph_text.indexOf('@');
        // The string must contain '@': with none, st is -1 and setSpan throws. For "Tap @ for
        // help", st is 4 and the icon covers characters 4 to 5.
        wordToSpan.setSpan(new ImageSpan(icon, ImageSpan.ALIGN_BASELINE), st, st + 1,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // Add clickable span over the same character
        wordToSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                MessageDialog messageDialog = new MessageDialog(getActivity(),
                        R.string.popup_autoNetwork,
                        R.string.popup_autoNetwork_contents,
                        R.string.popup_button_OK, null);
                messageDialog.show();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false); // Remove the underline from the link
            }
        }, st, st + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ap_paragraph.setText(wordToSpan);
        ap_paragraph.setGravity(Gravity.START);

        nextButton = (Button) view.findViewById(R.id.commissioning_button_next);
        nextButton.setText(MonogramApplication.getAppContext().getString(R.string.next));
        // Starts disabled; setNextEnabled or the timeout enables it.
        nextButton.setEnabled(false);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // show wait dialog
                showWaitDialog();

                // The wait dialog is shown before the timer starts, so the timer task finds
                // waitDialog set unless the wait has ended.
                commissioningHost.stopWatchingWifiSsid();
                commissioningHost.startNetworkListRequest();

                // if the timeout elapses while the wait dialog is still up, show an error
                // dialog and enable this screen's next button again
                startConnectionTimeout();

                // Disabled while waiting so Next cannot start a second request and timer; the
                // timeout re-enables it.
                nextButton.setEnabled(false);
            }
        });

        View textshowmehow = view.findViewById(R.id.textshowmehow);
        textshowmehow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks the host to switch step 7 on.
                commissioningHost.setStepState(7, true);
            }
        });

        setTestMode(MonogramApplication.getInstance().commissioningTestMode);
        return view;
    }

    /**
     * Each call creates a new Timer and stores it in timeoutTimer, so cancelWaitAndTimer cancels
     * the latest one.
     */
    private void startConnectionTimeout() {
        // Error dialog
        final Runnable dialogRunnable = new Runnable() {
            public void run() {
                // Re-enabled before the error shows so the user can retry once the dialog is
                // dismissed.
                nextButton.setEnabled(true);
                MessageDialog messageDialog = new MessageDialog(getActivity(),
                        getString(R.string.popup_oops),
                        getString(R.string.commissioningoopsfailed_ConnectionIssue),
                        getString(R.string.ok), null);
                messageDialog.show();
            }
        };

        // fail if the wait dialog is still showing when the timeout elapses
        timeoutTimer = new Timer();

        // TimerTask runs on the timer's own thread, so the error dialog and button change are
        // posted to the UI thread.
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Activity activity = getActivity();
                // A null waitDialog means cancelWaitAndTimer already ended the wait, and a null
                // activity means the fragment is detached; in either case nothing is shown.
                if (waitDialog != null && activity != null) {
                    waitDialog.dismiss();
                    waitDialog = null;
                    activity.runOnUiThread(dialogRunnable);
                }
            }
        }, timeoutMillis);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            commissioningHost = (CommissioningStepView) getActivity();
        } catch (ClassCastException e) {
            commissioningHost = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // always stop watching the Wi-Fi SSID when leaving this screen
        commissioningHost.stopWatchingWifiSsid();
        commissioningHost = null;
        // Dismisses any wait dialog and stops the timer so it cannot fire after detach.
        cancelWaitAndTimer();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Step 0 makes the host watch the Wi-Fi SSID. Step 2 clears any pending wait dialog and timer
        // before moving to the next step. Other steps do nothing.
        switch (commissioningHost.getConnectionStep()) {
            case 0:
                commissioningHost.watchWifiSsid();
                break;
            case 2:
                // drop any existing timer and wait dialog before moving on
                cancelWaitAndTimer();
                commissioningHost.moveToNextStep();
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        commissioningHost.setToolbarTitle(getString(R.string.step2of3));
    }

    /**
     * nextButton exists only after onCreateView, so this and isNextEnabled need the view created
     * first.
     */
    public void setNextEnabled(boolean enabled) {
        nextButton.setEnabled(enabled);
    }

    public boolean isNextEnabled() {
        return nextButton.isEnabled();
    }

    /**
     * Sets waitDialog, which the timeout task checks to decide whether the wait is still pending.
     */
    public void showWaitDialog() {
        waitDialog = new ProgressDialog2(getActivity(), getString(R.string.popup_please_wait),
                getString(R.string.please_wait_content));
        waitDialog.show();
    }

    /**
     * Each part is skipped when already null, so a repeated call does nothing more.
     */
    public void cancelWaitAndTimer() {
        // kill any wait dialog
        if (waitDialog != null) {
            waitDialog.dismiss();
            waitDialog = null;
        }

        if (timeoutTimer != null) {
            // kill any pending timer
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    /**
     * Test mode shows a single "Next" button that moves the host to the next step. The other
     * three buttons are hidden and their handlers are empty.
     */
    private void setTestMode(boolean enable) {
        // The overlay shows only when test mode is on.
        testMode.setVisibility(enable ? View.VISIBLE : View.GONE);
        if (enable) {
            testMode.bringToFront();
            button1.setText("Next");
            button2.setVisibility(View.GONE);
            button3.setVisibility(View.GONE);
            button4.setVisibility(View.GONE);
        }
    }

    /**
     * Test-mode Next advances without the network-list request, wait dialog or timer.
     */
    @OnClick(R.id.button1)
    public void onClickButton1() {
        commissioningHost.moveToNextStep();
    }

    /**
     * Bound by the binder but hidden in test mode; it does nothing.
     */
    @OnClick(R.id.button2)
    public void onClickButton2() {

    }

    @OnClick(R.id.button3)
    public void onClickButton3() {

    }

    @OnClick(R.id.button4)
    public void onClickButton4() {

    }
}
