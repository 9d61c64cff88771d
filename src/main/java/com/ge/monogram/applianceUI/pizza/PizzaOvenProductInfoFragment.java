/*
 * Shows a pizza oven's product details and lets the user rename it, run a software update or
 * remove it from the account. onCreateView binds the views, reads the selected appliance id from
 * the activity intent, registers updateListener with UpdateManager and fills the labels from
 * ApplianceStore through refreshDeviceInfo. A rename is shown and stored locally at once, then
 * sent to the server, and is rolled back to originalNickname if the request fails. Update progress
 * arrives through updateListener, which turns each callback into a string key that
 * showUpdateDialog maps to a dialog; those dialogs call back into UpdateManager and finishUpdate.
 * Removal waits two seconds behind a progress dialog, deletes the appliance on the server and then
 * opens the dashboard with a cleared task stack.
 */
package com.ge.monogram.applianceUI.pizza;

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
import rx.android.schedulers.AndroidSchedulers;
import rx.Observer;
import rx.Subscription;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PizzaOvenProductInfoFragment extends TrackedFragment {

    /**
     * ButterKnife assigns these bound views in onCreateView and clears them when onDestroy calls
     * unbinder.unbind(), so they can only be used between those two calls.
     */
    @BindView(R.id.buttonovensoftwareupdate) Button buttonovensoftwareupdate;
    @BindView(R.id.buttonovenremoveappliance) Button buttonovenremoveappliance;
    @BindView(R.id.textovenproductnickname) TextView textovenproductnickname;
    @BindView(R.id.textovensoftwareversion) TextView textovensoftwareversion;
    @BindView(R.id.textovenserialnuber) TextView textovenserialnuber;
    @BindView(R.id.textovenmodelnumber) TextView textovenmodelnumber;
    @BindView(R.id.textovenwifimodulesoftwareversion) TextView textovenwifimodulesoftwareversion;
    /**
     * The text* fields from here down hold the appliance's values; the textoven* fields above and
     * the two buttons get their label text in onResume.
     */
    @BindView(R.id.textProductName) TextView textProductName;
    @BindView(R.id.textNickName) TextView textNickName;
    @BindView(R.id.textViewModelNumber) TextView textViewModelNumber;
    @BindView(R.id.textViewSoftwareVersion) TextView textViewSoftwareVersion;
    @BindView(R.id.textViewWiFiNumber) TextView textViewWiFiNumber;
    @BindView(R.id.textViewSerialNumber) TextView textViewSerialNumber;
    /**
     * Returned by ButterKnife.bind; it stays null until onCreateView runs, which is why onDestroy
     * checks it before unbinding.
     */
    private Unbinder unbinder = null;
    /**
     * The remove confirmation; dismissRemoveDialog closes it and sets it back to null.
     */
    private ConfirmDialog removeDialog;

    /**
     * A non-null update dialog field means that dialog has been shown, and showUpdateDialog then
     * skips building another of the same kind; the dismiss methods set the fields back to null.
     * applyDialog is shared by both the "start" and the "startApp" offers.
     */
    private Dialog applyDialog = null;
    private MessageDialog resultDialog = null;
    private MessageDialog mandatoryDialog = null;
    private MessageDialog noUpdateDialog = null;
    private ProgressDialog2 progressDialog = null;

    private EditNicknameDialog nicknameDialog = null;
    /**
     * Removal state: removingDialog covers the two-second wait, removeTask is the delayed Runnable
     * that onDestroyView cancels, and deleteDialog and deleteSubscription belong to the server
     * request, which onDestroyView unsubscribes.
     */
    private ProgressDialog2 removingDialog = null;
    private ProgressDialog deleteDialog = null;
    private Subscription deleteSubscription = null;
    private Runnable removeTask = null;
//--------------------------------------------------------------------------------------------------
    private String applianceJid = "";
    /**
     * Holds the name shown before the first unsaved edit. It is set to the accepted name once the
     * server accepts a change, and is written back if the server rejects one.
     */
    private String originalNickname = "";
    /**
     * The name last passed to saveNickname; it is set before the request is sent and is not read
     * anywhere else in this class.
     */
    private String pendingNickname = "";
//--------------------------------------------------------------------------------------------------
    private UpdateListener updateListener = new UpdateListener() {
        // Each UpdateManager callback becomes one showUpdateDialog key. Both done callbacks also
        // call refreshDeviceInfo so the version labels show the values after the update, and
        // onUpdateStateChanged does nothing.
        @Override
        public void onAcmUpdateAvailable() { showUpdateDialog("start"); }
        @Override
        public void onApplianceUpdateAvailable() { showUpdateDialog("startApp"); }
        @Override
        public void onAcmUpdating() { showUpdateDialog("acmDoing"); }
        @Override
        public void onApplianceUpdating() { showUpdateDialog("appDoing"); }
        @Override
        public void onAcmUpdateDone() { showUpdateDialog("done"); refreshDeviceInfo();}
        @Override
        public void onAcmUpdateError() { showUpdateDialog("acmError"); }
        @Override
        public void onApplianceUpdateDone() { showUpdateDialog("done"); refreshDeviceInfo(); }
        @Override
        public void onImageError() { showUpdateDialog("imageError"); }
        @Override
        public void onWritingError() { showUpdateDialog("writingError"); }
        @Override
        public void onNoUpdate() { showUpdateDialog("noUpdate"); }
        @Override
        public void onUpdateStateChanged() {}
    };
//--------------------------------------------------------------------------------------------------
    // Life Cycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("PRODUCT INFO");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.fragment_monogram_product_info, container, false);

        // Binding has to come before any use of the bound views, such as the product name below
        // and everything refreshDeviceInfo sets.
        unbinder = ButterKnife.bind(this, view);

        textProductName.setText("MONOGRAM PIZZA OVEN");

        // applianceJid is read once here and is used later for the server requests, the nickname
        // rollback and the update status fields.
        applianceJid = getActivity().getIntent().getStringExtra("SelectedJid");

        // The listener is registered on the shared UpdateManager singleton, which onDestroy()
        // resets when this fragment goes away.
        UpdateManager.getInstance().setListener(updateListener);
        refreshDeviceInfo(); // Fills in the appliance details.

        return view;
    }

//--------------------------------------------------------------------------------------------------
    // Methods.
    // Click Listeners:
    @OnClick(R.id.btn_edit_nickname)
    public void onClickEditNickName() {
        // Get current oven name
        String gciNickname = textNickName.getText().toString();

        // Setting up Nickname dialog
        nicknameDialog = new EditNicknameDialog(getActivity(), R.string.popup_edit_nickname, R.string.blank, 20, 0, R.string.popup_button_OK, R.string.popup_edit_nickname_input_hint_range, gciNickname, false, new MaterialDialog.InputCallback() {
            @Override
            public void onInput(MaterialDialog materialDialog, CharSequence input) {
                // Captured only while empty; afterwards it holds the last name the server accepted.
                // Several edits made before a server reply therefore all roll back to that name.
                if (originalNickname == "") {  // Keep the nickname to restore if the server update fails
                    originalNickname = textNickName.getText().toString();
                }

                // Method that saves the New Nick Name:
                saveNickname(String.valueOf(input));
            }
        });

        // The dialog opens prefilled with the label's current text, held in gciNickname; the
        // entered text reaches saveNickname through onInput above.
        nicknameDialog.show();
    }


    /**
     * Resets the shared UpdateManager before the check, then startSoftwareUpdate asks it to check
     * the selected appliance; every result comes back through updateListener.
     */
    @OnClick(R.id.btn_software_update)
    public void onClickSoftwareUpdate() {
        UpdateManager.getInstance().reset();
        startSoftwareUpdate();
    }

    /**
     * Removal only starts from the positive button of this confirmation; the dialog is kept in
     * removeDialog so that removeAppliance can close it.
     */
    @OnClick(R.id.btn_remove_appliance)
    public void onClickRemoveAppliance() {

        // Removing the oven.
        removeDialog = new ConfirmDialog(getActivity(), R.string.popup_remove_oven, R.string.popup_remove_contents_oven, R.string.popup_remove_yes, R.string.popup_remove_no, new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                removeAppliance();
            }
        });
        removeDialog.show();
    }

    //----------------------------------------------------------------------------------------------
    // More Methods:
    private void refreshDeviceInfo() {

        // Reads the id from the intent again instead of using applianceJid; both come from the
        // same "SelectedJid" extra.
        String jid = getActivity().getIntent().getStringExtra("SelectedJid");

        //--------------------------------------------------------------------
        // 1. Nick Name.
        String nickname = ApplianceStore.getInstance().getNickname(jid);

        // A missing or empty nickname is replaced by the default oven name both on screen and in
        // ApplianceStore, so later reads return the default; a stored "" becomes
        // R.string.pizza_oven in both places.
        if(nickname == null) {
            textNickName.setText(getString(R.string.pizza_oven));
            ApplianceStore.getInstance().setNickname(jid, getString(R.string.pizza_oven));
        }
        else if(!nickname.equals("")) {
            textNickName.setText(nickname);
        }
        else {
            textNickName.setText(getString(R.string.pizza_oven));
            ApplianceStore.getInstance().setNickname(jid, getString(R.string.pizza_oven));
        }

        //--------------------------------------------------------------------
        // 2. Model Number.
        String modelNo = ApplianceStore.getInstance().getModelNumber(jid);

        // Model and serial number show the literal text "undefined" when the store returns null or
        // an empty string, and neither value is written back.
        if(modelNo == null) {
            textViewModelNumber.setText("undefined");
        } else if(!modelNo.equals("")) {
            textViewModelNumber.setText(modelNo);
        } else {
            textViewModelNumber.setText("undefined");
        }

        //--------------------------------------------------------------------
        // 3. Serial Number.
        String serialNo = ApplianceStore.getInstance().getSerialNumber(jid);

        if(serialNo == null) {
            textViewSerialNumber.setText("undefined");
        } else if(!serialNo.equals("")) {
            textViewSerialNumber.setText(serialNo);
        } else {
            textViewSerialNumber.setText("undefined");
        }

        //--------------------------------------------------------------------
        // 4. Software Version
        String hexa = ApplianceStore.getInstance().getValue(jid, "0x0103");
        // The value stored under key "0x0103" is turned into a dotted version string by
        // StringCodec.formatVersion; a null or empty result shows "undefined".
        String swVersion = StringCodec.formatVersion(hexa, ".");

        if(swVersion == null) {
            textViewSoftwareVersion.setText("undefined");
        } else if (!swVersion.equals("")) {
            // Drop the trailing separator
            String mTemp = swVersion.substring(0,swVersion.length()-1);
            // The substring expects formatVersion to end its result with the separator: a result
            // of "1.2.3." is shown as "1.2.3".
            textViewSoftwareVersion.setText(mTemp);
        } else {
            textViewSoftwareVersion.setText("undefined");
        }

        //--------------------------------------------------------------------
        // 5. WiFi Version
        hexa = ApplianceStore.getInstance().getValue(jid, "0x0100");
        // The WiFi module version goes through the same formatting and trimming, with hexa reused
        // to hold the formatted result.
        hexa = StringCodec.formatVersion(hexa, ".");

        if(hexa == null) {
            textViewWiFiNumber.setText("undefined");
        } else if (!hexa.equals("")) {
            String mTemp = hexa.substring(0,hexa.length()-1);
            textViewWiFiNumber.setText(mTemp);
        } else {
            textViewWiFiNumber.setText("undefined");
        }
    }

    // New Name of the Oven.
    private void saveNickname(String nickname) {

        // The new name is applied locally before the server answers: store, label, navigation
        // entry and drawer all change now, and sendNicknameUpdate's onError puts originalNickname
        // back into each of them. The host activity must be an ApplianceMainActivity because of
        // the cast used to refresh the drawer.
        pendingNickname = nickname;
        String jid = getActivity().getIntent().getStringExtra("SelectedJid");
        // store the new nickname locally and show it
        ApplianceStore.getInstance().setNickname(jid, pendingNickname);
        textNickName.setText(pendingNickname);
        // this line is used to update the navigation bar
        NavigationMenu.getInstance().updateEntryName(jid, pendingNickname);
        ((ApplianceMainActivity) getActivity()).refreshDrawer();
        // Sends the new nickname to the server
        sendNicknameUpdate(pendingNickname);
    }

    // Sends the new nickname to the server, retrying once with a refreshed token on 401
    private void sendNicknameUpdate(final String nickname) {
        String topicId = XmppManager.getInstance().getXmppServerAddressWithPrefixAt();
        // deviceId is the jid with the server prefix and the "/wildcat" suffix removed; if topicId
        // were "@srv", then "abc@srv/wildcat" would give "abc".
        final String deviceId = applianceJid.replace(topicId, "").replace("/wildcat", "");

        // The chain gets a token and sends the rename; on a 401 it refreshes the token and sends
        // it once more, while any other error, or a failure of the retry, goes straight to
        // onError. Network work runs on the io scheduler and the observer runs on the main thread,
        // where it can touch views.
        ApplianceApi.getAuthorization()
                .flatMap(new Func1<String, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(String accessToken) {
                        return HttpManager.getInstance().changeNickname(accessToken, deviceId, nickname);
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(Throwable throwable) {
                        // Only status 401 triggers the retry; the original throwable is passed on
                        // unchanged for every other code.
                        boolean isAuthenticationFailed = HttpManager.getInstance().getStatusCode(throwable) == 401;

                        return isAuthenticationFailed
                                ? ApplianceApi.refreshAuthorization().flatMap(new Func1<String, Observable<Void>>() {
                            @Override
                            public Observable<Void> call(String accessToken) {
                                return HttpManager.getInstance().changeNickname(accessToken, deviceId, nickname);
                            }
                        })
                                : Observable.<Void>error(throwable);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Void>() {
                    @Override
                    public void onNext(Void notificationList) {
                        // The accepted name becomes the rollback value for later edits.
                        originalNickname = nickname;
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {

                        // Whatever the code, the previous name is restored first. After that, code
                        // 1000 opens InvalidCertificateActivity, 401 (still failing after the
                        // retry) opens WelcomeActivity, and any other code only rolls back without
                        // showing a message.
                        int code = HttpManager.getInstance().getStatusCode(throwable);

                        // restore the previous nickname
                        textNickName.setText(originalNickname);
                        ApplianceStore.getInstance().setNickname(applianceJid, originalNickname);
                        NavigationMenu.getInstance().updateEntryName(applianceJid, originalNickname);
                        ((ApplianceMainActivity) getActivity()).refreshDrawer();

                        if (code == 1000) {
                            Intent intent = new Intent(PizzaOvenProductInfoFragment.this.getActivity(), InvalidCertificateActivity.class);
                            PizzaOvenProductInfoFragment.this.startActivity(intent);
                        } else if (code == 401) {
                            Intent intent = new Intent(PizzaOvenProductInfoFragment.this.getActivity(), WelcomeActivity.class);
                            PizzaOvenProductInfoFragment.this.startActivity(intent);
                        }
                    }
                });
    }
//--------------------------------------------------------------------------------------------------
    //  Software Update
    private void startSoftwareUpdate() {
        // checkForUpdate takes the appliance id from the intent; UpdateManager reports back
        // through the listener set in onCreateView.
        UpdateManager.getInstance().checkForUpdate(getActivity().getIntent().getStringExtra("SelectedJid"));
    }
//--------------------------------------------------------------------------------------------------
//     REMOVE APPLIANCE:
public void removeAppliance(){

    // The confirmation is closed first, then the removing dialog is shown for the two-second wait.
    dismissRemoveDialog();

    // Setting up Dialog
    removingDialog  = new ProgressDialog2(getActivity(), R.string.blank, R.string.popup_removing);
    removingDialog .show();

    String jid = getActivity().getIntent().getStringExtra("SelectedJid");
    // remove the appliance after a 2 second delay, unless onDestroyView cancels it first.
    // deleteApplianceRemote then runs on the UI thread, where it shows its ProgressDialog.
    MainThreadHelper.postDelayed(removeTask = new Runnable() {
        @Override
        public void run() {
            // The order matters: the wait dialog is closed before deleteApplianceRemote shows its
            // own progress dialog, so the two never stack.
            removingDialog.dismiss();
            deleteApplianceRemote();
        }
    }, 2000);
}

    /**
     * Uses the same token, send and retry-on-401 chain as sendNicknameUpdate, but to delete the
     * appliance; the Subscription is kept in deleteSubscription so that onDestroyView can
     * unsubscribe it.
     */
    private void deleteApplianceRemote() {
        deleteDialog = new ProgressDialog(getActivity());
        deleteDialog.setMessage(getString(R.string.popup_removing));
        deleteDialog.show();
        // removing

        final String applianceId = applianceJid.split("_")[0];
        // applianceId is the part of the jid before the first underscore, so "abc_1@srv" gives
        // "abc"; a jid with no underscore is used whole.
        deleteSubscription = ApplianceApi.getAuthorization()
                .flatMap(new Func1<String, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(String accessToken) {
                        return HttpManager.getInstance().deleteAppliance(accessToken, applianceId);
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(Throwable throwable) {
                        boolean isAuthenticationFailed = HttpManager.getInstance().getStatusCode(throwable) == 401;
                        return isAuthenticationFailed
                                ? ApplianceApi.refreshAuthorization().flatMap(new Func1<String, Observable<Void>>() {
                            @Override
                            public Observable<Void> call(String accessToken) {
                                return HttpManager.getInstance().deleteAppliance(accessToken, applianceId);
                            }
                        })
                                : Observable.<Void>error(throwable);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Void>() {
                    @Override
                    public void onNext(Void response) {

                    }

                    @Override
                    public void onCompleted() {
                        // On success the appliance is dropped from ApplianceStore and the
                        // dashboard starts with NEW_TASK | CLEAR_TASK, which finishes every
                        // activity in the current task so Back cannot return to the removed
                        // appliance.
                        deleteDialog.dismiss();

                        String jid = PizzaOvenProductInfoFragment.this.getActivity().getIntent().getStringExtra("SelectedJid");
                        ApplianceStore.getInstance().removeAppliance(jid);

                        Intent intent = new Intent(PizzaOvenProductInfoFragment.this.getActivity(), DashboardActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        PizzaOvenProductInfoFragment.this.startActivity(intent);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // The progress dialog closes on every error. Codes 1000 and 401 open the
                        // same screens as in the rename flow, here built from the application
                        // context, and any other code shows a generic error dialog.
                        deleteDialog.dismiss();
                        int code = HttpManager.getInstance().getStatusCode(throwable);
                        if (code == 1000) {
                            Intent intent = new Intent(PizzaOvenProductInfoFragment.this.getActivity().getApplicationContext(), InvalidCertificateActivity.class);
                            PizzaOvenProductInfoFragment.this.startActivity(intent);
                        } else if (code == 401) {
                            Intent intent = new Intent(PizzaOvenProductInfoFragment.this.getActivity().getApplicationContext(), WelcomeActivity.class);
                            PizzaOvenProductInfoFragment.this.startActivity(intent);
                        } else {
                            MessageDialog dialog = new MessageDialog(PizzaOvenProductInfoFragment.this.getContext(),
                                    PizzaOvenProductInfoFragment.this.getString(R.string.popup_modelNumberOops),
                                    PizzaOvenProductInfoFragment.this.getString(R.string.popup_error_somethingwentwrong),
                                    PizzaOvenProductInfoFragment.this.getString(R.string.popup_button_OK), null);
                            dialog.show();
                        }
                    }
                });
}

//--------------------------------------------------------------------------------------------------

    public void dismissRemoveDialog() {
        // Safe to call when no confirmation was ever shown; clearing the field lets a later click
        // build a fresh dialog.
        if (removeDialog != null) {
            removeDialog.dismiss();
            removeDialog = null;
        }
    }

    // Update dialogs
    public void showUpdateDialog(String dialog) {
        // Keys are compared ignoring case, and any key not listed, "done" included, shows the
        // success dialog. Any exception thrown while building or showing a dialog is caught and
        // dropped, so no exception leaves this method.
        try {
            if (dialog.equalsIgnoreCase("start")) {
                // Both offer keys share applyDialog, so while one offer is open, a second offer of
                // either kind is skipped.
                if (applyDialog == null) {
                    applyDialog = new ConfirmDialog(getActivity(), R.string.popup_available, R.string.popup_available_contents,
                            R.string.popup_button_apply, R.string.popup_button_later, new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            dismissUpdateDialogs();
                            // Apply closes the offer and starts the ACM update; Later closes it
                            // and postpones the update instead.
                            UpdateManager.getInstance().startAcmUpdate();
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            dismissUpdateDialogs();
                            UpdateManager.getInstance().postponeUpdate();
                        }
                    });
                    applyDialog.show();
                }
            } else if (dialog.equalsIgnoreCase("mandatory")) {
                if (mandatoryDialog == null) {
                    mandatoryDialog = new MessageDialog(getActivity(), R.string.popup_available, R.string.popup_available_contents,
                            R.string.popup_button_apply, null);
                    mandatoryDialog.show();
                }
            } else if (dialog.equalsIgnoreCase("startApp")) {
                if (applyDialog == null) {
                    applyDialog = new ConfirmDialog(getActivity(), R.string.popup_available, R.string.popup_available_appliance_contents,
                            R.string.popup_button_apply, R.string.popup_button_later, new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            dismissUpdateDialogs();
                            UpdateManager.getInstance().startApplianceUpdate();
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            dismissUpdateDialogs();
                            UpdateManager.getInstance().postponeUpdate();
                        }
                    });
                    applyDialog.show();
                }
            } else if (dialog.equalsIgnoreCase("acmError")) {
                if (resultDialog == null) {
                    // The error and done results first close the running progress dialog, so the
                    // result dialog takes its place on screen.
                    dismissProgressDialog();
                    resultDialog = new MessageDialog(getActivity(), R.string.popup_fail, R.string.popup_acm_error_contents,
                            R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // acmError clears only the stored ACM update status:
                            // finishUpdate(true, false, false).
                            finishUpdate(true, false, false);
                        }
                    });
                    resultDialog.show();
                }
            } else if (dialog.equalsIgnoreCase("imageError")) {
                if (resultDialog == null) {
                    dismissProgressDialog();
                    resultDialog = new MessageDialog(getActivity(), R.string.popup_fail, R.string.popup_fail_contents,
                            R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // Image and writing errors clear the appliance update status and
                            // postpone the update: finishUpdate(false, true, true).
                            finishUpdate(false, true, true);
                        }
                    });
                    resultDialog.show();
                }
            } else if (dialog.equalsIgnoreCase("writingError")) {
                if (resultDialog == null) {
                    dismissProgressDialog();
                    resultDialog = new MessageDialog(getActivity(), R.string.popup_fail, R.string.popup_oven_writing_fail_contents,
                            R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            finishUpdate(false, true, true);
                        }
                    });
                    resultDialog.show();
                }
            } else if (dialog.equalsIgnoreCase("acmDoing")) {
                // The progress keys have no null check, so each call builds and shows a new dialog
                // and progressDialog keeps only the latest one, which dismissProgressDialog
                // closes.
                progressDialog = new ProgressDialog2(getActivity(), getActivity().getString(R.string.popup_updating), getActivity().getString(R.string.popup_acm_updating_contents));
                progressDialog.show();
            } else if (dialog.equalsIgnoreCase("appDoing")) {
                progressDialog = new ProgressDialog2(getActivity(), getActivity().getString(R.string.popup_updating), getActivity().getString(R.string.popup_app_updating_contents));
                progressDialog.show();
            } else if (dialog.equalsIgnoreCase("noUpdate")) {
                if (noUpdateDialog == null) {
                    noUpdateDialog = new MessageDialog(getActivity(), R.string.popup_noupdate, R.string.popup_noupdate_contents,
                            R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // The no-update dialog closes itself and clears its field, so a later
                            // "noUpdate" key can show it again.
                            noUpdateDialog.dismiss();
                            noUpdateDialog = null;
                        }
                    });
                    noUpdateDialog.show();
                }
            } else { // "done"
                if (resultDialog == null) {
                    dismissProgressDialog();
                    resultDialog = new MessageDialog(getActivity(), R.string.popup_done, R.string.popup_done_contents,
                            R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // Success clears both stored update statuses without postponing:
                            // finishUpdate(true, true, false).
                            finishUpdate(true, true, false);
                        }
                    });
                    resultDialog.show();
                }
            }
        } catch (Exception mException) {
        }
    }

    /**
     * Resets UpdateManager, then each flag picks one follow-up step: removealConfirm clears the
     * ACM update status, acmUpdateConfirm clears the appliance update status, and upgradeConfirm
     * postpones the update. The result dialog is closed last, which lets a later result build a
     * new one.
     */
    private void finishUpdate(boolean removealConfirm, boolean acmUpdateConfirm, boolean upgradeConfirm) {
        UpdateManager.getInstance().reset();
        if (removealConfirm) {
            ApplianceStore.getInstance().setAcmUpdateStatus(applianceJid, "");
        }
        if (acmUpdateConfirm) {
            ApplianceStore.getInstance().setAppUpdateStatus(applianceJid, "");
        }
        if (upgradeConfirm) {
            UpdateManager.getInstance().postponeUpdate();
        }
        dismissResultDialog();
    }

    @Override
    public void onResume() {

        // The static labels are set again on every resume, before super.onResume.
        textovenproductnickname.setText(getString(R.string.pizza_oven));
        buttonovensoftwareupdate.setText(R.string.software_update);
        buttonovenremoveappliance.setText(R.string.remove_appliance);
        textovenwifimodulesoftwareversion.setText(R.string.fragment_dishwasher_product_info_module_version);
        textovensoftwareversion.setText(R.string.software_version);
        textovenserialnuber.setText(R.string.fragment_dishwasher_product_info_serial_number);
        textovenmodelnumber.setText(R.string.fragment_dishwasher_product_info_modelnumber);

        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // A remove still waiting to start is dropped, and one still running is dropped with its
        // wait dialog, which only its result closes.
        MainThreadHelper.cancel(removeTask);
        if (deleteSubscription != null) {
            deleteSubscription.unsubscribe();
            deleteSubscription = null;
            if (deleteDialog != null) {
                deleteDialog.dismiss();
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // unbinder is null if onCreateView never ran. Unbinding clears the bound views, and the
        // shared UpdateManager is reset last, after super.onDestroy.
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
        UpdateManager.getInstance().reset();
    }

    /**
     * Closes every update dialog except the progress one and clears each field, so
     * showUpdateDialog can build any of those kinds again.
     */
    public void dismissUpdateDialogs() {
        if (applyDialog != null) {
            applyDialog.dismiss();
            applyDialog = null;
        }

        if (mandatoryDialog != null) {
            mandatoryDialog.dismiss();
            mandatoryDialog = null;
        }

        if (resultDialog != null) {
            resultDialog.dismiss();
            resultDialog = null;
        }

        if (noUpdateDialog != null) {
            noUpdateDialog.dismiss();
            noUpdateDialog = null;
        }
    }

    /**
     * Closes the latest progress dialog and clears the field; it does nothing when none is
     * showing.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Called from finishUpdate; clearing resultDialog lets the next error or done key show a new
     * result.
     */
    public void dismissResultDialog() {
        if (resultDialog != null) {
            resultDialog.dismiss();
            resultDialog = null;
        }
    }

}
