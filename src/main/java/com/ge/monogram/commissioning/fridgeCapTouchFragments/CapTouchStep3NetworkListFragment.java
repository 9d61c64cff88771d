/*
 * Shows the home Wi-Fi network list step and sends the user's pick to the commissioning host.
 * onCreateView builds the help text with a tappable icon, sets up the list and the refresh button,
 * and asks the host to show its networks. Rows arrive through showNetworks, which installs a fresh
 * adapter and NetworkItemClickListener. A click stores the chosen SSID and security mode on the
 * host and picks the next step from them. Refresh pairs showWaitDialog with a 20-second Timer:
 * hideWaitDialog dismisses the dialog and cancels the timer, and if the timer fires first it
 * dismisses the dialog and shows a connection error.
 */
package com.ge.monogram.commissioning.fridgeCapTouchFragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.commonframework.dataModel.WifiNetworkInfo;
import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.base2.TrackedFragment;
import com.ge.monogram.commissioning.CommissioningFridgeCapTouchMainActivity;
import com.ge.monogram.commissioning.CommissioningStepView;
import com.ge.monogram.commissioning.adapters.WifiNetworkAdapter;
import com.ge.monogram.viewUtility.ConfirmDialog;
import com.ge.monogram.viewUtility.MessageDialog;
import com.ge.monogram.viewUtility.ProgressDialog2;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class CapTouchStep3NetworkListFragment extends TrackedFragment {

    /**
     * 20000 ms, so the error appears 20 seconds after a refresh unless hideWaitDialog runs first.
     */
    private final int timeoutMillis = 20000;

    private ListView networkList;
    /**
     * Replaced on every showNetworks call and null before the first one; the click listener reads
     * this field at click time.
     */
    private ArrayAdapter<WifiNetworkInfo> networkAdapter;

    @BindView(R.id.button1) Button button1;
    @BindView(R.id.button2) Button button2;
    @BindView(R.id.button3) Button button3;
    @BindView(R.id.button4) Button button4;
    @BindView(R.id.testMode) LinearLayout testMode;

    /**
     * The activity that instantiates this view should implement this
     */
    private CommissioningStepView commissioningHost;
    private ProgressDialog2 waitDialog;
    /**
     * Non-null only between startTimeout and hideWaitDialog, which cancels and clears it.
     */
    private Timer timeoutTimer;

    /**
     * The branches are checked in this order. A row whose SSID equals the localized "other" string
     * goes to step 11 whatever its security mode. "WEP" shows a message dialog, and "Disabled"
     * asks for confirmation. Any other mode, such as "WPA2", advances at once. The SSID and
     * security mode must be non-null, since equals is called on them.
     */
    public class NetworkItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Clearing every flag before setting the clicked one leaves exactly one row selected;
            // notifyDataSetChanged redraws the rows with the new flags.
            for (int j = 0; j < networkAdapter.getCount(); j++) {
                networkAdapter.getItem(j).setSelected(false);
            }
            networkAdapter.getItem(i).setSelected(true);
            networkAdapter.notifyDataSetChanged();

            final String networkName = networkAdapter.getItem(i).getSsid();
            String securityType = networkAdapter.getItem(i).getSecurityMode();

            // Both values reach the host before any dialog opens, so they stay stored even when
            // Cancel is pressed on the open-network confirmation.
            commissioningHost.setSelectedSsid(networkName);
            commissioningHost.setSecurityMode(securityType);

            if (networkName.equals(getString(R.string.other))) {
                commissioningHost.setStepState(11, true);

            } else if (securityType.equals("WEP")) {

                // A WEP network is not taken further here. The dialog's callback only moves the
                // host to the next step.
                MessageDialog errorMsg = new MessageDialog(getContext(),
                        R.string.popup_OpenNetwork, R.string.popup_WEPNetwork_contents, R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog materialDialog) {
                        commissioningHost.moveToNextStep();
                    }
                });
                errorMsg.show();

            } else if (securityType.equals("Disabled")) {
                // An open network needs confirmation. Only the onPositive callback clears the
                // passphrase and moves on to step 12; the onNegative callback does nothing.
                ConfirmDialog nonSecureWarnDialog = new ConfirmDialog(getContext(), R.string.popup_OpenNetwork, R.string.popup_NonSecureNetwork_contents, R.string.popup_button_OK, R.string.Cancel,
                        new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onNegative(MaterialDialog dialog) {

                            }

                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                commissioningHost.setPassphrase("");
                                commissioningHost.setStepState(12, true);
                            }
                        });
                nonSecureWarnDialog.setCancelable(true);
                nonSecureWarnDialog.show();
            } else {
                commissioningHost.moveToNextStep();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {

        View v = inflater.inflate(R.layout.activity_commissioning_home_network_list, container, false);
        ButterKnife.bind(this, v);

        waitDialog = new ProgressDialog2(getActivity(), getString(R.string.popup_please_wait),
                getString(R.string.please_wait_content));

        String helpString = getResources().getString(R.string.cannot_find_home_network);
        SpannableString helpQuestion = new SpannableString(helpString);

        Drawable helpDrawable = getResources().getDrawable(R.drawable.vector_ic_help_outline);
        helpDrawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width), getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width));

        // the '@' placeholder in the text is replaced by the help icon
        int helpPos = helpString.indexOf('@');
        // The resource text must contain '@'; otherwise indexOf gives -1 and setSpan rejects the
        // range -1 to 0. For "Help @" the icon and the click target cover index 5 to 6.
        int helpPosPlusOne = helpPos + 1;

        helpQuestion.setSpan(new ImageSpan(helpDrawable, ImageSpan.ALIGN_BASELINE), helpPos, helpPosPlusOne, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // The clickable span covers the same single character as the image, so only the icon opens
        // the help dialog; updateDrawState drops the link underline.
        helpQuestion.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                MessageDialog dialog = new MessageDialog(getActivity(), R.string.popup_HomeNetwork, R.string.popup_HomeNetwork_contents, R.string.popup_button_OK, null);
                dialog.show();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, helpPos, helpPosPlusOne, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView commissioningQuestion = (TextView) v.findViewById(R.id.commissioning_question);

        commissioningQuestion.setText(helpQuestion);
        // LinkMovementMethod is what delivers taps to the ClickableSpan; without it the icon would
        // not respond.
        commissioningQuestion.setMovementMethod(LinkMovementMethod.getInstance());

        networkList = (ListView) v.findViewById(R.id.commissioning_list);
        // On ACTION_DOWN the parent is told not to intercept, so drags scroll this list rather
        // than an enclosing scroller, and ACTION_UP hands interception back. The event is always
        // passed to the list itself and reported as consumed.
        networkList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                view.onTouchEvent(motionEvent);
                return true;
            }
        });
        networkList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // The host's showNetworkList shows the networks read at step 6 (plus "Other"); no error.
        commissioningHost.showNetworkList();
        // Refresh requests the network list again, shows the wait dialog and arms the timeout. The
        // network list itself comes in through showNetworks.
        v.findViewById(R.id.commissioning_button_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commissioningHost.requestNetworkList();
                showWaitDialog();
                startTimeout();
            }
        });

        // Runs after ButterKnife.bind, since setTestMode uses the bound testMode and button
        // fields.
        setTestMode(MonogramApplication.getInstance().commissioningTestMode);
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast uses getActivity(). A host that does not implement CommissioningStepView
            // leaves the field null, and later calls on it then fail.
            this.commissioningHost = (CommissioningStepView) getActivity();

        } catch (ClassCastException e) {
            // ignore
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.commissioningHost = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        commissioningHost.setToolbarTitle(getString(R.string.step3of3));
    }

    /**
     * Must run after onCreateView, since networkList is set there. Each call builds a new adapter
     * over the given list and a new click listener.
     */
    public void showNetworks(ArrayList<WifiNetworkInfo> networks) {
        networkAdapter = new WifiNetworkAdapter(getActivity(), networks);
        networkList.setAdapter(networkAdapter);
        networkList.setOnItemClickListener(new NetworkItemClickListener());
    }

    /**
     * waitDialog is created in onCreateView, so this must not be called before the view exists.
     */
    public void showWaitDialog() {
        waitDialog.show();
    }

    /**
     * The null checks let this run before any refresh, or twice. Cancelling the timer means the
     * timeout error is not shown once the dialog has been hidden here.
     */
    public void hideWaitDialog() {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }

        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    /**
     * The task runs on the Timer's background thread after timeoutMillis. It acts only if the wait
     * dialog is still showing, so a dialog already dismissed means no error.
     */
    private void startTimeout() {

        final Runnable showError = new Runnable() {
            @Override
            public void run() {
                MessageDialog connectDialog = new MessageDialog(getActivity(), getString(R.string.popup_oops),
                        getString(R.string.commissioningoopsfailed_ConnectionIssue), getString(R.string.ok), null);
                connectDialog.show();
            }
        };

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if (waitDialog.isShowing()) {

                    waitDialog.dismiss();
                    final android.app.Activity activity = getActivity();
                    if (activity != null) {
                        // The error dialog is posted with runOnUiThread because the task is not on
                        // the UI thread. When the fragment is detached, getActivity() is null and
                        // the error is skipped.
                        activity.runOnUiThread(showError);
                    }
                }
            }
        };

        timeoutTimer = new Timer();
        timeoutTimer.schedule(timerTask, timeoutMillis);
    }

    private void setTestMode(boolean isTestMode) {
        // The test strip shows only when the application's commissioningTestMode flag is set. In
        // that mode button1 reads "Next", button4 reads "Error", and buttons 2 and 3 are hidden.
        testMode.setVisibility(isTestMode ? View.VISIBLE : View.GONE);
        if (isTestMode) {
            testMode.bringToFront();
            button1.setText("Next");
            button4.setText("Error");
            button2.setVisibility(View.GONE);
            button3.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.button1) public void onClickButton1() { commissioningHost.moveToNextStep();}
    @OnClick(R.id.button2) public void onClickButton2() {}
    @OnClick(R.id.button3) public void onClickButton3() {}
    /**
     * The cast requires the host to be CommissioningFridgeCapTouchMainActivity; any other
     * CommissioningStepView throws ClassCastException here.
     */
    @OnClick(R.id.button4) public void onClickButton4() {
        ((CommissioningFridgeCapTouchMainActivity)commissioningHost).handleFailure();
    }


}
