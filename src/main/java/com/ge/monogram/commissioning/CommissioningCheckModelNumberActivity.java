/*
 * Lets the user enter an appliance's model number and checks it with a server before commissioning
 * continues. A text watcher enables Next only for non-empty input made of letters and digits.
 * Tapping Next takes a copy of the text, shows a wait dialog, and chains a token request with a
 * model lookup off the main thread, handling the results back on it. A valid number is saved to a
 * local JSON list keyed by jid and to ApplianceStore; after a one-second delay the screen opens
 * either a destination named by the dashboard or the connected screen, then finishes. An invalid
 * number or failed request dismisses the dialog and either shows an error or moves to the welcome
 * or certificate screen.
 */
package com.ge.monogram.commissioning;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.ge.commonframework.AppConfig;
import com.ge.commonframework.appliance.ApplianceStore;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.https.jsonstructure.ModelInformation;
import com.ge.commonframework.https.jsonstructure.oauth.Token;
import com.ge.commonframework.systemUtility.DataManager;
import com.ge.commonframework.systemUtility.StringCodec;
import com.ge.commonframework.xmpp.XmppDataResponse;
import com.ge.commonframework.xmpp.XmppError;
import com.ge.commonframework.xmpp.XmppListener;
import com.ge.commonframework.xmpp.XmppManager;
import com.ge.commonframework.xmpp.XmppRosterResponse;
import com.ge.monogram.InvalidCertificateActivity;
import com.ge.monogram.LocaleHelper;
import com.ge.monogram.MainThreadHelper;
import com.ge.monogram.R;
import com.ge.monogram.WelcomeActivity;
import com.ge.monogram.viewUtility.MessageDialog;
import com.ge.monogram.viewUtility.ProgressDialog2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observer;

public class CommissioningCheckModelNumberActivity extends ToolbarActivity {

    @SuppressWarnings("unused")
    private static final String TAG = CommissioningCheckModelNumberActivity.class.getSimpleName();

    private static MessageDialog alertDialog = null;

    @BindView(R.id.commissioning_check_model_number_next_button)
    Button nextButton;
    @BindView(R.id.commissioning_check_model_number_edit_text)
    EditText modelNumberEditText;
    @BindView(R.id.commissioning_rect_image)
    ImageView rectangleImageView;

    /**
     * Result of the last text check; updateNextButtonState copies it into the Next button's
     * enabled state.
     */
    private boolean modelNumberValid = false;
    /**
     * Copy of the edit text taken when a request starts; the success path saves and encodes this
     * value, not the live text.
     */
    private String modelNumber = "";
    /**
     * Appliance id from the launching intent; it is the key for ApplianceStore lookups and for the
     * saved appliance list.
     */
    private String selectedJid = "";
    /**
     * Name of the launching screen; only "DashboardActivity" allows back navigation and selects
     * the forwarded-destination path after success.
     */
    private String sourceActivity = "";

    /**
     * Created on the first Next tap and reused on later taps; the request callbacks dismiss it.
     */
    private ProgressDialog2 progressDialog = null;

    private BroadcastReceiver connectionReceiver = null;

    @OnTextChanged(value = R.id.commissioning_check_model_number_edit_text, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void submitButtonStatus(Editable text) {
        // matches() must cover the whole text, so "ABC123" passes while "" or "AB-12" fail and
        // keep Next disabled; the AllCaps filter set in onCreate uppercases typed letters before
        // this check sees them.
        modelNumberValid = text.toString().matches("[A-Za-z0-9]+");
        updateNextButtonState();
    }

    @OnClick(R.id.commissioning_check_model_number_next_button)
    void onClickNextButton() {

        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(modelNumberEditText.getWindowToken(), 0);

        // The request starts before the dialog is shown, but its callbacks arrive through the
        // main-thread scheduler, so they run after this method returns, when the dialog already
        // exists.
        requestModelInformation();

        if (progressDialog == null) {
            progressDialog = new ProgressDialog2(this, getString(R.string.popup_please_wait), getString(R.string.check_model_number));
        }
        progressDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class's setup runs with this
        // content already in place.
        setContentView(R.layout.activity_commissioning_check_model_number);

        super.onCreate(savedInstanceState);

        // Binding needs the content view set above; it fills the view fields and attaches the text
        // watcher and click handler.
        ButterKnife.bind(this);

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().setSoftInputMode(23);
        }
        setToolbarTitleRes(R.string.model_number);

        // Both extras are read once here; SelectedJid drives the image choice below and everything
        // saved after a valid lookup.
        selectedJid = getIntent().getExtras().getString("SelectedJid");
        sourceActivity = getIntent().getExtras().getString("SourceActivity");

        // Configure the model number edit text
        modelNumberEditText.setSingleLine();

        // Model number should always be uppercase
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.AllCaps();
        modelNumberEditText.setFilters(filterArray);

        // Disable the next button until a valid model number is entered
        nextButton.setEnabled(false);

        int resId = R.drawable.img_check_model_number_fridge;

        // A saved appliance selection takes precedence; the ApplianceStore type code is consulted
        // only when nothing is saved.
        CommissioningSelectApplianceActivity.Appliance2 applianceType = CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext());
        if (applianceType == null) {
            // No saved selection, pick the image from the appliance type code in ApplianceStore
            String applianceTypeCode = ApplianceStore.getInstance().getApplianceTypeCode(selectedJid);
            // Code "03" keeps the fridge image set above, "0d" picks the cooktop image, and every
            // other code, including "06" and "07", gets the generic image.
            switch (applianceTypeCode) {
                case "03":
                    break;
                case "0d":
                    resId = R.drawable.image_gas_cooktop_commissioning_step4;
                    break;
                case "06":
                case "07":
                default:
                    resId = R.drawable.img_check_model_number;
                    break;
            }
        } else {
            // FridgeCapTouch and FridgeColumn share the fridge image; any type not listed gets the
            // generic image.
            switch (applianceType) {
                case FridgeCapTouch:
                case FridgeColumn:
                    resId = R.drawable.img_check_model_number_fridge;
                    break;
                case GasCooktop:
                    resId = R.drawable.image_gas_cooktop_commissioning_step4;
                    break;
                case PizzaOven:
                    resId = R.drawable.img_check_model_number_pizzaoven;
                    break;
                default:
                    resId = R.drawable.img_check_model_number;
                    break;
            }
        }

        com.bumptech.glide.Glide.with(this).load(resId).into(rectangleImageView);

        // Register to event from XMPP
        XmppManager.getInstance().addListener(xmppListener);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Presence is set only while connected; otherwise resuming changes nothing on the XMPP
        // side.
        if (XmppManager.getInstance().isConnected()) {
            XmppManager.getInstance().setPresence("available");
        }
    }

    @Override
    protected void onPause() {
        // The receiver is released on every pause, before the base class pauses.
        unregisterConnectionReceiver();

        super.onPause();
    }

    public void showModelNumberError() {
        MessageDialog messageAlert = new MessageDialog(this, R.string.popup_modelNumberOops, R.string.popup_modelNumberOops_contents, R.string.popup_button_OK, null);
        messageAlert.show();
    }

    public void updateNextButtonState() {
        nextButton.setEnabled(modelNumberValid);
    }

    @Override
    public void onBackPressed() {
        // Going back is only allowed when launched from the dashboard
        if (sourceActivity != null && sourceActivity.equals("DashboardActivity")) {
            finish();
        }
    }

    //**********************************************************************************************
    // XMPP Event Listener
    //
    private XmppListener xmppListener = new XmppListener() {

        @Override
        public void onRosterUpdated(ArrayList<XmppRosterResponse> rosterEntries) {
        }

        @Override
        public void onReceivedData(XmppDataResponse data) {
        }

        @Override
        public void onError(XmppError error) {
        }
    };

    //**********************************************************************************************
    /// Network Code
    ///
    private void requestModelInformation() {
        // Read here on the main thread, before the work moves to the IO scheduler.
        modelNumber = modelNumberEditText.getText().toString();

        // Two network steps run in sequence: a token request, then the model lookup that uses the
        // authorization built from that token.
        HttpManager.getInstance().requestGeToken()
                .flatMap(new rx.functions.Func1<Token, rx.Observable<ModelInformation>>() {
                    @Override
                    public rx.Observable<ModelInformation> call(Token token) {
                        // Written to shared AppConfig fields, so the values outlive this screen;
                        // token_type "Bearer" with access_token "xyz" gives "Bearer xyz".
                        AppConfig.authorization = token.token_type + " " + token.access_token;
                        AppConfig.idToken = token.id_token;
                        return HttpManager.getInstance().getModelInformation(AppConfig.authorization, modelNumber);
                    }
                })

                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onNext(Object object) {
                        // The flatMap emits ModelInformation, so this cast holds for every item
                        // delivered.
                        handleModelInformation((ModelInformation) object);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Dismissed first on every error path, whichever screen or dialog follows.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // 401 opens the welcome screen and 1000 opens the invalid-certificate
                        // screen; any other failure shows the same dialog as an unrecognised model
                        // number. This screen is not finished in either navigation case.
                        switch (HttpManager.getInstance().getStatusCode(e)) {
                            case 401:
                                Intent welcomeIntent = new Intent(CommissioningCheckModelNumberActivity.this, WelcomeActivity.class);
                                startActivity(welcomeIntent);
                                break;

                            case 1000:
                                Intent certificateIntent = new Intent(CommissioningCheckModelNumberActivity.this, InvalidCertificateActivity.class);
                                startActivity(certificateIntent);
                                break;
                            default:
                                MessageDialog messageAlert = new MessageDialog(CommissioningCheckModelNumberActivity.this, R.string.popup_modelNumberOops, R.string.popup_modelNumberOops_contents, R.string.popup_button_OK, null);
                                messageAlert.show();
                                break;
                        }

                    }

                    private void handleModelInformation(ModelInformation modelInformation) {
                        // A valid number is hex-encoded and then Base64-encoded before being
                        // written under "0x0001" for the selected appliance; the plain text has
                        // already been added to the local list by then.
                        if (modelInformation.valid) {
                            String encodedModelNumber = StringCodec.toBase64(StringCodec.toHex(modelNumber));
                            saveApplianceData();
                            ApplianceStore.getInstance().setValue(selectedJid, "0x0001", encodedModelNumber);
                            // Navigation, finish and dismissal wait 1000 ms after the store write,
                            // and the progress dialog stays up during that delay.
                            MainThreadHelper.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    navigateAfterSuccess();
                                    finish();
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                }
                            }, 1000);

                        } else {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            showModelNumberError();
                            // Clearing the text fires the text watcher, which marks the empty
                            // input invalid and disables Next again.
                            modelNumberEditText.setText("");
                        }
                    }
                });
    }

    /**
     * Called only from the delayed success runnable, which finishes this screen right afterwards.
     */
    private void navigateAfterSuccess() {
        // When launched from the dashboard, continue to the requested destination
        if (sourceActivity != null && sourceActivity.equals("DashboardActivity")) {
            // The destination is a fully qualified class name supplied by the dashboard and loaded
            // by reflection. The jid, presence, theme and color extras are passed on, with
            // AppTheme and colorPrimary as fallbacks, along with the appliance's DRS setting.
            String destinationActivityPath = getIntent().getExtras().getString("DestinationActivity");
            try {
                // If the class cannot be loaded or started, the exception is swallowed and no
                // screen opens, yet the caller still finishes this one.
                Class<?> destinationActivity = Class.forName(destinationActivityPath);

                Intent intent = new Intent(this, destinationActivity);
                intent.putExtra("SelectedJid", getIntent().getExtras().getString("SelectedJid"));
                intent.putExtra("SelectedPresence", getIntent().getExtras().getString("SelectedPresence"));
                intent.putExtra("SelectedTheme", getIntent().getIntExtra("SelectedTheme", R.style.AppTheme));
                intent.putExtra("SelectedColor", getIntent().getIntExtra("SelectedColor", R.color.colorPrimary));
                intent.putExtra("drsStatus", ApplianceStore.getInstance().getSetting(selectedJid, "DRS"));
                startActivity(intent);
            } catch (Exception e) {

            }
        } else {
            // Outside the dashboard flow, the connected screen replaces the whole task, so Back
            // cannot return to the commissioning steps.
            Intent intent = new Intent(this, CommissioningConnectedActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    /**
     * Keeps a JSON array of {jid, modelNumber} objects under the "applianceData" key and adds at
     * most one entry per call; a parse or JSON exception skips the store and leaves the saved list
     * unchanged.
     */
    private void saveApplianceData() {
        try {
            String savedAppliancesJsonString = DataManager.LoadDataFromLocal(getBaseContext(), "applianceData");

            JSONArray applianceArray;
            boolean modelNumberSaved = false;
            // When nothing is stored yet or the stored list is empty, a fresh array is started
            // holding just this appliance.
            if ((savedAppliancesJsonString.equals("")) || (savedAppliancesJsonString.equals("[]"))) {
                applianceArray = new JSONArray();

                JSONObject applianceJson = new JSONObject();
                applianceJson.put("jid", selectedJid);
                applianceJson.put("modelNumber", modelNumber);

                applianceArray.put(applianceJson);
            } else {
                applianceArray = new JSONArray(savedAppliancesJsonString);

                // Check for this jid in the list of saved appliances
                for (int i = 0; i < applianceArray.length(); i++) {

                    JSONObject jsonObj = applianceArray.getJSONObject(i);
                    String jid = jsonObj.getString("jid");
                    if (jsonObj.length() > 0) {
                        // Just overwrite the model number
                        if (jid.equals(selectedJid)) {
                            // jsonObj is the array's own element, so this in-place put is what the
                            // later toString writes back.
                            jsonObj.put("modelNumber", modelNumber);
                            modelNumberSaved = true;
                            break;
                        }
                    }
                }
                // With no matching jid, a new entry is appended; for example, stored
                // [{"jid":"a","modelNumber":"X"}] with jid "b" and number "Y" becomes two entries.
                if (!modelNumberSaved) {
                    // Create a new entry for our jid
                    JSONObject applianceJson = new JSONObject();
                    applianceJson.put("jid", selectedJid);
                    applianceJson.put("modelNumber", modelNumber);
                    applianceArray.put(applianceJson);
                }
            }
            // Save our changes
            DataManager.StoreDataToLocal(getBaseContext(), "applianceData", applianceArray.toString());

        } catch (Exception ex) {
        }
    }

    private void unregisterConnectionReceiver() {
        // The null guard makes this a no-op when no receiver is held, and the reference is cleared
        // only after unregisterReceiver returns normally.
        if (connectionReceiver != null) {
            try {
                unregisterReceiver(connectionReceiver);
                connectionReceiver = null;
            } catch (Exception ex) {
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is replaced by LocaleHelper's wrapper before the activity uses it.
        super.attachBaseContext(LocaleHelper.wrapWithSavedLocale(newBase));
    }
}//end of class
