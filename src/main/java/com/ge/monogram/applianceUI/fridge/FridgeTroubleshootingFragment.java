/*
 * Shows help for two Wi-Fi LED states, each a collapsible section toggled by tapping it, with the
 * '#' in each text replaced by the commissioning icon. From the LED-off section the user can
 * reinstall, which opens ReInstallConnectPlus with the same SelectedJid. The user can also
 * reconnect, which deletes the appliance from the account over HTTP, removes it from
 * ApplianceStore and restarts at the dashboard. The removal runs as an Rx subscription held in
 * removeSubscription, with progressDialog shown until it ends; onDestroyView cancels it. onResume
 * uses the FridgeMainActivity captured in onAttach.
 */
package com.ge.monogram.applianceUI.fridge;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.commonframework.appliance.ApplianceStore;
import com.ge.commonframework.https.HttpManager;
import com.ge.monogram.InvalidCertificateActivity;
import com.ge.monogram.R;
import com.ge.monogram.WelcomeActivity;
import com.ge.monogram.appliance.ApplianceApi;
import com.ge.monogram.applianceUI.ReInstallConnectPlus;
import com.ge.monogram.applianceUI.dashboard.DashboardActivity;
import com.ge.monogram.base2.TrackedFragment;
import com.ge.monogram.viewUtility.MessageDialog;
import com.ge.monogram.viewUtility.ProgressDialog2;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observer;
import rx.Subscription;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FridgeTroubleshootingFragment extends TrackedFragment {

    private final int stateIdle = 0;
    private final int stateActive = 1;

    private Unbinder unbinder = null;
    /**
     * A new dialog is created for each reconnect tap; it is dismissed by the request's result or
     * by onDestroyView.
     */
    private ProgressDialog2 progressDialog;
    /**
     * Non-null once a remove request has been started; onDestroyView uses it to cancel the
     * request.
     */
    private Subscription removeSubscription = null;

    @BindView(R.id.layoutLedOff)
    View layoutLedOff;
    @BindView(R.id.imageExpandOff)
    ImageView imageExpandOff;
    @BindView(R.id.layoutLedFlasing)
    View layoutLedFlasing;
    @BindView(R.id.imageExpandFlashing)
    ImageView imageExpandFlashing;
    @BindView(R.id.textLedOff)
    TextView textLedOff;
    @BindView(R.id.textLedFlashing)
    TextView textLedFlashing;

    /**
     * Stays null when the host is not a FridgeMainActivity, because the cast failure is swallowed;
     * onDetach clears it.
     */
    private FridgeMainActivity activity = null;

    public FridgeTroubleshootingFragment() {
        this.progressDialog = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            activity = (FridgeMainActivity)getActivity();
        } catch (ClassCastException e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getActivity().setTitle(getString(R.string.troubleshooting_capital));
        View v = inflater.inflate(R.layout.fragment_fridge_troubleshooting, container, false);
        unbinder = ButterKnife.bind(this, v);

        // show wifi commissioning image instead of # character
        String strFlashlingText = textLedFlashing.getText().toString();
        SpannableString sbLedFlashing = new SpannableString(strFlashlingText);
        Drawable drawable = ContextCompat.getDrawable(getActivity(),R.drawable.vector_ic_commissioning_wifi);
        // The icon is square, with the same dimension for width and height; an ImageSpan needs
        // these bounds set to draw the drawable.
        drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width),getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width));
        // The span covers exactly the first '#'. A text without '#' gives -1, and setSpan rejects
        // that range with an IndexOutOfBoundsException.
        int position = strFlashlingText.indexOf('#');
        ImageSpan imageSpan = new ImageSpan(drawable,ImageSpan.ALIGN_BASELINE);
        sbLedFlashing.setSpan(imageSpan,position,position+1,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        textLedFlashing.setText(sbLedFlashing);

        String strLedOffText = textLedOff.getText().toString();
        SpannableString sbLedOff = new SpannableString(strLedOffText);
        int posOff = strLedOffText.indexOf('#');
        // The same ImageSpan and drawable are reused to mark the '#' in the LED-off text.
        sbLedOff.setSpan(imageSpan,posOff,posOff+1,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        textLedOff.setText(sbLedOff);

        // Both sections start collapsed, with the expand-more arrow showing.
        layoutLedOff.setVisibility(View.GONE);
        imageExpandOff.setImageResource(R.drawable.vector_ic_expand_more_24dp);
        layoutLedFlasing.setVisibility(View.GONE);
        imageExpandFlashing.setImageResource(R.drawable.vector_ic_expand_more_24dp);

        return v;
    }

    @Override
    public void onDestroyView() {
        // A remove still running is dropped with its wait dialog, which only its result closes.
        if (removeSubscription != null) {
            removeSubscription.unsubscribe();
            removeSubscription = null;
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroyView();
    }

    public void onDetach() {
        super.onDetach();

        // Nothing to clear when the cast in onAttach failed.
        if ( activity == null )
            return;

        activity = null;
    }

    @OnClick(R.id.layoutLedFlasing)
    public void onClickLedFlashing(){
        // Flips the section between shown and hidden and swaps the arrow to match.
        if(layoutLedFlasing.getVisibility() == View.VISIBLE) {
            layoutLedFlasing.setVisibility(View.GONE);
            imageExpandFlashing.setImageResource(R.drawable.vector_ic_expand_more_24dp);
        }
        else {
            layoutLedFlasing.setVisibility(View.VISIBLE);
            imageExpandFlashing.setImageResource(R.drawable.vector_ic_expand_less_24dp);
        }
    }

    @OnClick(R.id.layoutLedOff)
    public void onClickLedOff(){
        if(layoutLedOff.getVisibility() == View.VISIBLE) {
            layoutLedOff.setVisibility(View.GONE);
            imageExpandOff.setImageResource(R.drawable.vector_ic_expand_more_24dp);
        }
        else {
            layoutLedOff.setVisibility(View.VISIBLE);
            imageExpandOff.setImageResource(R.drawable.vector_ic_expand_less_24dp);
        }
    }

    @OnClick(R.id.btnReconnectWifiLedOff)
    public void onClickReconnectWifi(){
        progressDialog = new ProgressDialog2(getActivity(), null, getString(R.string.removing));
        progressDialog.show();

        String strSelectedJid = getActivity().getIntent().getStringExtra("SelectedJid");
        // Only the part before the first '_' is sent to the delete call, so "abc_x" becomes "abc";
        // the full id is still used for the store removal.
        String selectedJID = strSelectedJid.split("_")[0];
        removeApplianceFlow(selectedJID);
    }

    @OnClick(R.id.btnReConnectLedOff)
    public void onClickReinstall(){
        launchReinstall();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the hamburger drawer icon; this needs activity to be non-null.
        activity.getDrawerToggle().setDrawerIndicatorEnabled(true);
        activity.toolbar.setNavigationIcon(R.drawable.vector_ic_hamburger);
    }

    private void launchReinstall() {

        String strSelectedJid = getActivity().getIntent().getStringExtra("SelectedJid");

        Intent intent = new Intent(getActivity(), ReInstallConnectPlus.class);
        // Passes SelectedJid through unchanged so the reinstall screen targets the same appliance.
        intent.putExtra("SelectedJid", strSelectedJid);
        startActivity(intent);
    }

    // Remove appliance from account
    private void removeApplianceFlow(final String selectedJID) {
        // Fetches an authorization token, then issues the delete with it; the subscription is kept
        // so onDestroyView can cancel it.
        removeSubscription = ApplianceApi.getAuthorization()
                .flatMap(new Func1<String, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(String response) {
                        return HttpManager.getInstance().deleteAppliance(response, selectedJID);
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(Throwable throwable) {
                        // On a 401 the token is refreshed and the delete is retried once; a
                        // failure of that retry goes to onError. Any other error passes through
                        // unchanged.
                        if (HttpManager.getInstance().getStatusCode(throwable) == 401) {
                            return ApplianceApi.refreshAuthorization().flatMap(new Func1<String, Observable<Void>>() {
                                @Override
                                public Observable<Void> call(String response) {
                                    return HttpManager.getInstance().deleteAppliance(response, selectedJID);
                                }
                            });
                        } else {
                            return Observable.error(throwable);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Void>() {
                    @Override
                    public void onNext(Void result) {
                    // Do nothing
                    }

                    @Override
                    public void onCompleted() {
                        // Runs on the main thread after the delete succeeds; the appliance is
                        // removed from the store using the full SelectedJid.
                        progressDialog.dismiss();
                        String appJid = getActivity().getIntent().getStringExtra("SelectedJid");
                        final ApplianceStore store = ApplianceStore.getInstance();
                        store.removeAppliance(appJid);
                        Intent intent = new Intent(getActivity(), DashboardActivity.class);
                        // NEW_TASK with CLEAR_TASK finishes the current task's activities, so Back
                        // cannot return to screens of the removed appliance.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressDialog.dismiss();

                        // Status 1000 opens InvalidCertificateActivity. A 401 at this point means
                        // the delete failed even after the token refresh and retry, and it leads
                        // to WelcomeActivity.
                        int statusCode = HttpManager.getInstance().getStatusCode(e);
                        if ((statusCode == 1000)) {
                            Intent intent = new Intent(getActivity().getApplicationContext(), InvalidCertificateActivity.class);
                            startActivity(intent);
                        } else if (statusCode == 401) {
                            Intent intent = new Intent(getActivity().getApplicationContext(), WelcomeActivity.class);
                            startActivity(intent);
                        } else {
                            // Any other failure shows an error dialog whose OK button goes to the
                            // dashboard; the appliance stays in the store in this case.
                            new MessageDialog(getContext(),
                                    getString(R.string.popup_modelNumberOops),
                                    getString(R.string.popup_error_somethingwentwrong),
                                    getString(R.string.popup_button_OK),
                                    new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            Intent intent = new Intent(getActivity(), DashboardActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                        }
                                    }).show();
                        }
                    }
                });
    }
}
