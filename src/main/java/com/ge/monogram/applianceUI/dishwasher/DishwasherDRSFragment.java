/*
 * Shows the dishwasher replenishment screen for the appliance whose jid comes in the host
 * activity's "SelectedJid" extra, and picks one of four outcomes: an enabled view, a disabled
 * view, a jump to the web setup screen, or an error dialog. On each resume it does one of two
 * things. With no nonzero level argument, it asks the cloud for the DRS status; when pods are
 * enabled it also fetches the slot list and the replenishment level (fetchDrsStatus, then
 * handleCloudData). Otherwise it posts the given level and shows the enabled view at once.
 * Requests share one CompositeSubscription, and the loading dialog carries a 15 second timeout;
 * onPause cancels both, closes dialogs and removes the XMPP listener that keeps the current-pod
 * text up to date. A 401 reply requests a new token, stores it in AppConfig and repeats the call.
 */
package com.ge.monogram.applianceUI.dishwasher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.commonframework.AppConfig;
import com.ge.commonframework.appliance.ApplianceStore;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.https.jsonstructure.GECloudData;
import com.ge.commonframework.https.jsonstructure.GECloudFormat;
import com.ge.commonframework.https.jsonstructure.drs.DRSInformation;
import com.ge.commonframework.https.jsonstructure.drs.DRSSlot;
import com.ge.commonframework.https.jsonstructure.oauth.Token;
import com.ge.commonframework.systemUtility.StringCodec;
import com.ge.commonframework.xmpp.XmppDataResponse;
import com.ge.commonframework.xmpp.XmppListener;
import com.ge.commonframework.xmpp.XmppManager;
import com.ge.monogram.R;
import com.ge.monogram.base2.TrackedFragment;
import com.ge.monogram.viewUtility.MessageDialog;
import com.ge.monogram.viewUtility.ProgressDialog2;
import com.ge.monogram.viewUtility.StyledTextView;

import java.util.List;

import rx.Observer;
import rx.Subscription;
import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Needs a DishwasherMainActivity host, which onAttach checks. The view fields below are filled by
 * ButterKnife in onCreateView and are null again after onDestroyView.
 */
public class DishwasherDRSFragment extends TrackedFragment {


    @BindView(R.id.dishwasher_drs_content)
    StyledTextView textContent;
    @BindView(R.id.dishwasher_drs_disable)
    StyledTextView textDisable;
    @BindView(R.id.dishwasher_drs_reorder)
    StyledTextView textReorder;
    @BindView(R.id.layoutDishwasherPods)
    RelativeLayout layoutDishwasherPods;
    @BindView(R.id.dishwasherPodsTitle)
    StyledTextView podTitle;
    @BindView(R.id.dishwasherPodsValue)
    StyledTextView podValue;
    @BindView(R.id.layoutCurrentPod)
    RelativeLayout layoutCurrentPod;
    @BindView(R.id.dishwasherCurrentPodValue)
    StyledTextView currentPodValue;
    @BindView(R.id.layout_button_manage_drs)

    RelativeLayout layoutManageButton;
    /**
     * Set in onAttach. onResume uses it to show the drawer icon.
     */
    private DishwasherMainActivity mainActivity;

    /**
     * These four strings are the states that applyDrsState switches on. They are final fields set
     * from literals, so they are constants and can serve as case labels. "true" and "false" are
     * also the values matched in the cloud's "DishwasherPods" entry.
     */
    final private String trueValue = "true";
    final private String falseValue = "false";
    /**
     * Stands for no "DishwasherPods" entry or an unknown value; applyDrsState answers it by
     * opening the setup web view.
     */
    final private String drsDisabledValue = "drsDisabled";
    /**
     * No case in applyDrsState matches this value, so it falls to the default branch and shows the
     * error dialog.
     */
    final private String replenishmentErrorValue = "replenishmentValueError";

    /**
     * Non-null only while the please-wait dialog is showing; hideLoadingDialog dismisses it and
     * sets it back to null.
     */
    private ProgressDialog2 loadingDialog = null;

    private MessageDialog errorDialog = null;

    private MaterialDialog learnMoreDialog = null;

    private Unbinder unbinder = null;

    /**
     * A new Handler is made by each showLoadingDialog to post timeoutRunnable after 15000 ms.
     * hideLoadingDialog removes that callback, so a late timeout cannot open the error dialog.
     */
    private Handler timeoutHandler = null;

    /**
     * Comes from the "podInformation" argument or from the slot request. The trueValue branch of
     * applyDrsState reads its slots, and onClickLayoutDishwasherPods passes it on.
     */
    private DRSInformation drsInformation = null;

    /**
     * Shown in podValue. It is set from the argument in onResume or parsed from the cloud reply,
     * and passed on to the pod value screen.
     */
    private int replenishmentLevel = 0;

    /**
     * Holds every request in flight. clear() unsubscribes them and still lets later requests be
     * added, which onPause and showErrorDialog rely on before the next resume.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Set in onCreateView. The XMPP listener compares incoming messages against it.
     */
    private String jid = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_dishwasher_drs, container, false);
        unbinder = ButterKnife.bind(this, fragmentView);
        //set the top bar title
        getActivity().setTitle(getString(R.string.replenishment));
        // Kept in a field for xmppListener; other methods read the extra from the intent again
        // each time.
        jid = getActivity().getIntent().getStringExtra("SelectedJid");
        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        // Clears the bound view fields and click listeners; the view fields stay null until the
        // next onCreateView binds again.
        if(unbinder != null)
            unbinder.unbind();
        super.onDestroyView();
    }

    /**
     * Swaps the given fragment into the activity's content_frame and puts the step on the back
     * stack. Back then returns here, which recreates this view and runs onResume again.
     */
    public void showFragment(Fragment fragment) {
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, fragment)
                .addToBackStack(null)
                .commit();
    }

    @OnClick(R.id.layoutDishwasherPods)
    public void onClickLayoutDishwasherPods(){
        DishwasherDRSPodValueFragment fragment = new DishwasherDRSPodValueFragment();

        // These are the same two keys that onResume reads from this fragment's own arguments.
        Bundle bundle = new Bundle();
        bundle.putParcelable("podInformation", drsInformation);
        bundle.putInt("replenishmentLevel", replenishmentLevel);
        fragment.setArguments(bundle);
        showFragment(fragment);

    }

    /**
     * Reads the "0x301f" value for the selected jid and decodes it only when it is non-empty. The
     * trimmed text goes to the update screen with request code 100, which onActivityResult
     * checks for.
     */
    @OnClick(R.id.layoutCurrentPod)
    public void onClickLayoutCurrentPod(){
        String selectedJid = getActivity().getIntent().getStringExtra("SelectedJid");
        String decodedStringCurrentPod = ApplianceStore.getInstance().getValue(selectedJid, "0x301f");
        if(decodedStringCurrentPod != null && !decodedStringCurrentPod.isEmpty()) {
            decodedStringCurrentPod = StringCodec.hexToDecimal(decodedStringCurrentPod);
        }
        Intent intent = new Intent(getActivity(), UpdatePodsRemainingActivity.class);
        intent.putExtra("currentPodValue", decodedStringCurrentPod.trim());
        intent.putExtra("SelectedJid", selectedJid);
        startActivityForResult(intent,100);
    }



    @OnClick(R.id.button_manage_drs)
    public void onButtonManageDrsClicked() {

        // The Intent from getActivity().getIntent() is changed in place. "mode" stays "manage" on it until a
        // setup path sets it to "setup".
        Intent drsSetup = getActivity().getIntent();
        drsSetup.putExtra("mode", "manage");


        // setClass points the host's own intent at the web view, so every extra on it, including
        // "SelectedJid", goes along.
        drsSetup.setClass(getActivity().getApplicationContext(), DishwasherDRSWebViewActivity.class);
        startActivity(drsSetup);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Only request code 100 is handled, with RESULT_OK. A missing
        // "podsRemaining" extra shows 0, and 12 shows the approx text followed by "12".
        if(requestCode == 100) {
            if(resultCode == Activity.RESULT_OK) {
                if(result != null) {
                    int pods = result.getIntExtra("podsRemaining", 0);
                    currentPodValue.setText(getString(R.string.approx) + pods);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // mainActivity is set in onAttach, which runs before onResume.
        mainActivity.showNavigationDrawerIcon();

        Bundle arguments = getArguments();
        int level = 0;
        // With no arguments bundle, getArguments() returns null and the first call throws. The
        // catch then leaves level at 0 and drsInformation unchanged, which leads to the status
        // fetch below.
        try {
            drsInformation = arguments.getParcelable("podInformation");
            level = arguments.getInt("replenishmentLevel");
        } catch (NullPointerException e) {
        }
        // Everything starts hidden, and applyDrsState shows only the views for its state, so views
        // from an earlier state do not stay visible across resumes.
        textContent.setVisibility(View.GONE);
        textDisable.setVisibility(View.GONE);
        textReorder.setVisibility(View.GONE);
        layoutDishwasherPods.setVisibility(View.GONE);
        layoutCurrentPod.setVisibility(View.GONE);
        layoutManageButton.setVisibility(View.GONE);

        //displays drs content with clickable info icon
        String longClickText = getString(R.string.dishwasher_drs_content);
        SpannableString spannableStringLC = new SpannableString(longClickText);
        int infoPosition = longClickText.indexOf('@');
        Drawable infoIcon = getResources().getDrawable(R.drawable.ic_about);
        // ImageSpan draws with the drawable's bounds, so the icon gets its size here from the two
        // spannable dimensions.
        infoIcon.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.spannable_small_img_btn_width), getResources().getDimensionPixelSize(R.dimen.spannable_small_img_btn_height));
        ImageSpan infoSpan = new ImageSpan(infoIcon, ImageSpan.ALIGN_BASELINE);
        spannableStringLC.setSpan(infoSpan, infoPosition, infoPosition + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableStringLC.setSpan(new RelativeSizeSpan(0.8f), infoPosition + 1, longClickText.length(), 0);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showLearnMoreDialog();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // super sets the link color and an underline; turning the underline off keeps only
                // the color.
                ds.setUnderlineText(false);
            }
        };
        spannableStringLC.setSpan(clickableSpan, infoPosition, longClickText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textContent.setText(spannableStringLC);
        // Without LinkMovementMethod the text view does not pass taps to the ClickableSpan.
        textContent.setMovementMethod(LinkMovementMethod.getInstance());

        String selectedJid = getActivity().getIntent().getStringExtra("SelectedJid");
        String applianceId = selectedJid.substring(0, 12).toUpperCase();

        // A level of 0, from a missing argument or an explicit 0, means the state must be fetched.
        // A nonzero level, for example 3, is posted to the cloud, stored, and shown at once as the
        // enabled state using drsInformation from the arguments.
        if (level == 0) {
            fetchDrsStatus();
        } else {
            postReplenishmentLevel(level);
            replenishmentLevel = level;
            applyDrsState(trueValue);
        }

        // Paired with removeListener in onPause, so the listener is registered once per resume.
        XmppManager.getInstance().addListener(xmppListener);
    }

    /**
     * Reduces the status entries to one state string. Only "true" triggers two more requests: the
     * slot list for the appliance's model number, then the replenishment level. Both results are
     * stored in drsInformation and replenishmentLevel before trueValue is emitted, so
     * applyDrsState on the main thread finds both filled.
     */
    private void handleCloudData(final List<GECloudData> data) {

        //GE Cloud subscribe
        Subscription subscription =
                Observable.just(data)
                        .flatMap(new Func1<List<GECloudData>, Observable<String>>() {
                            @Override
                            public Observable<String> call(List<GECloudData> data) {
                                // The default sends the user to setup when no "DishwasherPods" key
                                // is present; the first match wins.
                                Observable<String> observable = Observable.just(drsDisabledValue);
                                for (GECloudData d : data) {
                                    if (TextUtils.equals("DishwasherPods", d.key)) {

                                        observable = Observable.just(d.value);
                                        break;
                                    }
                                }
                                return observable;
                            }
                        })
                        .flatMap(new Func1<String, Observable<String>>() {
                            @Override
                            public Observable<String> call(String value) {

                                Observable<String> observable;
                                if (TextUtils.equals(trueValue, value)) {
                                    String selectedJid = getActivity().getIntent().getStringExtra("SelectedJid");
                                    String modelNumber = ApplianceStore.getInstance().getModelNumber(selectedJid);
                                    observable = HttpManager.getInstance()
                                            .getDRSSlotInformation(modelNumber)
                                            .flatMap(new Func1<DRSInformation, Observable<GECloudFormat>>() {
                                                @Override
                                                public Observable<GECloudFormat> call(DRSInformation drsInfo) {
                                                    // Stored before the level request starts;
                                                    // applyDrsState reads it after observeOn has moved
                                                    // delivery to the main thread.
                                                    drsInformation = drsInfo;
                                                    String selectedJid = getActivity().getIntent().getStringExtra("SelectedJid");
                                                    String applianceId = selectedJid.substring(0, 12).toUpperCase();
                                                    // The appliance id is the first 12 characters of
                                                    // the jid in upper case. For example,
                                                    // "abcdef123456_x" gives "ABCDEF123456". The jid
                                                    // must be at least 12 characters long.
                                                    return HttpManager.getInstance().getReplenishmentLevel(AppConfig.authorization, applianceId);
                                                }
                                            })
                                            .flatMap(new Func1<GECloudFormat, Observable<String>>() {
                                                @Override
                                                public Observable<String> call(GECloudFormat cloudFormat) {
                                                    // A reply without a "DishwasherPods" entry emits the
                                                    // error state, which applyDrsState sends to its
                                                    // default error branch.
                                                    Observable<String> ret = Observable.just(replenishmentErrorValue);

                                                    for (GECloudData data : cloudFormat.data) {
                                                        if (TextUtils.equals("DishwasherPods", data.key)) {
                                                            // The level arrives as text and is parsed as a
                                                            // float, then cut toward zero, so "4.7" gives 4.
                                                            // Text that is not a number makes parseFloat throw,
                                                            // which reaches onError and the error dialog.
                                                            replenishmentLevel = (int) Float.parseFloat(data.value);
                                                            ret = Observable.just(trueValue);

                                                            break;
                                                        }
                                                    }
                                                    return ret;
                                                }
                                            });
                                } else if (TextUtils.equals(falseValue, value)) {
                                    observable = Observable.just(falseValue);
                                } else {
                                    observable = Observable.just(drsDisabledValue);
                                }
                                return observable;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<String>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                int statusCode = HttpManager.getInstance().getStatusCode(e);
                                showErrorDialog();
                            }

                            @Override
                            public void onNext(String value) {
                                applyState(value);
                            }

                            private void applyState(String state) {
                                applyDrsState(state);

                            }
                        });
        // Added to the set so onPause and showErrorDialog can cancel the chain before it reaches
        // the views.
        subscriptions.add(subscription);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a DishwasherMainActivity. onResume() and the error dialog's OK button
        // both use it.
        if (context instanceof DishwasherMainActivity) {
            mainActivity = (DishwasherMainActivity) context;
        } else {
            throw new ClassCastException("must extends from  " + DishwasherMainActivity.class.getSimpleName());
        }
    }

    /**
     * Reads the stored "0x301f" value once, then maps the state to views. trueValue adds the pods
     * row and reorder text, falseValue adds the disabled text, drsDisabledValue reopens the host
     * intent as the setup web view, and any other string shows the error dialog. Each branch hides
     * the loading dialog, directly or through showErrorDialog.
     */
    private void applyDrsState(String state) {
        String selectedJid = getActivity().getIntent().getStringExtra("SelectedJid");
        String decodedStringPod = ApplianceStore.getInstance().getValue(selectedJid, "0x301f");

        switch (state) {
            // drsInformation must be set by now, from the arguments or from the slot request.
            case trueValue: {
                String podName;
                podValue.setText(String.valueOf(replenishmentLevel));
                // The title uses the first slot whose id is "DishwasherPods"; a slotDescription of
                // "Pods" gives "Dishwasher Pods". With no such slot the title keeps its layout
                // text.
                for (DRSSlot slot : drsInformation.slots) {
                    if (TextUtils.equals("DishwasherPods", slot.slotID)) {
                        podName = "Dishwasher " + slot.slotDescription;
                        podTitle.setText(podName);
                        break;
                    }
                }
                // An absent or empty value leaves the current-pod text blank; otherwise the value
                // goes through hexToDecimal and is shown after the approx prefix. The falseValue
                // branch and refreshCurrentPod do the same.
                if(decodedStringPod == null || decodedStringPod.equals("")) {
                    currentPodValue.setText("");
                }
                else {
                    decodedStringPod = StringCodec.hexToDecimal(decodedStringPod);
                    currentPodValue.setText(getString(R.string.approx) + decodedStringPod);
                }
                textContent.setVisibility(View.VISIBLE);
                textReorder.setVisibility(View.VISIBLE);
                layoutDishwasherPods.setVisibility(View.VISIBLE);
                layoutCurrentPod.setVisibility(View.VISIBLE);
                layoutManageButton.setVisibility(View.VISIBLE);
                hideLoadingDialog();
                break;
            }
            // Same as the enabled view but without the pods row and reorder text, and with
            // textDisable shown.
            case falseValue: {
                if(decodedStringPod == null || decodedStringPod.equals("")) {
                    currentPodValue.setText("");
                }
                else {
                    decodedStringPod = StringCodec.hexToDecimal(decodedStringPod);
                    currentPodValue.setText(getString(R.string.approx) + decodedStringPod);
                }
                textContent.setVisibility(View.VISIBLE);
                textDisable.setVisibility(View.VISIBLE);
                layoutCurrentPod.setVisibility(View.VISIBLE);
                layoutManageButton.setVisibility(View.VISIBLE);
                hideLoadingDialog();
                break;
            }
            // The same redirect as a 404 or an empty status reply in fetchDrsStatus: the host
            // intent and all its extras are pointed at the web view in setup mode.
            case drsDisabledValue: {
                hideLoadingDialog();
                Intent drsSetup = getActivity().getIntent();
                drsSetup.putExtra("mode", "setup");
                drsSetup.setClass(getActivity().getApplicationContext(), DishwasherDRSWebViewActivity.class);
                startActivity(drsSetup);
                break;
            }
            default: {
                showErrorDialog();
                break;
            }
        }
    }


    /**
     * Refreshes the current-pod text when a message for this jid has a URI containing "cache", or
     * is a publish of key "0x301f". Since && binds tighter than ||, a cache message for this jid
     * refreshes whatever its key.
     */
    private XmppListener xmppListener = new XmppListener() {
        @Override
        public void onReceivedData(XmppDataResponse dataResponse) {
            if (jid.equalsIgnoreCase(dataResponse.getJid())
                    && (dataResponse.getUri().contains("cache")
                    || dataResponse.getMethod().toLowerCase().equals("publish")
                    && (dataResponse.getErdKey().equals("0x301f")))) {
                refreshCurrentPod(jid);
            }
        }
    };

    /**
     * Reads the value from ApplianceStore instead of from the message, so it shows whatever the
     * store holds at that moment.
     */
    private void refreshCurrentPod(String selectedJid) {
        String decodedStringPod = ApplianceStore.getInstance().getValue(selectedJid, "0x301f");
        if(decodedStringPod == null || decodedStringPod.equals("")) {
            currentPodValue.setText("");
        }
        else {
            decodedStringPod = StringCodec.hexToDecimal(decodedStringPod);
            currentPodValue.setText(getString(R.string.approx) + decodedStringPod);
        }
    }

    /**
     * The listener added in onResume() is removed here. Dialogs are closed before super.onPause().
     */
    @Override
    public void onPause() {
        // Cancelling first keeps pending replies from updating views or opening dialogs after the
        // pause.
        subscriptions.clear();
        hideLoadingDialog();
        dismissErrorDialog();
        dismissLearnMoreDialog();
        XmppManager.getInstance().removeListener(xmppListener);
        super.onPause();
    }

    /**
     * Closes any open dialog and pending timeout first, so at most one loading dialog and one
     * timeout exist. After 15000 ms timeoutRunnable shows the error dialog unless
     * hideLoadingDialog has run before.
     */
    private void showLoadingDialog() {
        hideLoadingDialog();
        dismissErrorDialog();
        dismissLearnMoreDialog();
        loadingDialog = new ProgressDialog2(this.getActivity(),
                getString(R.string.popup_please_wait),
                getString(R.string.loading_information));
        loadingDialog.show();
        timeoutHandler = new Handler();
        timeoutHandler.postDelayed(timeoutRunnable, 15000);
    }

    /**
     * Each part is cleared only if present, so every state and dialog path can call this whether
     * or not a dialog is up.
     */
    private void hideLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
            timeoutHandler = null;
        }
    }

    /**
     * Runs on the looper of the thread that created timeoutHandler in showLoadingDialog.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            showErrorDialog();
        }
    };


    /**
     * Cancels every request and closes the other dialogs, so a late reply cannot replace the error
     * with another state. OK asks the host to select menu index 0.
     */
    private void showErrorDialog() {
        hideLoadingDialog();
        dismissErrorDialog();
        dismissLearnMoreDialog();
        subscriptions.clear();

        errorDialog = new MessageDialog(this.getActivity(),
                R.string.popup_oops,
                R.string.popup_error_somethingwentwrong,
                R.string.popup_button_OK,
                new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        if(DishwasherDRSFragment.this.getActivity() instanceof DishwasherMainActivity)
                            ((DishwasherMainActivity)DishwasherDRSFragment.this.getActivity()).selectMenuIndex(0);
                    }
                });
        errorDialog.show();
    }

    private void dismissErrorDialog() {
        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        }
    }

    /**
     * Opened from the info span. It also closes the loading dialog, which cancels its timeout.
     */
    private void showLearnMoreDialog() {
        hideLoadingDialog();
        dismissErrorDialog();
        dismissLearnMoreDialog();
        learnMoreDialog = new MaterialDialog.Builder(getActivity())
                .customView(R.layout.dialog_drs_learn_more, true)
                .positiveText(android.R.string.ok)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dismissLearnMoreDialog();
                    }
                })
                .build();
        learnMoreDialog.show();
    }

    private void dismissLearnMoreDialog() {
        if (learnMoreDialog != null) {
            learnMoreDialog.dismiss();
            learnMoreDialog = null;
        }
    }

    /**
     * Shows the loading dialog, then asks for the DRS status of the appliance id. A 404 or an
     * empty data list opens setup in the web view, a 401 gets a new token and runs the whole fetch
     * again, any other error shows the error dialog, and non-empty data goes to handleCloudData.
     */
    private void fetchDrsStatus() {
        showLoadingDialog();

        String selectedJid = getActivity().getIntent().getStringExtra("SelectedJid");
        String applianceId = selectedJid.substring(0, 12).toUpperCase();

        Subscription subscription = HttpManager.getInstance().getDRSStatus(AppConfig.authorization, applianceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GECloudFormat>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        int statusCode = HttpManager.getInstance().getStatusCode(e);
                        if (statusCode == 404) {
                            Intent drsSetup = DishwasherDRSFragment.this.getActivity().getIntent();
                            drsSetup.putExtra("mode", "setup");
                            drsSetup.setClass(DishwasherDRSFragment.this.getActivity().getApplicationContext(), DishwasherDRSWebViewActivity.class);
                            DishwasherDRSFragment.this.startActivity(drsSetup);
                        } else if (statusCode == 401) {
                            // The token request is not put into subscriptions, so a pause does not
                            // cancel it. On success the repeated fetch calls showLoadingDialog
                            // again, which replaces the dialog and timeout. If the token request
                            // fails, nothing is done, and the loading dialog stays until the
                            // timeout.
                            HttpManager.getInstance().requestGeToken().subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Token>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onNext(Token token) {
                                    storeToken(token);
                                    fetchDrsStatus();
                                }

                                private void storeToken(Token token) {
                                    // Every HttpManager call here reads this shared header. It is
                                    // token_type, a space, then access_token, so "Bearer" and
                                    // "abc" give "Bearer abc".
                                    AppConfig.authorization = token.token_type + " " + token.access_token;
                                    AppConfig.idToken = token.id_token;
                                }
                            });
                        } else {
                            showErrorDialog();
                        }
                    }

                    @Override
                    public void onNext(GECloudFormat data) {
                        handleDrsStatus(data);
                    }

                    private void handleDrsStatus(GECloudFormat data) {
                        if (data.data.isEmpty()) {
                            Intent drsSetup = DishwasherDRSFragment.this.getActivity().getIntent();
                            drsSetup.putExtra("mode", "setup");
                            drsSetup.setClass(DishwasherDRSFragment.this.getActivity().getApplicationContext(), DishwasherDRSWebViewActivity.class);
                            DishwasherDRSFragment.this.startActivity(drsSetup);
                        } else {
                            handleCloudData(data.data);
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Sends the given level for this appliance; success needs no handling. A 401 gets a new token
     * and posts again with the same level, and other errors are ignored.
     */
    private void postReplenishmentLevel(final int replenishmentLvl) {
        String selectedJid = getActivity().getIntent().getStringExtra("SelectedJid");
        String applianceId = selectedJid.substring(0, 12).toUpperCase();
        // The serial runs from the jid's first '_' to the end, underscore included, so
        // "abcdef123456_x" gives "_x". A jid without '_' makes indexOf return -1, and substring
        // throws.
        String serial = selectedJid.substring(selectedJid.indexOf("_"), selectedJid.length());

        Subscription subscription = HttpManager.getInstance()
                .postReplenishmentLevel(AppConfig.authorization, serial, applianceId, replenishmentLvl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Void>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        int statusCode = HttpManager.getInstance().getStatusCode(e);
                        if (statusCode == 401) {
                            HttpManager.getInstance().requestGeToken().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Token>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onNext(Token token) {
                                    storeToken(token);
                                    postReplenishmentLevel(replenishmentLvl);
                                }

                                private void storeToken(Token token) {
                                    AppConfig.authorization = token.token_type + " " + token.access_token;
                                    AppConfig.idToken = token.id_token;
                                }
                            });
                        }
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        handleResponse(aVoid);
                    }

                    private void handleResponse(Void aVoid) {
                    }
                });
        subscriptions.add(subscription);
    }


}
