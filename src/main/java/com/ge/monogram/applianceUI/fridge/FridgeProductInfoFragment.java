/*
 * Displays a fridge's product details (nickname, model, serial and the two software versions) and
 * handles nickname editing, software updates and removing the appliance. The appliance is
 * identified by the "SelectedJid" intent extra, whose data ApplianceStore supplies. Nickname edits
 * update the store and the screen first, then go to the server through HttpManager, with the old
 * name put back if that fails. Update progress arrives through updateListener, which turns each
 * UpdateManager callback into a status string for showUpdateDialog; the dialogs it opens are kept
 * in fields so each kind appears at most once. Removal waits for a confirm dialog, runs a delayed
 * server request and then returns to DashboardActivity.
 */
package com.ge.monogram.applianceUI.fridge;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.net.HttpURLConnection;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.commonframework.appliance.ApplianceStore;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.systemUtility.StringCodec;
import com.ge.commonframework.update.UpdateListener;
import com.ge.commonframework.update.UpdateManager;
import com.ge.commonframework.xmpp.XmppManager;
import com.ge.monogram.InvalidCertificateActivity;
import com.ge.monogram.MainThreadHelper;
import com.ge.monogram.R;
import com.ge.monogram.WelcomeActivity;
import com.ge.monogram.applianceUI.ApplianceMainActivity;
import com.ge.monogram.applianceUI.dashboard.DashboardActivity;
import com.ge.monogram.applianceUI.navigation.NavigationMenu;
import com.ge.monogram.appliance.ApplianceApi;
import com.ge.monogram.base.StatusDecoder;
import com.ge.monogram.compartment.CompartmentType;
import com.ge.monogram.base2.TrackedFragment;
import com.ge.monogram.viewUtility.ConfirmDialog;
import com.ge.monogram.viewUtility.EditNicknameDialog;
import com.ge.monogram.viewUtility.MessageDialog;
import com.ge.monogram.viewUtility.ProgressDialog2;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

public class FridgeProductInfoFragment extends TrackedFragment {

    /**
     * Views ending in "number" or "version" are captions that get their text in onResume; the
     * textView* fields next to them hold the values that refreshInfo fills.
     */
    @BindView(R.id.fridgemodelnumber)
    TextView fridgemodelnumber;

    @BindView(R.id.text_product_name)
    TextView textProductName;

    @BindView(R.id.textViewModelNumber)
    TextView textViewModelNumber;

    /**
     * Shows the nickname and opens the edit dialog when tapped; its current text becomes the
     * dialog's starting value and the value saved in previousNickname.
     */
    @BindView(R.id.textNickName)
    TextView textNickName;

    @BindView(R.id.softwareupdate)
    Button softwareupdate;

    @BindView(R.id.fridge_texttitlenickname)
    TextView fridge_texttitlenickname;

    @BindView(R.id.removeappliance)
    Button removeappliance;

    @BindView(R.id.fridgewifimodulesoftwareversion)
    TextView fridgewifimodulesoftwareversion;

    @BindView(R.id.textViewWiFiNumber)
    TextView textViewWiFiNumber;

    @BindView(R.id.fridgesoftwareversion)
    TextView fridgesoftwareversion;

    @BindView(R.id.textViewSoftwareVersion)
    TextView textViewSoftwareVersion;

    @BindView(R.id.fridgeserialnumber)
    TextView fridgeserialnumber;

    @BindView(R.id.textViewSerialNumber)
    TextView textViewSerialNumber;

    /**
     * Confirm dialog for removal, kept so dismissRemoveDialog can close it before the delayed
     * delete starts.
     */
    private ConfirmDialog removeDialog;

    private FridgeMainActivity mainActivity;

    /**
     * Set in onCreateView and released in onDestroyView; bound views may only be touched between
     * those two calls.
     */
    private Unbinder unbinder = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // If the host is not a FridgeMainActivity, the exception is caught and mainActivity
            // keeps its previous value, which is null on a first attach.
            mainActivity = (FridgeMainActivity) getActivity();
        } catch (ClassCastException e) {
            // empty
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference so the detached fragment does not keep it.
        mainActivity = null;
    }

    @Override
    public void onResume() {
        // Caption texts are set again on every resume, before super.onResume, so they match the
        // current string resources each time the screen returns.
        textProductName.setText(getString(R.string.monogram_fridge));
        fridge_texttitlenickname.setText(R.string.nickname_colron);
        fridgemodelnumber.setText(R.string.fragment_dishwasher_product_info_modelnumber);
        removeappliance.setText(R.string.remove_appliance);
        softwareupdate.setText(R.string.software_update);
        fridgewifimodulesoftwareversion.setText(R.string.fragment_dishwasher_product_info_module_version);
        fridgesoftwareversion.setText(R.string.software_version);
        fridgeserialnumber.setText(R.string.fragment_dishwasher_product_info_serial_number);
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets the activity title before inflating, so it shows while the layout is built.
        getActivity().setTitle(getString(R.string.product_info_capital));
        View newView = inflater.inflate(R.layout.fragment_monogram_product_info, container, false);

        // Binding must come before refreshInfo below, because refreshInfo writes straight into the
        // bound TextViews.
        unbinder = ButterKnife.bind(this, newView);

        // Get the jid from the activity's intent.
        selectedJid = getActivity().getIntent().getStringExtra("SelectedJid");

        // Registers this fragment's listener with the shared UpdateManager, so update callbacks
        // from then on open this screen's dialogs.
        UpdateManager.getInstance().setListener(updateListener);

        // Fills the value views from ApplianceStore as soon as the view exists, using defaults for
        // missing entries.
        refreshInfo();

        return newView;
    }

    @OnClick(R.id.textNickName)
    public void onClickEditNickName() {
        // The text shown now is handed to the dialog as its prefilled value.
        String presentNickname = textNickName.getText().toString();

        nicknameDialog = new EditNicknameDialog(getActivity(),
                R.string.popup_edit_nickname,
                R.string.blank,
                20,
                0,
                R.string.popup_button_OK,
                R.string.popup_edit_nickname_input_hint_range,
                presentNickname,
                false,
                new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        // Names that clash with the other compartment's word are rejected; see
                        // isNicknameAllowed.
                        if (isNicknameAllowed(String.valueOf(input))) {
                            // previousNickname is only captured while it is empty, so after
                            // several edits with no successful save it still holds the oldest
                            // name, which is what onError in saveNickname restores.
                            if(previousNickname == "") {
                                previousNickname = textNickName.getText().toString();
                            }
                            updateNickname(String.valueOf(input));
                        }
                        else {
                            String message = getResources().getString(R.string.popup_invalid_nickname_notification);
                            // Every occurrence of the dash string in the message template is
                            // replaced with the rejected input before it is shown.
                            message = message.replace(getString(R.string.dash),input);

                            MessageDialog existingNicknameDialog = new MessageDialog(getActivity(),
                                    message,
                                    R.string.popup_button_OK,
                                    null);

                            existingNicknameDialog.show();
                        }
                    }
                });

        nicknameDialog.show();
    }

    private boolean isNicknameAllowed(String input) {
        // Reads the jid from the intent again, not from the field, and decodes cluster "0x101d"
        // from the store into a CompartmentType.
        String selectedJid = getActivity().getIntent().getStringExtra("SelectedJid");
        CompartmentType compartmentStatus = (CompartmentType) StatusDecoder.parseByCluster("0x101d", ApplianceStore.getInstance().getValue(selectedJid, "0x101d"));
        // In a freezer compartment (name "freezer_compartment") the word "fridge" is refused, in
        // any other compartment "freezer" is refused, ignoring case; e.g. "FRIDGE" on a freezer
        // returns false, while "Kitchen Fridge" passes because the whole string must match.
        if (compartmentStatus.getCompartmentName().equals("freezer_compartment")) {
            if (input.equalsIgnoreCase("fridge")) {
                return false;
            }
        } else {
            if (input.equalsIgnoreCase("freezer")) {
                return false;
            }
        }

        return true;
    }

    @OnClick(R.id.softwareupdate)
    public void onClickSoftwareUpdate() {
        // Resets UpdateManager before each manual check so that the check starts from a fresh
        // state; the result comes back through updateListener.
        UpdateManager.getInstance().reset();
        startUpdate();
    }

    @OnClick(R.id.removeappliance)
    public void onClickRemoveAppliance() {

        // Only the positive button has a handler; the negative button just closes the dialog and
        // leaves the appliance in place.
        removeDialog = new ConfirmDialog(getActivity(),
                R.string.popup_remove_fridge,
                R.string.popup_remove_contents_fridge,
                R.string.popup_remove_yes,
                R.string.popup_remove_no,
                new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        removeAppliance();
                    }
                });

        removeDialog.show();

    }

    private void updateNickname(final String nickName) {
        // The new name goes to the field, the store, the text view, the navigation menu and the
        // drawer before the server call, so the screen changes at once; saveNickname's onError
        // reverts the view and the store if the server refuses.
        nickname = nickName;
        String selectedJid = getActivity().getIntent().getStringExtra("SelectedJid");
        ApplianceStore.getInstance().setNickname(selectedJid, nickname);
        textNickName.setText(nickname);
        NavigationMenu.getInstance().updateEntryName(selectedJid, nickname);

        ((ApplianceMainActivity) getActivity()).refreshDrawer();

        // Runs asynchronously; this method returns before the server answers.
        saveNickname(nickname);

    }

    private void saveNickname(final String nickName) {
        // deviceJid removes every occurrence of the server address prefix and of "/wildcat" from
        // the jid; e.g. with a prefix of "@srv", "id1@srv/wildcat" becomes "id1".
        final String serverAddressWithPrefix = XmppManager.getInstance().getXmppServerAddressWithPrefixAt();
        final String deviceJid = selectedJid.replace(serverAddressWithPrefix, "").replace("/wildcat", "");
        // Gets a token, sends the new nickname, and on HTTP 401 makes one retry with a fresh
        // token; the work runs on the io scheduler and results are delivered on the main thread.
        ApplianceApi.getAuthorization()
                .flatMap(new Func1<String, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(String token) {
                        return HttpManager.getInstance().changeNickname(token, deviceJid, nickName);
                    }

                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends Void>>() {
                    @Override
                    public Observable<? extends Void> call(Throwable throwable) {

                        int statusCode = HttpManager.getInstance().getStatusCode(throwable);
                        Observable<? extends Void> ret;

                        // Only a 401 earns the single retry with a refreshed token; if the retry
                        // also fails, that error goes straight to onError.
                        if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            // Forcibly get a new token, then retry saving the nickname.
                            ret = ApplianceApi.refreshAuthorization()
                                    .flatMap(new Func1<String, Observable<Void>>() {
                                        @Override
                                        public Observable<Void> call(String token) {
                                            return HttpManager.getInstance().changeNickname(token, deviceJid, nickName);
                                        }
                                    });
                        } else {
                            // Any other status is passed on unchanged to onError.
                            ret = Observable.error(throwable);
                        }

                        return ret;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Void>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Status is read from the final error, so a 401 here means the retry with
                        // a fresh token failed too.
                        int statusCode = HttpManager.getInstance().getStatusCode(throwable);

                        // Reset the nickname and the local store.
                        textNickName.setText(previousNickname);
                        ApplianceStore.getInstance().setNickname(selectedJid, previousNickname);

                        // Status 1000 opens InvalidCertificateActivity, 401 sends the user to
                        // WelcomeActivity, and any other failure only reverts the name with no
                        // message shown.
                        if (statusCode == 1000) {
                            Intent intent = new Intent(getActivity(), InvalidCertificateActivity.class);
                            startActivity(intent);
                        } else if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            Intent intent = new Intent(getActivity(), WelcomeActivity.class);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onNext(Void value) {
                        // Clearing previousNickname after a success lets the next edit record the
                        // now-saved name as its fallback.
                        previousNickname = "";
                    }
                });
    }

    // Receives the software update progress.
    private UpdateListener updateListener = new UpdateListener() {
        // No dialog for the idle state.
        @Override
        public void onUpdateIdle() {

        }

        @Override
        public void onAcmUpdateAvailable() {
            // "start" and "startApp" both use the availableDialog slot, so whichever comes first
            // is the only one shown until it is dismissed.
            showUpdateDialog("start");
        }

        @Override
        public void onApplianceUpdateAvailable() {
            showUpdateDialog("startApp");
        }

        @Override
        public void onAcmUpdating() {
            // "acmDoing" and "appDoing" open a progress dialog that a later done or error status
            // closes through dismissProgressDialog.
            showUpdateDialog("acmDoing");
        }

        @Override
        public void onApplianceUpdating() {
            showUpdateDialog("appDoing");
        }

        @Override
        public void onAcmUpdateDone() {
            showUpdateDialog("done");
            // After a finished update the value views are reloaded so the new version numbers from
            // the store appear.
            refreshInfo();
        }

        @Override
        public void onAcmUpdateError() {
            showUpdateDialog("acmError");

        }

        @Override
        public void onApplianceUpdateDone() {
            showUpdateDialog("done");
            // Same as onAcmUpdateDone: "done" dialog, then a reload of the displayed values.
            refreshInfo();
        }

        @Override
        public void onImageError() {
            showUpdateDialog("imageError");
        }

        @Override
        public void onWritingError() {
            showUpdateDialog("writingError");
        }

        @Override
        public void onNoUpdate() {
            showUpdateDialog("noUpdate");
        }
    };

    /**
     * Set from the intent in onCreateView; saveNickname, handleUpdateResult and
     * deleteApplianceRequest read this field, while other methods read the intent again into a
     * local of the same name.
     */
    private String selectedJid = "";
    /**
     * Name to restore if a server save fails; empty means no save is pending.
     */
    private String previousNickname = "";
    private String nickname ="";
    /**
     * Dialog slots: while a slot is non-null a new dialog of that kind is not created, and the
     * dismiss methods set them back to null.
     */
    private Dialog availableDialog = null;
    private MessageDialog failureDialog = null;
    private MessageDialog mandatoryDialog = null;
    private MessageDialog noUpdateDialog = null;
    /**
     * Holds the latest updating dialog for dismissProgressDialog to close.
     */
    private ProgressDialog2 progressDialog = null;
    private EditNicknameDialog nicknameDialog = null;
    private ProgressDialog2 loadingDialog = null;
    private ProgressDialog deleteDialog = null;
    /**
     * deleteSubscription and deleteTask let onDestroyView cancel a remove that has not finished.
     */
    private Subscription deleteSubscription = null;
    private Runnable deleteTask = null;

    private void refreshInfo() {
        // Each value falls back to a default string when the store returns null or an empty
        // string.
        String selectedJid = getActivity().getIntent().getStringExtra("SelectedJid");
        String localNickname = ApplianceStore.getInstance().getNickname(selectedJid);

        // A missing or empty nickname shows the default fridge name and also writes it back to the
        // store, so later reads find a name.
        if (localNickname == null) {
            textNickName.setText(getString(R.string.fridge));
            ApplianceStore.getInstance().setNickname(selectedJid, getString(R.string.fridge));
        } else {
            if (!localNickname.equals("")) {
                textNickName.setText(localNickname);
            } else {
                textNickName.setText(getString(R.string.fridge));
                ApplianceStore.getInstance().setNickname(selectedJid, getString(R.string.fridge));
            }
        }

        // Model and serial number are only displayed; unlike the nickname, a missing value is not
        // written back.
        String localModelNumber = ApplianceStore.getInstance().getModelNumber(selectedJid);

        if (localModelNumber == null) {
            textViewModelNumber.setText(getString(R.string.undefined));
        } else {
            if (!localModelNumber.equals("")) {
                textViewModelNumber.setText(localModelNumber);
            } else {
                textViewModelNumber.setText(getString(R.string.undefined));
            }
        }

        String localSerialNumber = ApplianceStore.getInstance().getSerialNumber(selectedJid);
        if (localSerialNumber == null) {
            textViewSerialNumber.setText(getString(R.string.undefined));
        } else {
            if (!localSerialNumber.equals("")) {
                textViewSerialNumber.setText(localSerialNumber);
            } else {
                textViewSerialNumber.setText(getString(R.string.undefined));
            }
        }

        // Cluster "0x0103" is formatted with "." by StringCodec.formatVersion, and the last
        // character of the result is dropped before display; e.g. a formatted string of 8
        // characters shows its first 7.
        String localSoftwVers = StringCodec.formatVersion(ApplianceStore.getInstance().getValue(selectedJid, "0x0103"), ".");

        if (localSoftwVers == null) {
            textViewSoftwareVersion.setText(getString(R.string.undefined));
        } else {
            if (!localSoftwVers.equals("")) {
                String softwVers;
                softwVers = localSoftwVers.substring(0, localSoftwVers.length() - 1);
                textViewSoftwareVersion.setText(softwVers);
            } else {
                textViewSoftwareVersion.setText(getString(R.string.undefined));
            }
        }

        // Same handling for cluster "0x0100", shown as the Wi-Fi module version.
        String localWifiVers = StringCodec.formatVersion(ApplianceStore.getInstance().getValue(selectedJid, "0x0100"), ".");

        if (localWifiVers == null) {
            textViewWiFiNumber.setText(getString(R.string.undefined));
        } else {
            if (!localWifiVers.equals("")) {
                String wifiVers;
                wifiVers = localWifiVers.substring(0, localWifiVers.length() - 1);
                textViewWiFiNumber.setText(wifiVers);
            } else {
                textViewWiFiNumber.setText(getString(R.string.undefined));
            }
        }
    }

    private void startUpdate() {
        String selectedJid = getActivity().getIntent().getStringExtra("SelectedJid");
        // Asks UpdateManager to check this appliance; the outcome arrives as one of the
        // updateListener callbacks.
        UpdateManager.getInstance().checkForUpdate(selectedJid);
    }

    /**
     * Maps a status string, compared without case, to a dialog; statuses that fit no branch, such
     * as "done", reach the final branch.
     */
    public void showUpdateDialog(String status) {
        if (status.equalsIgnoreCase("start")) {
            // The null check keeps a second "available" dialog from stacking on top of an open
            // one.
            if (availableDialog == null) {
                availableDialog = new ConfirmDialog(getActivity(),
                        R.string.popup_available,
                        R.string.popup_available_contents,
                        R.string.popup_button_apply,
                        R.string.popup_button_later,
                        new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // Both buttons close every tracked dialog first, which also frees
                                // the slots, and then start the ACM update or postpone.
                                dismissAllDialogs();
                                UpdateManager.getInstance().startAcmUpdate();
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                dismissAllDialogs();
                                UpdateManager.getInstance().postponeUpdate();
                            }
                        });
                availableDialog.show();
            }
        } else if (status.equalsIgnoreCase("mandatory")) {
            // Built with null as its callback, so only the dialog itself closes it, and
            // mandatoryDialog stays set until dismissAllDialogs runs.
            if (mandatoryDialog == null) {
                mandatoryDialog = new MessageDialog(getActivity(),
                        R.string.popup_available,
                        R.string.popup_available_contents,
                        R.string.popup_button_apply,
                        null);
                mandatoryDialog.show();

            }
        } else if (status.equalsIgnoreCase("startApp")) {
            // Same as "start" but for the appliance firmware: Apply calls startApplianceUpdate
            // instead of startAcmUpdate.
            if (availableDialog == null) {
                availableDialog = new ConfirmDialog(getActivity(),
                        R.string.popup_available,
                        R.string.popup_available_appliance_contents,
                        R.string.popup_button_apply,
                        R.string.popup_button_later,
                        new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                dismissAllDialogs();
                                UpdateManager.getInstance().startApplianceUpdate();
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                dismissAllDialogs();
                                UpdateManager.getInstance().postponeUpdate();
                            }
                        });
                availableDialog.show();
            }
        } else if (status.equalsIgnoreCase("acmError")) {
            if (failureDialog == null) {
                // The progress dialog is closed before the error is shown, so the two never appear
                // together.
                dismissProgressDialog();
                failureDialog = new MessageDialog(getActivity(),
                        R.string.popup_fail,
                        R.string.popup_acm_error_contents,
                        R.string.popup_button_OK,
                        new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // For an ACM error: only the ACM update status is cleared, with no
                                // postpone.
                                handleUpdateResult(true, false, false);
                            }
                        });
                failureDialog.show();
            }
        } else if (status.equalsIgnoreCase("imageError")) {
            if (failureDialog == null) {
                dismissProgressDialog();
                failureDialog = new MessageDialog(getActivity(),
                        R.string.popup_fail,
                        R.string.popup_fail_contents,
                        R.string.popup_button_OK,
                        new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // For an image error: the appliance update status is cleared and
                                // the update is postponed; writingError below uses the same flags.
                                handleUpdateResult(false, true, true);
                            }
                        });
                failureDialog.show();
            }
        } else if (status.equalsIgnoreCase("writingError")) {
            if (failureDialog == null) {
                dismissProgressDialog();
                failureDialog = new MessageDialog(getActivity(),
                        R.string.popup_fail,
                        R.string.popup_fail_contents,
                        R.string.popup_button_OK,
                        new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                handleUpdateResult(false, true, true);
                            }
                        });
                failureDialog.show();
            }
        } else if (status.equalsIgnoreCase("acmDoing")) {
            // Creates and shows a new progress dialog on each call, with no null check like the
            // other branches have.
            progressDialog = new ProgressDialog2(getActivity(),
                    getActivity().getString(R.string.popup_updating),
                    getActivity().getString(R.string.popup_acm_updating_contents));
            progressDialog.show();
        } else if (status.equalsIgnoreCase("appDoing")) {
            progressDialog = new ProgressDialog2(getActivity(),
                    getActivity().getString(R.string.popup_updating),
                    getActivity().getString(R.string.popup_app_updating_contents));
            progressDialog.show();
        } else if (status.equalsIgnoreCase("noUpdate")) {
            if (noUpdateDialog == null) {
                noUpdateDialog = new MessageDialog(getActivity(),
                        R.string.popup_noupdate,
                        R.string.popup_noupdate_contents,
                        R.string.popup_button_OK,
                        new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // The button handler closes the dialog itself and clears the slot,
                                // so a later "noUpdate" can show it again.
                                noUpdateDialog.dismiss();
                                noUpdateDialog = null;
                            }
                        });
                noUpdateDialog.show();
            }
        } else {
            // Any status not matched above lands here, including "done" from onAcmUpdateDone and
            // onApplianceUpdateDone. It shares the failureDialog slot: it is skipped while a failure dialog
            // is open, and once shown it blocks failure dialogs until it is dismissed.
            if (failureDialog == null) {
                dismissProgressDialog();
                failureDialog = new MessageDialog(getActivity(),
                        R.string.popup_done,
                        R.string.popup_done_contents,
                        R.string.popup_button_OK,
                        new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                handleUpdateResult(true, true, false);
                            }
                        });
                failureDialog.show();
            }
        }

    }

    /**
     * Flag effects, traced through the callers: acmError passes (true, false, false) and clears
     * only the ACM status; image and writing errors pass (false, true, true) and clear the app
     * status, then postpone; done passes (true, true, false) and clears both.
     */
    private void handleUpdateResult(boolean needAppReQuery, boolean needAcmReGet, boolean needDishWasher) {
        // UpdateManager is reset on every result, before the store statuses are changed.
        UpdateManager.getInstance().reset();
        if (needAppReQuery) {
            ApplianceStore.getInstance().setAcmUpdateStatus(selectedJid, "");
        }
        if (needAcmReGet) {
            ApplianceStore.getInstance().setAppUpdateStatus(selectedJid, "");
        }
        if (needDishWasher) {
            UpdateManager.getInstance().postponeUpdate();
        }
        // Freeing the failureDialog slot lets the next error or done status open a dialog again.
        dismissFailureDialog();
    }


    /**
     * Closes and clears the available, mandatory, failure and no-update slots; the progress dialog
     * is left for dismissProgressDialog.
     */
    public void dismissAllDialogs() {
        if (availableDialog != null) {
            availableDialog.dismiss();
            availableDialog = null;
        }
        if (mandatoryDialog != null) {
            mandatoryDialog.dismiss();
            mandatoryDialog = null;
        }
        if (failureDialog != null) {
            failureDialog.dismiss();
            failureDialog = null;
        }
        if (noUpdateDialog != null) {
            noUpdateDialog.dismiss();
            noUpdateDialog = null;
        }
    }

    /**
     * Safe to call with no dialog open; a null slot is skipped.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Called from handleUpdateResult once the user acknowledges a failure or done dialog.
     */
    public void dismissFailureDialog() {
        if (failureDialog != null) {
            failureDialog.dismiss();
            failureDialog = null;
        }
    }

    public void removeAppliance() {
        // The confirm dialog is closed and its reference cleared before the delete is scheduled.
        dismissRemoveDialog();

        String selectedJid = getActivity().getIntent().getStringExtra("SelectedJid");

        // The request starts 2000 ms after the confirm dialog closes. A screen left before then
        // cancels it in onDestroyView, because deleteApplianceRequest uses getActivity().
        MainThreadHelper.postDelayed(deleteTask = new Runnable() {
            @Override
            public void run() {
                deleteApplianceRequest();
            }
        }, 2000);
    }

    private void deleteApplianceRequest() {
        // A plain ProgressDialog stays on screen until the request finishes or onDestroyView runs.
        deleteDialog = new ProgressDialog(getActivity());
        deleteDialog.setMessage(getString(R.string.popup_removing));
        deleteDialog.show();

        // The appliance id sent to the server is the jid text before its first underscore; e.g.
        // "ab12_x" gives "ab12", and a jid with no underscore is sent whole.
        final String applianceId = selectedJid.split("_")[0];

        // Kept in deleteSubscription so onDestroyView can unsubscribe; as in saveNickname, a 401
        // gets one retry with a refreshed token.
        deleteSubscription = ApplianceApi.getAuthorization()
                    .flatMap(new Func1<String, Observable<Void>>() {
                        @Override
                        public Observable<Void> call(String token) {
                            return HttpManager.getInstance().deleteAppliance(token, applianceId);
                        }

                    })
                    .onErrorResumeNext(new Func1<Throwable, Observable<? extends Void>>() {
                        @Override
                        public Observable<? extends Void> call(Throwable throwable) {

                            int statusCode = HttpManager.getInstance().getStatusCode(throwable);
                            Observable<? extends Void> ret;

                            // Only a 401 triggers the retry; a 401 on the retry reaches onError.
                            if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                // Forcibly get a new token, then retry deleting the appliance.
                                ret = ApplianceApi.refreshAuthorization()
                                                  .flatMap(new Func1<String, Observable<Void>>() {
                                                      @Override
                                                      public Observable<Void> call(String token) {
                                                          return HttpManager.getInstance().deleteAppliance(token, applianceId);
                                                      }
                                                  });
                            } else {
                                ret = Observable.error(throwable);
                            }

                            return ret;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Void>() {
                        @Override
                        public void onCompleted() {
                            // On success the wait dialog is closed, the appliance is removed from
                            // the local store, and the dashboard is opened.
                            deleteDialog.dismiss();
                            // Remove appliance from ApplianceStore
                            String selectedJid = getActivity().getIntent().getStringExtra("SelectedJid");
                            ApplianceStore.getInstance().removeAppliance(selectedJid);
                            Intent intent = new Intent(getActivity(), DashboardActivity.class);
                            // NEW_TASK together with CLEAR_TASK clears the existing task, so back
                            // does not return to this appliance's screens.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // The wait dialog is closed before any branch, so it never stays up
                            // after a failure.
                            deleteDialog.dismiss();
                            int statusCode = HttpManager.getInstance().getStatusCode(throwable);

                            // Same routing as saveNickname for 1000 and 401, using the application
                            // context; any other status shows a generic error dialog and the
                            // appliance is kept.
                            if (statusCode == 1000) {
                                Intent intent = new Intent(getActivity().getApplicationContext(), InvalidCertificateActivity.class);
                                startActivity(intent);
                            } else if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                Intent intent = new Intent(getActivity().getApplicationContext(), WelcomeActivity.class);
                                startActivity(intent);
                            } else {
                                new MessageDialog(getContext(),
                                        getString(R.string.popup_modelNumberOops),
                                        getString(R.string.popup_error_somethingwentwrong),
                                        getString(R.string.popup_button_OK),
                                        null).show();
                            }
                        }

                        @Override
                        public void onNext(Void value) {
                        }
                    });
    }

    public void dismissRemoveDialog() {
        // Closes and clears the confirm dialog if it is still held.
        if (removeDialog != null) {
            removeDialog.dismiss();
            removeDialog = null;
        }
    }

    @Override
    public void onDestroyView() {
        // A remove still waiting to start is dropped, and one still running is dropped with its
        // wait dialog, which only its result closes.
        MainThreadHelper.cancel(deleteTask);
        // If no remove has started, deleteSubscription is null and the wait dialog is not touched.
        if (deleteSubscription != null) {
            deleteSubscription.unsubscribe();
            deleteSubscription = null;
            if (deleteDialog != null) {
                deleteDialog.dismiss();
            }
        }
        // Unbinding after the cancels keeps the views bound while the delete dialogs are closed.
        if (unbinder != null) {
            unbinder.unbind();
        }

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // UpdateManager is reset on every pause, the same call made before a manual check and
        // after each update result.
        UpdateManager.getInstance().reset();
    }
}
