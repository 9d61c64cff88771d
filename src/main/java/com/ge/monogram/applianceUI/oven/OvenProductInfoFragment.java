/*
 * Shows the product details screen for one oven, chosen by the "SelectedJid" intent extra, and
 * drives three user actions from it: renaming, software update and removal. Nickname, model,
 * serial and two version values are read from ApplianceStore into the bound labels, with a default
 * text when a value is null or empty. A rename is applied to the store, the label and the
 * navigation drawer first, then sent to the server, and the label and store are rolled back if the
 * request fails. Software update runs through the UpdateManager singleton, whose listener
 * callbacks become state strings that showStateDialog turns into confirm, progress and result
 * dialogs. Removal waits behind a confirm dialog and a fixed delay, deletes the appliance on the
 * server and returns to the dashboard. Both server calls retry once with a refreshed authorization
 * after a 401.
 */
package com.ge.monogram.applianceUI.oven;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.commonframework.appliance.ApplianceStore;
import com.ge.commonframework.update.UpdateListener;
import com.ge.commonframework.update.UpdateManager;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.systemUtility.StringCodec;
import com.ge.commonframework.xmpp.XmppManager;
import com.ge.monogram.InvalidCertificateActivity;
import com.ge.monogram.MainThreadHelper;
import com.ge.monogram.R;
import com.ge.monogram.WelcomeActivity;
import com.ge.monogram.appliance.ApplianceApi;
import com.ge.monogram.applianceUI.ApplianceMainActivity;
import com.ge.monogram.applianceUI.dashboard.DashboardActivity;
import com.ge.monogram.applianceUI.navigation.NavigationMenu;
import com.ge.monogram.base2.TrackedFragment;
import com.ge.monogram.viewUtility.ConfirmDialog;
import com.ge.monogram.viewUtility.EditNicknameDialog;
import com.ge.monogram.viewUtility.MessageDialog;
import com.ge.monogram.viewUtility.ProgressDialog2;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.functions.Func1;

/**
 * Fragment state is split between ButterKnife-bound views, dialog references that double as
 * "already showing" flags, and the jid and nickname strings used by the server calls and update
 * callbacks.
 */
public class OvenProductInfoFragment extends TrackedFragment
{
    /**
     * Caption and value views bound in onCreateView; they can be used only after ButterKnife.bind
     * there and until unbinder.unbind in onDestroy.
     */
    @BindView(R.id.textviewproductnickname) TextView textNickName;
    @BindView(R.id.textviewproductname) TextView textProductName;
    @BindView(R.id.buttonovensoftwareupdate) Button buttonovensoftwareupdate;
    @BindView(R.id.buttonovenremoveappliance) Button buttonovenremoveappliance;
    @BindView(R.id.textovenwifimodulesoftwareversion) TextView textovenwifimodulesoftwareversion;
    @BindView(R.id.textovensoftwareversion) TextView textovensoftwareversion;
    @BindView(R.id.textovenmodelnumber) TextView textovenmodelnumber;
    @BindView(R.id.textovenserialnuber) TextView textovenserialnuber;
    @BindView(R.id.textovenproductnickname) TextView textovenproductnickname;

    /**
     * Holds the binding made in onCreateView so onDestroy can release it; it stays null if the
     * view was never created, which the null check in onDestroy allows for.
     */
    private Unbinder unbinder = null;

    /**
     * availableDialog, mandatoryDialog, resultDialog and noUpdateDialog are non-null only while
     * their dialog is shown; showStateDialog checks them to avoid stacking a second copy, and the
     * dismiss helpers set them back to null.
     */
    private Dialog availableDialog = null;
    private MessageDialog resultDialog = null;
    private MessageDialog mandatoryDialog = null;
    private MessageDialog noUpdateDialog = null;
    /**
     * Progress dialog for a running ACM or appliance update; the error and done branches of
     * showStateDialog close it through dismissUpdateProgress before showing their result.
     */
    private ProgressDialog2 updateProgressDialog = null;
    private EditNicknameDialog nicknameDialog;
    private ConfirmDialog removeDialog;
    /**
     * Shown only during the fixed delay in startRemoval; deleteDialog takes over once the server
     * request actually starts.
     */
    private ProgressDialog2 removeProgressDialog;
    private ProgressDialog deleteDialog;
    /**
     * Kept so onDestroyView can unsubscribe from the delete request; it stays null until
     * deleteApplianceRemote runs.
     */
    private Subscription deleteSubscription;
    /**
     * Pending delayed start of the delete request; MainThreadHelper.cancel in onDestroyView needs
     * this same reference to drop it.
     */
    private Runnable removeTask;

    /**
     * Set once in onCreateView from the intent; sendNicknameUpdate and deleteApplianceRemote
     * derive server appliance ids from it, and the rename rollback and finishUpdate key their
     * store writes with it.
     */
    private String jid = "";
    /**
     * Label text from before the first rename the server has not yet confirmed; onError restores
     * it, and onSuccess resets it to "" so the next rename captures afresh.
     */
    private String oldNickname = "";
    /**
     * Last name passed to saveNickname, which is also the value sent to the server.
     */
    private String nickname = "";

    /**
     * Value views filled by refreshApplianceInfo, next to the caption views whose texts onResume
     * sets.
     */
    @BindView(R.id.textviewmodelnumber) TextView textViewModelNumber;
    @BindView(R.id.textviewserialnumber) TextView textViewSerialNumber;
    @BindView(R.id.textviewsoftwareversion) TextView textViewSoftwareVersion;
    @BindView(R.id.textviewwifinumber) TextView textViewWiFiNumber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup containerView, Bundle savedInstanceState)
    {
        getActivity().setTitle(getString(R.string.product_info_capital));
        View v = inflater.inflate(R.layout.fragment_monogram_product_info, containerView, false);
        // Binding must happen before any bound view is touched, because refreshApplianceInfo below
        // writes to these views.
        unbinder = ButterKnife.bind(this, v);

        textProductName.setText(getString(R.string.monogram_oven));

        // Precondition: the host intent carries "SelectedJid"; the server calls later call replace
        // and split on this value.
        jid = getActivity().getIntent().getStringExtra("SelectedJid");

        // The listener is registered before the first refresh, so update events from this point
        // drive showStateDialog. The manager is released again in onDestroy().
        UpdateManager.getInstance().setListener(updateListener);
        refreshApplianceInfo();

        return v;
    }


    @Override
    public void onDestroyView()
    {
        // A remove still waiting to start is dropped, and one still running is dropped with its
        // wait dialog, which only its result closes.
        MainThreadHelper.cancel(removeTask);
        if(deleteSubscription != null)
        {
            deleteSubscription.unsubscribe();
            deleteSubscription = null;
            if(deleteDialog != null)
                deleteDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        if(unbinder != null)
            unbinder.unbind();
        super.onDestroy();

        // Release the update manager
        UpdateManager.getInstance().reset();
    }


    /**
     * Opens the rename dialog prefilled with the current label; nothing changes until the dialog's
     * input callback fires, which hands the text to saveNickname.
     */
    @OnClick(R.id.buttonovenproductnickname)
    public void onClickEditNickName()
    {
        final String currentNickName = textNickName.getText().toString();

        nicknameDialog = new EditNicknameDialog(getActivity(),
                R.string.popup_edit_nickname, R.string.blank, 20, 0,
                R.string.popup_button_OK,
                R.string.popup_edit_nickname_input_hint_range,
                currentNickName , false,
                new MaterialDialog.InputCallback()
                {

                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input)
                    {
                        // The label is captured only when no earlier rename is still unconfirmed.
                        // For example, renaming "Oven" to "A" and, before the server answers, "A"
                        // to "B" keeps oldNickname at "Oven", so a failure restores the name from
                        // before the first edit.
                        if(oldNickname == "") {
                            oldNickname = textNickName.getText().toString();
                        }
                        // The entered CharSequence is turned into a String before it is stored and
                        // sent.
                        saveNickname(String.valueOf(input));
                    }
                }
        );
        nicknameDialog.show();
    }

    @OnClick(R.id.buttonovensoftwareupdate)
    public void onClickSoftwareUpdate()
    {
        // The manager is reset before every check; the outcome then reaches the listener
        // registered in onCreateView rather than coming back from this call.
        UpdateManager.getInstance().reset();
        startSoftwareUpdate();
    }

    @OnClick(R.id.buttonovenremoveappliance)
    public void onClickRemoveAppliance()
    {
        // Only the positive button is handled here; it runs startRemoval, which also closes this
        // dialog through dismissRemoveDialog.
        removeDialog = new ConfirmDialog(getActivity(),
                R.string.popup_remove_oven,
                R.string.popup_remove_contents_oven,
                R.string.popup_remove_yes,
                R.string.popup_remove_no,
                new MaterialDialog.ButtonCallback()
                {
                    @Override
                    public void onPositive(MaterialDialog f)
                    {
                        startRemoval();
                    }
                }
        );
        removeDialog.show();
    }


    private void refreshApplianceInfo()
    {
        // Reads the jid from the intent again instead of using the field; both come from the same
        // "SelectedJid" extra.
        String jid = getActivity().getIntent().getStringExtra("SelectedJid");

        // A null or empty nickname is replaced by the default oven name both in the label and in
        // the store, so later reads of the store find a value.
        String nickName = ApplianceStore.getInstance().getNickname(jid);
        if(nickName == null)
        {
            textNickName.setText(getString(R.string.oven));
            ApplianceStore.getInstance().setNickname(jid, getString(R.string.oven));
        }
        else if(!nickName.equals(""))
            textNickName.setText(nickName);
        else
        {
            textNickName.setText(getString(R.string.oven));
            ApplianceStore.getInstance().setNickname(jid, getString(R.string.oven));
        }


        // Model and serial number show the undefined text for both null and empty values.
        String model = ApplianceStore.getInstance().getModelNumber(jid);
        if(model == null)
            textViewModelNumber.setText(getString(R.string.undefined));
        else if(!model.equals(""))
            textViewModelNumber.setText(model);
        else
            textViewModelNumber.setText(getString(R.string.undefined));

        String serialNumber = ApplianceStore.getInstance().getSerialNumber(jid);
        if(serialNumber == null)
            textViewSerialNumber.setText(getString(R.string.undefined));
        else if(!serialNumber.equals(""))
            textViewSerialNumber.setText(serialNumber);
        else
            textViewSerialNumber.setText(getString(R.string.undefined));

        // The value stored under key "0x0103" is formatted with "." and shown without its final
        // character; for example, if formatVersion returned "1.2.3.", the label shows "1.2.3".
        // This is the label the update done callbacks refresh.
        String appVer = StringCodec.formatVersion(ApplianceStore.getInstance().getValue(jid, "0x0103"), ".");
        if(appVer == null)
            textViewSoftwareVersion.setText(getString(R.string.undefined));
        else if(!appVer.equals(""))
        {
            String version = appVer.substring(0, appVer.length() -1);
            textViewSoftwareVersion.setText(version);
        }
        else
            textViewSoftwareVersion.setText(getString(R.string.undefined));

        // The value under key "0x0100" gets the same treatment and fills the Wi-Fi module version
        // label.
        String wifiVer = StringCodec.formatVersion(ApplianceStore.getInstance().getValue(jid, "0x0100"), ".");
        if(wifiVer == null)
            textViewWiFiNumber.setText(getString(R.string.undefined));
        else if(!wifiVer.equals(""))
        {
            String version = wifiVer.substring(0, wifiVer.length() -1);
            textViewWiFiNumber.setText(version);
        }
        else
            textViewWiFiNumber.setText(getString(R.string.undefined));
    }

    /**
     * Applies the name locally before the server confirms it, in this order: store, label, drawer
     * entry, then the request, whose failure undoes only the store and label.
     */
    private void saveNickname(String nickname)
    {
        this.nickname = nickname;

        String jid = getActivity().getIntent().getStringExtra("SelectedJid");

        // Set nickname in UI and save nickname for appliance
        ApplianceStore.getInstance().setNickname(jid, this.nickname);
        // The label changes at once; the drawer refresh that follows casts the host to
        // ApplianceMainActivity, so this fragment must be hosted by that activity.
        textNickName.setText(this.nickname);

        // Update the drawer menu entry with the new nickname
        NavigationMenu.getInstance().updateEntryName(jid, this.nickname);
        ((ApplianceMainActivity)getActivity()).refreshDrawer();


        // Send the new nickname to the server
        sendNicknameUpdate(this.nickname);
    }


    /**
     * Sends the nickname to the server for the appliance id derived from the jid. The store and
     * label are reverted on failure.
     */
    private void sendNicknameUpdate(final String newNickname)
    {
        String serverAddr = XmppManager.getInstance().getXmppServerAddressWithPrefixAt();
        // The appliance id is the jid with every occurrence of the XMPP server address and of
        // "/wildcat" removed, not just a trailing one. For example, with a server address "@srv"
        // and jid "abc@srv/wildcat", the appliance id is "abc".
        final String applianceId = jid.replace(serverAddr, "").replace("/wildcat", "");
        // The authorization is fetched first and the rename request is chained on it with flatMap,
        // so the request never runs without a token.
        ApplianceApi.getAuthorization().flatMap(new Func1<String, Observable<Void>>() {
            public Observable<Void> changeNickname(String authorization) {
                return HttpManager.getInstance().changeNickname(authorization, applianceId, newNickname);
            }

            @Override
            public Observable<Void> call(String authorization) {
                return changeNickname(authorization);
            }
        }).onErrorResumeNext(new Func1<Throwable, Observable<Void>>() {
            @Override
            public Observable<Void> call(final Throwable throwable) {
                // Only a 401 triggers a single retry with a refreshed authorization; any other
                // error, or a failure of the refresh or of the retry, reaches onError. For example
                // 401 then success ends in onNext, while 401 then 401 ends in onError with code
                // 401.
                return (HttpManager.getInstance().getStatusCode(throwable) == 401)?
                        ApplianceApi.refreshAuthorization().flatMap(new Func1<String, Observable<Void>>() {
                            @Override
                            public Observable<Void> call(String authorization) {
                                return changeNickname(authorization);
                            }

                            public Observable<Void> changeNickname(String authorization) {
                                return HttpManager.getInstance().changeNickname(authorization, applianceId, newNickname);
                            }
                        }):
                        Observable.error(throwable);
            }
        }).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<Void>()
        {
            @Override
            public void onCompleted()
            {

            }

            @Override
            public void onError(Throwable e) {
                // Every failure first rolls the label and store back to oldNickname, then routes
                // by status: 1000 opens the invalid certificate screen, 401 opens the welcome
                // screen, and any other code only reverts. oldNickname is kept, so a later failure
                // still restores the same name.
                int errorCode = HttpManager.getInstance().getStatusCode(e);
                textNickName.setText(oldNickname);
                ApplianceStore.getInstance().setNickname(jid, oldNickname);
                if(errorCode == 1000)
                {
                    Intent intent = new Intent(OvenProductInfoFragment.this.getActivity(), InvalidCertificateActivity.class);
                    startActivity(intent);
                }
                else if(errorCode == 401)
                {
                    Intent intent = new Intent(OvenProductInfoFragment.this.getActivity(), WelcomeActivity.class);
                    startActivity(intent);
                }
            }

            // Reached through onNext; clearing oldNickname marks the rename as confirmed.
            public void onSuccess(Void response)
            {
                oldNickname = "";
            }

            @Override
            public void onNext(Void aVoid) {
                onSuccess(aVoid);
            }
        });
    }


    /**
     * Turns each UpdateManager callback into a state string for showStateDialog; the two done
     * callbacks also reload the labels so new version values appear.
     */
    private UpdateListener updateListener = new UpdateListener()
    {

        @Override
        public void onAcmUpdateAvailable()
        {
            showStateDialog("start");
        }

        @Override
        public void onApplianceUpdateAvailable()
        {
            showStateDialog("startApp");
        }

        @Override
        public void onAcmUpdating()
        {
            showStateDialog("acmDoing");
        }

        @Override
        public void onApplianceUpdating()
        {
            showStateDialog("appDoing");
        }

        @Override
        public void onAcmUpdateDone()
        {
            showStateDialog("done");
            // Reloads the labels after the result dialog is built, so the new version values are
            // shown behind it.
            refreshApplianceInfo();
        }

        @Override
        public void onAcmUpdateError()
        {
            showStateDialog("acmError");
        }

        @Override
        public void onApplianceUpdateDone()
        {
            showStateDialog("done");
            refreshApplianceInfo();
        }

        @Override
        public void onImageError()
        {
            showStateDialog("imageError");
        }

        @Override
        public void onWritingError()
        {
            showStateDialog("writingError");
        }

        @Override
        public void onNoUpdate()
        {
            showStateDialog("noUpdate");
        }

        @Override
        public void onMandatoryUpdate()
        {
        }

    };


    /**
     * Asks the manager to check the appliance named by the intent; the result arrives later
     * through updateListener.
     */
    private void startSoftwareUpdate()
    {
        UpdateManager.getInstance().
                checkForUpdate(getActivity().getIntent().getStringExtra("SelectedJid"));
    }


    /**
     * Runs from the confirm dialog's positive button; the server request starts only after the
     * fixed delay below.
     */
    public void startRemoval()
    {
        // The confirm dialog is closed and dropped before the progress dialog replaces it.
        dismissRemoveDialog();
        removeProgressDialog = new ProgressDialog2(getActivity(),
                R.string.blank,
                R.string.popup_removing );
        removeProgressDialog.show();
        getActivity().getIntent().getStringExtra("SelectedJid");
        // The delete request starts 2000 ms after the removing dialog appears, which closes then.
        // A screen left before then cancels it in onDestroyView.
        MainThreadHelper.postDelayed(removeTask = new Runnable()
        {
            @Override
            public void run()
            {
                // The placeholder dialog is closed before deleteApplianceRemote opens its own
                // progress dialog, so only one wait dialog is shown at a time.
                removeProgressDialog.dismiss();
                deleteApplianceRemote();
            }
        }, 2000);
    }

    /**
     * Safe to call when no confirm dialog is open; the null check and reset make repeated calls do
     * nothing.
     */
    public void dismissRemoveDialog()
    {
        if(removeDialog != null)
        {
            removeDialog.dismiss();
            removeDialog = null;
        }
    }

    /**
     * Deletes the appliance on the server while a progress dialog is shown, then either returns to
     * the dashboard or reports the error.
     */
    private void deleteApplianceRemote()
    {
        deleteDialog = new ProgressDialog(getActivity());
        deleteDialog.setMessage(getString(R.string.popup_removing));
        deleteDialog.show();

        // The server id here is the jid up to its first underscore, for example "abc_01" gives
        // "abc"; a jid without an underscore is used whole. This is a different derivation from
        // the one the rename uses.
        final String applianceId = jid.split("_")[0];

        // Same chain as the rename: authorization first, then the delete request, with one retry
        // after a 401; the subscription is stored so onDestroyView can cancel it.
        deleteSubscription = ApplianceApi.getAuthorization().flatMap(new Func1<String, Observable<Void>>() {
            public Observable<Void> deleteAppliance(final String authorization) {
                return HttpManager.getInstance().deleteAppliance(authorization, applianceId);
            }

            @Override
            public Observable<Void> call(String authorization) {
                return deleteAppliance(authorization);
            }
        }).onErrorResumeNext(new Func1<Throwable, Observable<Void>>() {
            @Override
            public Observable<Void> call(final Throwable throwable) {
                return (HttpManager.getInstance().getStatusCode(throwable) == 401)?
                        ApplianceApi.refreshAuthorization().flatMap(new Func1<String, Observable<Void>>() {
                            @Override
                            public Observable<Void> call(String authorization) {
                                return deleteAppliance(authorization);
                            }

                            public Observable<Void> deleteAppliance(final String authorization) {

                                return HttpManager.getInstance().deleteAppliance(authorization, applianceId);
                            }
                        }):
                        Observable.error(throwable);
            }
        }).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<Void>()
        {
            @Override
            public void onCompleted()
            {
                // On success the progress dialog closes and the appliance is removed from the
                // store using the full jid from the intent, not the shortened server id.
                deleteDialog.dismiss();
                String jid_appl_id = OvenProductInfoFragment.this.getActivity().getIntent().getStringExtra("SelectedJid");
                ApplianceStore.getInstance().removeAppliance(jid_appl_id);

                // Return to the dashboard
                Intent intent = new Intent(OvenProductInfoFragment.this.getActivity(), DashboardActivity.class);
                // NEW_TASK together with CLEAR_TASK finishes the current task, so no screen of the
                // removed appliance remains on the back stack behind the dashboard.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

            }

            @Override
            public void onError(Throwable e) {
                // The progress dialog closes first on every error; 1000 and 401 open the
                // certificate and welcome screens, any other code shows a generic error message,
                // and in all cases the appliance stays in the store.
                deleteDialog.dismiss();
                int errorCode = HttpManager.getInstance().getStatusCode(e);
                if(errorCode == 1000)
                {
                    Intent intent = new Intent(OvenProductInfoFragment.this.getActivity().getApplicationContext(), InvalidCertificateActivity.class);
                    startActivity(intent);
                }
                else if(errorCode == 401)
                {
                    Intent intent = new Intent(OvenProductInfoFragment.this.getActivity().getApplicationContext(), WelcomeActivity.class);
                    startActivity(intent);
                }
                else
                {
                    new MessageDialog(OvenProductInfoFragment.this.getContext(),
                            OvenProductInfoFragment.this.getString(R.string.popup_modelNumberOops),
                            OvenProductInfoFragment.this.getString(R.string.popup_error_somethingwentwrong),
                            OvenProductInfoFragment.this.getString(R.string.popup_button_OK),
                            null).show();
                }
            }

            // Left empty because all success handling happens in onCompleted.
            public void onSuccess(Void response)  {
            }

            @Override
            public void onNext(Void aVoid) {
                onSuccess(aVoid);
            }
        });
    }

    /**
     * Maps a state string, compared ignoring case, to a dialog. The null checks mean repeated
     * events show one dialog of each kind: "start" and "startApp" share availableDialog, and the
     * error and done states share resultDialog, so whichever comes first stays until it is
     * dismissed.
     */
    public void showStateDialog(String state)
    {
        try
        {
            if(state.equalsIgnoreCase("start"))
            {
                if(availableDialog == null)
                {
                    availableDialog = new ConfirmDialog(
                                    getActivity(),
                                    R.string.popup_available,
                                    R.string.popup_available_contents,
                                    R.string.popup_button_apply,
                                    R.string.popup_button_later,
                                    new MaterialDialog.ButtonCallback()
                                    {
                                        @Override
                                        public void onPositive(MaterialDialog f)
                                        {
                                            // Apply closes every tracked dialog, setting
                                            // availableDialog to null again, before the ACM update
                                            // starts, so a later "start" can show the dialog anew.
                                            dismissAllDialogs();
                                            UpdateManager.getInstance().startAcmUpdate();
                                        }

                                        @Override
                                        public void onNegative(MaterialDialog f)
                                        {
                                            dismissAllDialogs();
                                            // Later closes the dialogs and hands the deferral to
                                            // the manager.
                                            UpdateManager.getInstance().postponeUpdate();
                                        }
                                    });
                    availableDialog.show();
                }

            }
            else if(state.equalsIgnoreCase("mandatory"))
            {
                if(mandatoryDialog == null)
                {
                    // Built with a null callback, so this branch sets no action of its own on the
                    // button.
                    mandatoryDialog = new MessageDialog(
                            getActivity(),
                            R.string.popup_available,
                            R.string.popup_available_contents,
                            R.string.popup_button_apply,
                            null
                    );
                    mandatoryDialog.show();
                }
            }
            else if(state.equalsIgnoreCase("startApp"))
            {
                if(availableDialog == null)
                {
                    availableDialog = new ConfirmDialog(
                            getActivity(),
                            R.string.popup_available,
                            R.string.popup_available_appliance_contents,
                            R.string.popup_button_apply,
                            R.string.popup_button_later,
                            new MaterialDialog.ButtonCallback()
                            {
                                @Override
                                public void onPositive(MaterialDialog f)
                                {
                                    dismissAllDialogs();
                                    // Apply starts the appliance update rather than the ACM
                                    // update; this is the only difference from the "start" branch
                                    // besides the message text.
                                    UpdateManager.getInstance().startApplianceUpdate();
                                }

                                @Override
                                public void onNegative(MaterialDialog f)
                                {
                                    dismissAllDialogs();
                                    UpdateManager.getInstance().postponeUpdate();
                                }
                            });
                    availableDialog.show();
                }
            }
            else if(state.equalsIgnoreCase("acmError"))
            {
                if(resultDialog == null)
                {
                    // The progress dialog closes before the result appears. OK here calls
                    // finishUpdate(true, false, false), which resets the manager, clears only the
                    // ACM update status and does not call postponeUpdate.
                    dismissUpdateProgress();
                    resultDialog = new MessageDialog(
                            getActivity(),
                            R.string.popup_fail,
                            R.string.popup_acm_error_contents,
                            R.string.popup_button_OK,
                            new MaterialDialog.ButtonCallback()
                            {
                                @Override
                                public void onPositive(MaterialDialog f)
                                {
                                    finishUpdate(true, false, false);
                                }
                            });
                    resultDialog.show();
                }
            }
            else if(state.equalsIgnoreCase("imageError"))
            {
                if(resultDialog == null)
                {
                    // Closes the running progress dialog before showing the failure, as every
                    // result branch does.
                    dismissUpdateProgress();
                    resultDialog = new MessageDialog(
                            getActivity(),
                            R.string.popup_fail,
                            R.string.popup_fail_contents,
                            R.string.popup_button_OK,
                            new MaterialDialog.ButtonCallback()
                            {
                                @Override
                                public void onPositive(MaterialDialog f)
                                {
                                    // An image error clears the stored ACM version and then
                                    // advances the manager with postponeUpdate.
                                    finishUpdate(false, true, true);
                                }
                            });
                    resultDialog.show();
                }
            }
            else if(state.equalsIgnoreCase("writingError"))
            {
                if(resultDialog == null)
                {
                    dismissUpdateProgress();
                    resultDialog = new MessageDialog(
                            getActivity(),
                            R.string.popup_fail,
                            R.string.popup_oven_writing_fail_contents,
                            R.string.popup_button_OK,
                            new MaterialDialog.ButtonCallback()
                            {
                                @Override
                                public void onPositive(MaterialDialog f)
                                {
                                    // Same result as the image error: finishUpdate(false, true,
                                    // true) clears the app update status through
                                    // setAppUpdateStatus and then calls postponeUpdate.
                                    finishUpdate(false, true, true);
                                }
                            });
                    resultDialog.show();
                }
            }
            else if(state.equalsIgnoreCase("acmDoing"))
            {
                // Each progress event builds a new dialog and keeps the latest in
                // updateProgressDialog, which the result branches close through
                // dismissUpdateProgress.
                updateProgressDialog = new ProgressDialog2(
                        getActivity(),
                        getActivity().getString(R.string.popup_updating),
                        getActivity().getString(R.string.popup_acm_updating_contents));
                updateProgressDialog.show();
            }
            else if(state.equalsIgnoreCase("appDoing"))
            {
                updateProgressDialog = new ProgressDialog2(
                        getActivity(),
                        getActivity().getString(R.string.popup_updating),
                        getActivity().getString(R.string.popup_app_updating_contents));
                updateProgressDialog.show();
            }
            else if(state.equalsIgnoreCase("noUpdate"))
            {
                if(noUpdateDialog == null)
                {
                    noUpdateDialog = new MessageDialog(getActivity(),
                            R.string.popup_noupdate,
                            R.string.popup_noupdate_contents,
                            R.string.popup_button_OK,
                            new MaterialDialog.ButtonCallback()
                            {
                                @Override
                                public void onPositive(MaterialDialog f)
                                {
                                    // The dialog closes itself and clears its reference, so the
                                    // next "noUpdate" event can show it again.
                                    noUpdateDialog.dismiss();
                                    noUpdateDialog = null;
                                }
                            });
                    noUpdateDialog.show();
                }
            }
            else
            {
                // Reached by "done" and by any string none of the branches above matches.
                if(resultDialog == null)
                {
                    dismissUpdateProgress();
                    resultDialog = new MessageDialog(getActivity(),
                            R.string.popup_done,
                            R.string.popup_done_contents,
                            R.string.popup_button_OK,
                            new MaterialDialog.ButtonCallback()
                            {
                                @Override
                                public void onPositive(MaterialDialog f)
                                {
                                    // A completed update clears both stored versions and does not
                                    // call postponeUpdate.
                                    finishUpdate(true, true, false);
                                }
                            });
                    resultDialog.show();
                }
            }
        }
        catch(Exception e) {}
    }


    /**
     * The manager is released first, then the chosen stored versions are reset to empty strings.
     * postponeUpdate runs only when performUpdateAgain is true, and the result dialog is closed last.
     */
    private void finishUpdate(boolean writeAppVersion, boolean writeACMVersion, boolean performUpdateAgain)
    {
        //release update manager
        UpdateManager.getInstance().reset();

        // writeAppVersion controls setAcmUpdateStatus and writeACMVersion controls
        // setAppUpdateStatus, so the acmError button with (true, false, false) touches only the
        // ACM status.
        if(writeAppVersion)
            ApplianceStore.getInstance().setAcmUpdateStatus(jid, "");

        if(writeACMVersion)
            ApplianceStore.getInstance().setAppUpdateStatus(jid, "");

        // postponeUpdate is called on the manager after the reset above, so this order must be
        // kept if the steps are changed.
        if(performUpdateAgain)
            UpdateManager.getInstance().postponeUpdate();

        // Clearing resultDialog here lets the next error or done event show a new result dialog.
        dismissResultDialog();
    }

    @Override
    public void onResume()
    {
        // Caption texts are reapplied on every resume, before super.onResume; the nickname caption
        // uses the default oven string, while the stored nickname goes into textNickName.
        textovenproductnickname.setText(getString(R.string.oven));
        buttonovensoftwareupdate.setText(R.string.software_update);
        buttonovenremoveappliance.setText(R.string.remove_appliance);
        textovenwifimodulesoftwareversion.setText(R.string.fragment_dishwasher_product_info_module_version);
        textovensoftwareversion.setText(R.string.software_version);
        textovenserialnuber.setText(R.string.fragment_dishwasher_product_info_serial_number);
        textovenmodelnumber.setText(R.string.fragment_dishwasher_product_info_modelnumber);

        super.onResume();
    }


    /**
     * Closes the four state dialogs and nulls them so showStateDialog can build them again;
     * updateProgressDialog is left to dismissUpdateProgress.
     */
    public void dismissAllDialogs()
    {
        if(availableDialog != null)
        {
            availableDialog.dismiss();
            availableDialog = null;
        }
        if(mandatoryDialog != null)
        {
            mandatoryDialog.dismiss();
            mandatoryDialog = null;
        }
        if(resultDialog != null)
        {
            resultDialog.dismiss();
            resultDialog = null;
        }
        if(noUpdateDialog != null)
        {
            noUpdateDialog.dismiss();
            noUpdateDialog = null;
        }
    }

    /**
     * Safe to call when nothing is showing; every result branch of showStateDialog calls it first.
     */
    public void dismissUpdateProgress()
    {
        if(updateProgressDialog != null)
        {
            updateProgressDialog.dismiss();
            updateProgressDialog = null;
        }
    }

    /**
     * Called from finishUpdate after the manager and stored statuses are reset; clearing the field
     * lets a later result dialog appear.
     */
    public void dismissResultDialog()
    {
        if(resultDialog != null)
        {
            resultDialog.dismiss();
            resultDialog = null;
        }
    }
}
