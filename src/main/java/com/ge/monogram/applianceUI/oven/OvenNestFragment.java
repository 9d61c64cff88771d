/*
 * Drives the oven's Nest integration screen, switching between a sign-in panel, a structure picker
 * and a list of feature toggles. On resume it gets an authorization token (the one cached in
 * AppConfig, or a new one over OAuth), checks whether Nest is activated, and if so loads the
 * user's feature data and the Nest structures side by side. refreshStructureView waits for both
 * loads, then either shows the picker or fetches the feature texts and merges them with the user's
 * statuses into the toggle list, whose toggles post status changes back. Every request is an
 * RxJava chain run on the io scheduler and observed on the main thread, held in one
 * CompositeSubscription that is cleared on pause and on error. A progress dialog with a 30-second
 * timeout covers each load.
 */
package com.ge.monogram.applianceUI.oven;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.commonframework.AppConfig;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.https.HttpsOAuthConnect;
import com.ge.commonframework.https.HttpsThirdPartyConnect;
import com.ge.commonframework.https.ResponseData;
import com.ge.commonframework.https.jsonstructure.nest.NestData;
import com.ge.commonframework.https.jsonstructure.nest.NestItems;
import com.ge.commonframework.https.jsonstructure.nest.NestPostData;
import com.ge.commonframework.https.jsonstructure.nest.NestStructures;
import com.ge.commonframework.https.jsonstructure.nest.NestTextItem;
import com.ge.commonframework.https.jsonstructure.nest.NestTextList;
import com.ge.commonframework.https.jsonstructure.nest.NestUserDataList;
import com.ge.monogram.R;
import com.ge.monogram.base2.TrackedFragment;
import com.ge.monogram.viewUtility.ConfirmDialog;
import com.ge.monogram.viewUtility.MessageDialog;
import com.ge.monogram.viewUtility.NestDescriptionAdapter;
import com.ge.monogram.viewUtility.NestFeature;
import com.ge.monogram.viewUtility.ProgressDialog2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class OvenNestFragment extends TrackedFragment {

    @BindView(R.id.layout_nest_signin)
    LinearLayout layoutSignIn;
    @BindView(R.id.layout_nest_control_content)
    LinearLayout layoutControlContent;
    @BindView(R.id.layout_nest_control)
    LinearLayout layoutControl;
    @BindView(R.id.layout_nest_structure)
    LinearLayout layoutStructure;
    @BindView(R.id.oven_nest_structure_picker)
    NumberPicker numberPickerNestStructure;
    @BindView(R.id.button_nest_structure_next)
    Button buttonNextNestStructure;
    @BindView(R.id.nest_structure_text)
    TextView textNestStructure;
    @BindView(R.id.netsDescriptionList)
    ListView nestFeatureDescriptionListView;

    /**
     * Set by the two load handlers; refreshStructureView does nothing until both are true (or
     * navigatingBack is set) and then clears them together.
     */
    private boolean userDataLoaded;
    private boolean structuresLoaded;
    /**
     * Set by the back button so refreshStructureView runs with only user data reloaded, reuses the
     * earlier structuresById, and always ends on the picker; it is cleared again at the end of
     * that method.
     */
    private boolean navigatingBack;
    /**
     * Set once default features have been posted, so the follow-up reload does not post them again.
     */
    private boolean defaultsApplied;


    private Unbinder unbinder = null;
    private Handler handler = null;
    private ProgressDialog2 waitDialog = null;
    private MessageDialog errorDialog = null;

    /**
     * The latest user feature data from the server; buildFeatureList, refreshStructureView,
     * resetControlFeatures and applyDefaultFeatures dereference it, so they need loadUserFeatures
     * to have delivered first.
     */
    private NestUserDataList userDataList = null;
    /**
     * Key into structuresById, set either from the picker in onNestStructureNextClicked or from
     * the user's "structure" item in refreshStructureView.
     */
    public String selectedStructureId = "";
    /**
     * Every request subscription is added here, so onPause and showErrorDialog can cancel all
     * requests in flight at once.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * structureId to that structure's key/value data, including its display name under
     * structureNameKey and per-feature flags keyed by feature tag, which the toggle listener
     * reads.
     */
    private HashMap<String, Map<String, String>> structuresById = null;

    /**
     * Kept as a field so the dialogs can detach it and reattach it while they revert a switch.
     */
    NestDescriptionAdapter.FeatureToggleListener toggleListener = null;

    private NestTextList textList = null;

    /**
     * These become Throwable messages; the observers ignore the message and always show the same
     * generic error dialog.
     */
    private final String errorParsingToken = "ERROR_PARSING_GETOKEN";
    private final String errorParsingNestActivation = "ERROR_PARSING_NEST_ACTIVATION";
    private final String errorParsingFeatureList = "ERROR_PARSING_NEST_FEATURE_LIST";
    private final String errorPostNestFeature = "ERROR_POST_NEST_FEATURE";

    private String structureNameKey = "structureName";
    private String jidExtraKey = "SelectedJid";

    // State directed approach to managing the various display screens
    private final String stateReset = "RESET";
    private final String stateSignIn = "SIGN_IN";
    private final String stateNestControl = "NEST_CONTROL";
    private final String stateNestStructure = "NEST_STRUCTURE";
    /**
     * Starting at reset means the first pass through onResume() runs the activation check.
     */
    private String currentState = stateReset;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view  = inflater.inflate(R.layout.fragment_oven_nest, container, false);

        unbinder = ButterKnife.bind(this, view);

        getActivity().setTitle(R.string.works_with_nest_);

        return view;
    }

    @Override
    public void onDestroyView() {
        if (unbinder != null) {
            unbinder.unbind();
        }

        super.onDestroyView();
    }

    /**
     * Reuses the activity's own intent, retargeted to the web view activity, so its extras such as
     * SelectedJid go along.
     */
    @OnClick(R.id.button_nest_sign_in)
    public void onSignInClicked() {

        Intent intent = getActivity().getIntent();
        intent.setClass(getActivity().getApplicationContext(), OvenNestWebViewActivity.class);
        startActivity(intent);
    }

    /**
     * Turns every non-structure feature off, resolves the picked name to a structure id and posts
     * it; when that post succeeds, loadUserFeatures(false) rebuilds the feature list. Any
     * exception, such as structures never having loaded, shows the error dialog.
     */
    @OnClick(R.id.button_nest_structure_next)
    public void onNestStructureNextClicked() {
        showWaitDialog();

        resetControlFeatures();

        String newSelectedStructureText;
        try {
            // The picker's values are indices 0..n-1 into the names array that
            // populateStructurePicker set.
            String currentPickerValue = numberPickerNestStructure.getDisplayedValues()[numberPickerNestStructure.getValue()];

            newSelectedStructureText = currentPickerValue;

            // There is no break, so with duplicate names the last match in HashMap order wins, and
            // with no match selectedStructureId stays as it was.
            for (Map.Entry<String, Map<String, String>> entry : structuresById.entrySet()) {
                if (entry.getValue().get(structureNameKey).equals(currentPickerValue)) {
                    selectedStructureId = entry.getKey();
                }
            }

            postStructureSelection();

            textNestStructure.setText(newSelectedStructureText);
        } catch (Exception e) {
            showErrorDialog();
        }
    }

    /**
     * Reloads only the user data; navigatingBack lets refreshStructureView run without a fresh
     * structure load and sends it to the picker.
     */
    @OnClick(R.id.nest_structure_back)
    public void onNestStructureBackClicked() {
        showWaitDialog();
        navigatingBack = true;
        loadUserFeatures(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the reset and control states rerun the full check; the sign-in and structure
        // screens are left as they are.
        if (currentState == stateNestControl || currentState == stateReset) {
            defaultsApplied = false;
            showState(stateReset);
            checkNestActivation();
        }
    }

    @Override
    public void onPause() {
        // clear() unsubscribes but keeps the composite usable for the next onResume; dismissing
        // the wait dialog also cancels its pending timeout.
        subscriptions.clear();
        dismissWaitDialog();
        dismissErrorDialog();
        super.onPause();
    }

    /**
     * Emits the cached authorization string, switching to a network token request only when that
     * string is empty.
     */
    private Observable<String> getAuthorizedToken() {
        return getCachedToken().flatMap(new Func1<String, Observable<String>>() {
            @Override
            public Observable<String> call(String token) {
                Observable<String> tokenObservable;

                if (token.isEmpty())
                    tokenObservable = requestToken();
                else
                    tokenObservable = Observable.just(token);

                return tokenObservable;
            }
        });
    }

    private void checkNestActivation() {
        showWaitDialog();

        // If anything in this first chain fails, for example a stale cached token giving a non-200
        // status, onErrorResumeNext fetches a fresh token and asks for activation once more.
        Subscription subscription = getAuthorizedToken()
        .flatMap(new Func1<String, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(String token) {
                return requestNestActivation(token);
            }
        })
        .onErrorResumeNext(requestToken().flatMap(new Func1<String, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(String authorization) {
                return requestNestActivation(authorization);
            }
        }))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<Object>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                showErrorDialog();
            }

            @Override
            public void onNext(Object o) {
                handleActivation((boolean) o);
            }

            // When activated, both loads start together and the wait dialog stays up until they
            // finish; when not activated, the sign-in panel is shown.
            public void handleActivation(boolean activated) {
                if (activated) {
                    loadUserFeatures(true);
                    loadStructures();
                }
                else {
                    showState(stateSignIn);
                    dismissWaitDialog();
                }
            }
        });

        subscriptions.add(subscription);
    }

    /**
     * Fire-and-forget: success is ignored, while a failure shows the error dialog, which also
     * cancels every other request.
     */
    private void postUserFeature(final NestPostData postData) {
        Subscription subscription = getAuthorizedToken()
        .flatMap(new Func1<String, Observable<Object>>() {
            @Override
            public Observable<Object> call(String authorization) {
                return HttpManager.getInstance().postNestUserFeature(authorization, postData);
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<Object>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                showErrorDialog();
            }

            @Override
            public void onNext(Object o) {
            }
        });

        subscriptions.add(subscription);
    }

    /**
     * Stores the chosen structure as the user's "structure" item; on success the features are
     * reloaded and, with refreshStructure false, go straight to loadFeatureText.
     */
    private void postStructureSelection() {
        final NestPostData postData = buildPostData("structure", new NestData("structureId", selectedStructureId));

        Subscription subscription = getAuthorizedToken()
        .flatMap(new Func1<String, Observable<Object>>() {
            @Override
            public Observable<Object> call(String authorization) {
                return HttpManager.getInstance().postNestUserFeature(authorization, postData);
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<Object>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                showErrorDialog();
            }

            @Override
            public void onNext(Object o) {
                loadUserFeatures(false);
            }
        });

        subscriptions.add(subscription);
    }

    private Observable<String> getCachedToken() {
        // Observable.just captures the value when getAuthorizedToken builds the chain, not when it
        // is subscribed.
        return Observable.just(AppConfig.authorization);
    }

    /**
     * Runs the OAuth call on the subscribing thread. On status 200 it stores "token_type
     * access_token" (for example "Bearer abc") as AppConfig.authorization, stores the id token,
     * and emits the authorization string. A parse failure clears both values and errors with
     * errorParsingToken; any other status errors with the code as text, such as "401".
     */
    private Observable<String> requestToken() {

        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                HttpsOAuthConnect olapConnect = new HttpsOAuthConnect(getActivity().getApplicationContext());
                ResponseData reponseData = olapConnect.requestIdToken();
                int responseStatus = reponseData.getStatus();
                if (responseStatus == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(reponseData.getData());
                        String tokenType = jsonObject.getString("token_type");
                        String accessToken = jsonObject.getString("access_token");
                        String idToken = jsonObject.getString("id_token");

                        // Set the authorization string
                        AppConfig.authorization = tokenType + " " + accessToken;
                        AppConfig.idToken = idToken;

                        subscriber.onNext(AppConfig.authorization);
                    }
                    catch(Exception ex) {
                        AppConfig.authorization = "";
                        AppConfig.idToken = "";

                        subscriber.onError(new Throwable(errorParsingToken));
                    }
                }
                else {
                    subscriber.onError(new Throwable(Integer.toString(responseStatus)));
                }
            }
        });
    }

    /**
     * Reads items[0].data[0].value: empty items gives false, "true" in any case gives true, and
     * any other value gives false. A missing field errors with errorParsingNestActivation and a
     * non-200 status errors with the code.
     */
    private Observable<Boolean> requestNestActivation(final String token) {

        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                HttpsThirdPartyConnect thirdPartyConnect = new HttpsThirdPartyConnect(AppConfig.getContext());

                // Get the Nest activation status
                ResponseData responseData = thirdPartyConnect.getNestActivationStatus(
                    token);

                int responseStatus = responseData.getStatus();
                if (responseStatus == 200) {
                    try {
                        JSONObject jsonData = new JSONObject(responseData.getData());
                        final JSONArray jsonArray = jsonData.getJSONArray("items");

                        // If no data in the items list then the activation wasn't set
                        if (jsonArray.length() == 0) {
                            subscriber.onNext(false);
                        }
                        else {
                            String activatedValue = jsonArray.getJSONObject(0)
                                .getJSONArray("data")
                                .getJSONObject(0)
                                .getString("value");

                            subscriber.onNext("true".equalsIgnoreCase(activatedValue) ? true : false);

                        }
                        subscriber.onCompleted();

                    } catch (Exception ex) {
                        subscriber.onError(new Throwable(errorParsingNestActivation));
                    }
                } else {
                    subscriber.onError(new Throwable(Integer.toString(responseStatus)));
                }
            }
        });

    }

    /**
     * Names appear in the map's iteration order, and onNestStructureNextClicked maps the chosen
     * name back to its id by searching the same map.
     */
    private void populateStructurePicker(Map<String, Map<String, String>> structures) {
        ArrayList<String> structureValues = new ArrayList<>();

        for (Map.Entry entry : structures.entrySet()) {
            Map<String, String> map =  ((Map<String, String>)entry.getValue());
            String value = map.get(structureNameKey);
            structureValues.add(value);
        }

        String[] displayedValues = structureValues.toArray(new String[structureValues.size()]);

        numberPickerNestStructure.setMinValue(0);
        numberPickerNestStructure.setMaxValue(structureValues.size() - 1);
        numberPickerNestStructure.setDisplayedValues(displayedValues);
        // With wrapping off, the wheel stops at the first and last structure instead of cycling.
        numberPickerNestStructure.setWrapSelectorWheel(false);
    }

    /**
     * Fires only if the wait dialog is still up 30 seconds after showWaitDialog, since
     * dismissWaitDialog removes it.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            showErrorDialog();
        }
    };

    /**
     * Replaces any open dialog and pending timeout, so at most one timeout is waiting at a time;
     * 30000 ms is 30 seconds.
     */
    private void showWaitDialog() {
        dismissWaitDialog();
        dismissErrorDialog();

        waitDialog = new ProgressDialog2(getActivity(), getString(R.string.popup_please_wait), getString(R.string.loading_information));
        waitDialog.show();

        handler = new Handler();
        handler.postDelayed(timeoutRunnable, 30000l);
    }

    private void dismissWaitDialog() {
        if (waitDialog != null) {
            waitDialog.dismiss();
            waitDialog = null;
        }
        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
            handler = null;
        }
    }

    private void showErrorDialog() {
        dismissWaitDialog();
        dismissErrorDialog();

        // Cancels all requests so that later callbacks cannot replace the error with a different
        // screen.
        subscriptions.clear();

        errorDialog = new MessageDialog(getActivity(), R.string.popup_oops, R.string.popup_error_somethingwentwrong, R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                Activity activity = getActivity();
                // OK asks OvenMainActivity to select menu entry 0; under any other host activity
                // it only closes the dialog.
                if (activity instanceof OvenMainActivity)
                    ((OvenMainActivity)activity).notifyMenuSelected(0);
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

    // Loads the oven's Nest feature texts and builds the control list from them.
    private void loadFeatureText() {
        Subscription subscription = getAuthorizedToken()
        .flatMap(new Func1<String, Observable<NestTextList>>() {
            @Override
            public Observable<NestTextList> call(String authorization) {
                return HttpManager.getInstance().getNestFeatureText("oven");
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<Object>() {
            // Completion dismisses the wait dialog that was opened at resume or by the next
            // button.
            @Override
            public void onCompleted() {
                dismissWaitDialog();
            }

            @Override
            public void onError(Throwable e) {
                showErrorDialog();
            }

            @Override
            public void onNext(Object o) {
                handleFeatureText((NestTextList) o);
            }

            // textList is set before applyDefaultFeatures because that method reads it to find
            // default values.
            public void handleFeatureText(NestTextList list) {
                textList = list;
                applyDefaultFeatures();
                buildFeatureList(list);
                showState(stateNestControl);
            }
        });

        subscriptions.add(subscription);
    }

    /**
     * Used when turning off a feature whose structure flag is not "true". Yes applies and posts
     * the change; No puts the switch back with the listener detached, so the revert does not fire
     * the toggle handler again.
     */
    private void confirmFeatureOff(final CompoundButton buttonView, final NestFeature feature, final NestDescriptionAdapter adapter, final boolean isChecked) {
        new ConfirmDialog(getActivity(), R.string.oven_nest_structure_protect_note_off, R.string.oven_nest_button_yes, R.string.oven_nest_button_no,
                new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                feature.enabled = isChecked;

                final NestData data = new NestData("status", Boolean.toString(isChecked));
                final NestPostData postData = buildPostData(feature.tag, data);

                postUserFeature(postData);
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                adapter.listener = null;
                buttonView.setChecked(!isChecked);
                adapter.listener = toggleListener;
            }
        }).show();
    }

    /**
     * Used when turning on a feature whose structure flag is not "true": the user is only informed
     * and the switch is put back, again with the listener detached.
     */
    private void showProtectNote(final CompoundButton buttonView, final NestDescriptionAdapter adapter, final boolean isChecked) {
        new MessageDialog(getActivity(), R.string.oven_nest_structure_protect_note, R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                adapter.listener = null;
                buttonView.setChecked(!isChecked);
                adapter.listener = toggleListener;
            }
        }).show();
    }

    private void buildFeatureList(NestTextList list) {

        final NestDescriptionAdapter adapter = new NestDescriptionAdapter();
        // Looks up the feature tag in the current structure. A value of "true" posts the change at
        // once; any other value goes through a dialog; a missing tag shows the error dialog; an
        // unknown structure ignores the toggle.
        toggleListener = new NestDescriptionAdapter.FeatureToggleListener() {
            @Override
            public void onFeatureToggled(CompoundButton buttonView, boolean isChecked, NestFeature feature) {
                Map<String, String> currentStructure = structuresById.get(selectedStructureId);

                if (currentStructure != null) {
                    if (feature != null && currentStructure.get(feature.tag) != null) {
                        if (currentStructure.get(feature.tag).equalsIgnoreCase("true")) {
                            feature.enabled = isChecked;

                            final NestData data = new NestData("status", Boolean.toString(isChecked));
                            final NestPostData postData = buildPostData(feature.tag, data);

                            postUserFeature(postData);
                        }
                        else {
                            if (!isChecked)
                                confirmFeatureOff(buttonView, feature, adapter, isChecked);
                            else
                                showProtectNote(buttonView, adapter, isChecked);
                        }
                    }
                    else {
                        showErrorDialog();
                    }
                }
            }
        };
        adapter.listener = toggleListener;

        // Item name to that item's "status" value; if an item has several, the last one is kept.
        Map<String, String> statusByName = new HashMap<String, String>();

        Iterator<NestItems> nestList = userDataList.items.iterator();
        while (nestList.hasNext()) {

            NestItems i = nestList.next();

            NestData data = null;
            Iterator<NestData> dataIterator = i.data.iterator();
            while (dataIterator.hasNext()) {
                data = dataIterator.next();

                if (data.getKey().equalsIgnoreCase("status"))
                        statusByName.put(i.name, data.getValue());
            }
        }

        // Rows follow the text list's order, and a text item with no user status gets no row. For
        // example, user item "x" with status "TRUE" and a text item named "x" give a checked row
        // with the text's title and description.
        Iterator<NestTextItem> textIterator = list.items.iterator();
        while (textIterator.hasNext()) {
            NestTextItem textItem = textIterator.next();

            if (statusByName.containsKey(textItem.name)) {
                String value = statusByName.get(textItem.name);
                adapter.addFeature(value.equalsIgnoreCase("true"), textItem.title, textItem.description, textItem.name);
            }
        }

        nestFeatureDescriptionListView.setAdapter(adapter);
        nestFeatureDescriptionListView.invalidate();
    }

    // refreshStructure selects whether the structure view or the feature list is refreshed afterwards.
    public void loadUserFeatures(final boolean refreshStructure) {
        Subscription subscription = getAuthorizedToken()
        .flatMap(new Func1<String, Observable<NestUserDataList>>() {
            @Override
            public Observable<NestUserDataList> call(final String authToken) {

                // The first 12 characters, upper-cased, form the appliance id: "abcdef123456_u@h"
                // gives "ABCDEF123456". A shorter extra throws inside flatMap, which RxJava routes
                // to onError and the error dialog.
                String applianceId = getActivity().getIntent().getStringExtra(jidExtraKey);

                // Strip off any extra info and upper case
                applianceId = applianceId.substring(0, 12).toUpperCase();

                return HttpManager.getInstance().getNestUserFeatureList(authToken, applianceId);
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<Object>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                showErrorDialog();
            }

            @Override
            public void onNext(Object o) {
                handleUserFeatures((NestUserDataList) o);
            }

            // With refreshStructure true the structure view decides what comes next, and it waits
            // for loadStructures too; with false the feature texts load straight away.
            public void handleUserFeatures(final NestUserDataList data) {
                userDataList = data;
                userDataLoaded = true;

                for (NestItems item : data.items) {
                    for (NestData subItem : item.data) {
                    }
                }

                if (refreshStructure)
                    refreshStructureView();
                else
                    loadFeatureText();
            }
        });

        subscriptions.add(subscription);
    }

    /**
     * Builds structuresById from each item's key/value pairs, keyed by its "structureId" value, so
     * a repeated id replaces the earlier entry. It then fills the picker and joins
     * refreshStructureView.
     */
    private void loadStructures() {
        Subscription subscription = getAuthorizedToken()
        .flatMap(new Func1<String, Observable<NestStructures>>() {
            @Override
            public Observable<NestStructures> call(final String authToken) {
                return HttpManager.getInstance().getNestStructures(authToken);
                }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<Object>() {
            @Override
            public void onCompleted() {
                dismissWaitDialog();
            }

            @Override
            public void onError(Throwable e) {
                showErrorDialog();
            }

            @Override
            public void onNext(Object o) {
                handleStructures((NestStructures)o);
                }

            public void handleStructures(NestStructures structures) {
                structuresById = new HashMap<String, Map<String, String>>();

                for (NestItems item : structures.items) {
                    Map<String, String> itemValuesMap = new HashMap<String, String>();

                    for (NestData data : item.data) {
                        itemValuesMap.put(data.getKey(), data.getValue());
                    }

                    // Build a new map to be place in the parent map
                    String structureId = itemValuesMap.get("structureId");
                    structuresById.put(structureId, itemValuesMap);
                }

                populateStructurePicker(structuresById);

                structuresLoaded = true;

                refreshStructureView();
            }
        });

        subscriptions.add(subscription);

    }

    private void refreshStructureView() {

        // Since we're loading both structure data and the user data, wait for them to finish downloading
        // before updating the UI
        if ((structuresLoaded && userDataLoaded) || navigatingBack) {

            // The selected id comes from the user's "structure" item, taking the last value in its
            // data; with no such item the current selection stays.
            Iterator<NestItems> nestList = userDataList.items.iterator();
            while (nestList.hasNext()) {

                NestItems i = nestList.next();

                NestData data = null;
                Iterator<NestData> dataIterator = i.data.iterator();
                while (dataIterator.hasNext()) {
                    data = dataIterator.next();

                    if (i.name.equals("structure"))
                        selectedStructureId = data.getValue();
                }

            }

            // ..and Reset the flags
            structuresLoaded = false;
            userDataLoaded = false;

            // A selected id that the structures do not contain, as when none was ever chosen,
            // shows a dash.
            if (structuresById.containsKey(selectedStructureId)) {
                Map<String, String> structure = structuresById.get(selectedStructureId);
                textNestStructure.setText(structure.get(structureNameKey));
            }
            else {
                textNestStructure.setText(R.string.dash);
            }

            // A known structure goes on to the feature list; an unknown one, or a back press,
            // shows the picker and ends the wait.
            if (structuresById.containsKey(selectedStructureId) && !navigatingBack) {
                loadFeatureText();
            } else {
                showState(stateNestStructure);
                dismissWaitDialog();
            }

            navigatingBack = false;
        }
    }

    /**
     * With jid "abcdef123456_user42@host", "_" is at 12 and "@" at 19, giving user id "user42" and
     * appliance id "ABCDEF123456". If "@" is missing or comes before "_", the user id runs to the
     * end; with no "_" it starts at index 0.
     */
    private NestPostData buildPostData(String targetName, NestData nestData)
    {
        String selectedJidWithResource = getActivity().getIntent().getStringExtra(jidExtraKey);

        int jidStart = selectedJidWithResource.indexOf("_");
        int jidEnd = selectedJidWithResource.indexOf("@");
        if (jidStart >= jidEnd)
            jidEnd = selectedJidWithResource.length();
        String applianceUserId = selectedJidWithResource.substring(jidStart + 1, jidEnd);

        String applianceId = selectedJidWithResource.substring(0, 12);
        applianceId = applianceId.toUpperCase();

        NestPostData postData = new NestPostData();
        postData.setApplianceId(applianceId);
        postData.setUserId(applianceUserId);
        postData.setName(targetName);
        postData.getData().add(nestData);

        return postData;
    }

    /**
     * Posts status "false" for every item except "structure", each as its own request that is not
     * awaited before the structure selection is posted.
     */
    private void resetControlFeatures() {
        Iterator<NestItems> nestList = userDataList.items.iterator();
        while (nestList.hasNext()) {

            NestItems i = nestList.next();

            if (!i.name.equals("structure")) {
                NestData data = new NestData("status", "false");
                final NestPostData postData = buildPostData(i.name, data);
                postUserFeature(postData);
            }
        }
    }

    /**
     * Runs when the user data has at most one item, as for a new user with only a structure
     * choice. For each key of the selected structure that matches a text item name, it posts that
     * item's default value, then reruns checkNestActivation so the screen reloads.
     */
    private void applyDefaultFeatures() {
        // If it's new, there isn't any userdata
        if (userDataList.items.size() <= 1 && !defaultsApplied) {
            defaultsApplied = true;
            for (Map.Entry<String, String> entry : structuresById.get(selectedStructureId).entrySet()) {

                // Go through and look for the defaultvalue tag
                if (textList != null) {
                    for (NestTextItem item : textList.items) {
                        if (entry.getKey().equals(item.name)) {
                            NestData data = new NestData("status", item.defaultvalue);
                            final NestPostData postData = buildPostData(item.name, data);
                            postUserFeature(postData);
                        }
                    }
                }
            }

            // Request the activation...
            checkNestActivation();
        }
    }

    // Manage the display using a state driven approach
    private void showState(final String state) {
        // Hiding all three panels first means at most one is visible; the reset state and any
        // unknown state leave all three hidden.
        layoutSignIn.setVisibility(View.GONE);
        layoutControl.setVisibility(View.GONE);
        layoutStructure.setVisibility(View.GONE);

        switch (state) {
            case stateSignIn:

                currentState = stateSignIn;
                layoutSignIn.setVisibility(View.VISIBLE);

                break;

            case stateNestControl:

                currentState = stateNestControl;
                layoutControl.setVisibility(View.VISIBLE);

                break;
            case stateNestStructure:

                currentState = stateNestStructure;
                layoutStructure.setVisibility(View.VISIBLE);

                break;
            case stateReset:
                currentState = stateReset;
                break;
            default:
                currentState = stateReset;
                break;
        }
    }
}
