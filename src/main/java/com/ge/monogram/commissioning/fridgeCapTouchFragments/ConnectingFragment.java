package com.ge.monogram.commissioning.fridgeCapTouchFragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.commissioning.CommissioningStepView;
import com.ge.monogram.base2.AnalyticsTracker;
import com.ge.monogram.base2.TrackedFragment;

/**
 *  Commissioning step for the fridge that shows the progress of the three connection steps.
 *  The container reports the progress by calling updateStep(status).
 */

public class ConnectingFragment extends TrackedFragment {

    //step objects to update the status with animation
    private ProgressBar step1Progress = null;
    private ProgressBar step2Progress = null;
    private ProgressBar step3Progress = null;
    private ImageView step1Image = null;
    private ImageView step2Image = null;
    private ImageView step3Image = null;

    private CommissioningStepView host;

    /*
    Cleared in onResume() and set again in onPause(). The next step is only scheduled
    from updateStep while this is false.
     */
    private boolean active = true;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View inflatedView = inflater.inflate(R.layout.fragment_captouch_commissioning_connecting, container, false);
        ButterKnife.bind(this, inflatedView);

        TextView content = (TextView) inflatedView.findViewById(R.id.connecting_content);
        content.setText(MonogramApplication.getAppContext().getString(R.string.ConnectingContents));

        //configure the step objects for the animation
        step1Progress = (ProgressBar) inflatedView.findViewById(R.id.progress_step1);
        step2Progress = (ProgressBar) inflatedView.findViewById(R.id.progress_step2);
        step3Progress = (ProgressBar) inflatedView.findViewById(R.id.progress_step3);
        step1Image = (ImageView) inflatedView.findViewById(R.id.img_step1);
        step2Image = (ImageView) inflatedView.findViewById(R.id.img_step2);
        step3Image = (ImageView) inflatedView.findViewById(R.id.img_step3);

        View testView = inflatedView.findViewById(R.id.testMode);
        if(MonogramApplication.getInstance().commissioningTestMode) {
            testView.setVisibility(View.VISIBLE);
        } else {
            testView.setVisibility(View.GONE);
        }
        return inflatedView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            this.host = (CommissioningStepView)getActivity();
        } catch (ClassCastException e ) {
            //do nothing
        }
    }

    /**
     * The host calls run before host is cleared and before super.onDetach(). Moving the null assignment
     * above them would make them throw.
     */
    @Override
    public void onDetach() {
        host.cancelTokenSubscription();
        host.unsubscribeConnectivity();
        this.host = null;
        super.onDetach();
    }

    /**
     * active is cleared before the switch, so any later updateStep(10, 11 or 12) schedules the
     * host's timed transition itself.
     */
    @Override
    public void onResume() {
        super.onResume();
        active = false;
        // The reaction depends on the host's connection step. Steps 11 and 12 lead to state 14, the
        // same state the error cases in updateStep schedule.
        switch (host.getConnectionStep()) {
            case 2:
                //go to the next step
                host.sendNetworkChoice();
                host.connectXmppOnNetworkChange();
                break;
            case 10:
                host.moveToNextStep();
                break;
            case 11:
            case 12:
                host.setStepState(14, true);
                // The pending analytics event is sent here as well as in updateStep for 11 and 12.
                AnalyticsTracker.getInstance().sendPendingEvent();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        active = true;
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        host.setToolbarTitle(getString(R.string.communicating_));

        // Hide nav icon
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.app_bar);
        toolbar.setNavigationIcon(null);
    }

    /**
     * Statuses 8, 9 and 10 tick steps 1, 2 and 3 in turn. 11 marks step 3 failed, 12 marks step 2
     * failed, and any other value is ignored. The step views exist only after onCreateView.
     */
    public void updateStep(int status){

        switch (status){
            case 8:
                //display checkmark on step 1
                step1Progress.setVisibility(View.GONE);
                step1Image.setVisibility(View.VISIBLE);
                //display progress on step 2
                step2Progress.setVisibility(View.VISIBLE);
                break;

            case 9:
                //display checkmark on step 2
                step2Progress.setVisibility(View.GONE);
                step2Image.setVisibility(View.VISIBLE);
                //display progress on step 3
                step3Progress.setVisibility(View.VISIBLE);
                break;


            case 10:
                //display checkmark on step 3
                step3Progress.setVisibility(View.GONE);
                step3Image.setVisibility(View.VISIBLE);
                // While active, nothing is scheduled from here. 3000 is the host's delay, e.g.
                // 3000 ms is 3 seconds.
                if (!active) host.setStepStateWithTimeout(13, true, 3000);
                break;

            case 11:
                step3Progress.setVisibility(View.GONE);
                // This replaces the checkmark drawable in the same ImageView, so step 3 keeps the
                // error image afterwards.
                step3Image.setImageResource(R.drawable.img_check_error);
                step3Image.setVisibility(View.VISIBLE);
                if (!active) host.setStepStateWithTimeout(14, true, 3000);
                // This is sent whether or not active is set.
                AnalyticsTracker.getInstance().sendPendingEvent();
                break;

            case 12:
                step2Progress.setVisibility(View.GONE);
                step2Image.setImageResource(R.drawable.img_check_error);
                step2Image.setVisibility(View.VISIBLE);
                if (!active) host.setStepStateWithTimeout(14, true, 3000);
                AnalyticsTracker.getInstance().sendPendingEvent();
                break;


            default:
                break;
        }
    }


}
