/*
 * Shows the user's appliances as a list of cards that can be reordered and swiped, and keeps each
 * card's status current. In onResume the appliance list is fetched over HTTP, merged into
 * ApplianceStore and loaded into the adapter in the saved order. After that, XMPP roster and data
 * callbacks set needsRefresh, and a task repeating every second applies it to the cards. Tapping a
 * card with a model number starts two asynchronous steps, a cache request and a model lookup,
 * whose results are joined in the state bit field; navigateByState opens the next screen once the
 * needed results are in. Listeners, the notification receiver and the refresh loop are added in
 * onResume and removed in onPause, and several dialog fields are each closed through their own
 * dismiss method.
 */
package com.ge.monogram.applianceUI.dashboard;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.commonframework.AppConfig;
import com.ge.commonframework.appliance.ApplianceInfo;
import com.ge.commonframework.appliance.ApplianceStore;
import com.ge.commonframework.connection.ConnectionEvent;
import com.ge.commonframework.connection.ConnectionListener;
import com.ge.commonframework.connection.ConnectionManager;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.https.jsonstructure.ApplianceItem;
import com.ge.commonframework.https.jsonstructure.ApplianceList;
import com.ge.commonframework.https.jsonstructure.ModelInformation;
import com.ge.commonframework.systemUtility.DataManager;
import com.ge.commonframework.systemUtility.DebugLog;
import com.ge.commonframework.xmpp.XmppDataResponse;
import com.ge.commonframework.xmpp.XmppError;
import com.ge.commonframework.xmpp.XmppListener;
import com.ge.commonframework.xmpp.XmppManager;
import com.ge.commonframework.xmpp.XmppRosterResponse;
import com.ge.monogram.InvalidCertificateActivity;
import com.ge.monogram.LocaleHelper;
import com.ge.monogram.MainThreadHelper;
import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.SplashActivity;
import com.ge.monogram.WelcomeActivity;
import com.ge.monogram.appliance.ApplianceApi;
import com.ge.monogram.applianceUI.BaseActivity;
import com.ge.monogram.applianceUI.dashboard.helper.DashboardItemsListener;
import com.ge.monogram.applianceUI.dashboard.helper.DragStartListener;
import com.ge.monogram.applianceUI.dashboard.helper.ItemClickListener;
import com.ge.monogram.applianceUI.dashboard.helper.SwipeCallback;
import com.ge.monogram.callback.BooleanCallback;
import com.ge.monogram.commissioning.CommissioningCheckModelNumberActivity;
import com.ge.monogram.commissioning.CommissioningSelectApplianceActivity;
import com.ge.monogram.html.PrivacyPolicyDialog;
import com.ge.monogram.settings.SettingsMainActivity;
import com.ge.monogram.viewUtility.MessageDialog;
import com.ge.monogram.viewUtility.ProgressDialog2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import rx.Observer;

/**
 * Dashboard activity
 */
public class DashboardActivity extends BaseActivity implements BooleanCallback, ItemClickListener, DashboardItemsListener, DragStartListener {

    private Toolbar toolbar;
    /**
     * Static, so it is shared by every instance of this activity, and at most one notification
     * dialog exists at a time; onDestroy dismisses it and sets it back to null.
     */
    private static MessageDialog notificationDialog = null;

    private BroadcastReceiver notificationReceiver = null;

    private DashboardAdapter adapter = null;
    /**
     * Set from listener callbacks and from the server list result; refreshAdapter reads it on the
     * next refresh tick and clears it only after a pass that actually ran.
     */
    private boolean needsRefresh = false;

    /**
     * Posts itself again after each run, giving a refresh loop every refreshInterval milliseconds
     * that onResume starts.
     */
    private Runnable refreshTask;
    private final long refreshInterval = 1000;
    private ArrayList<ApplianceInfo> applianceList;

    private android.support.v7.widget.helper.ItemTouchHelper itemTouchHelper;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private ProgressDialog2 connectWaitDialog = null;
    private ProgressDialog2 cacheWaitDialog = null;
    private MessageDialog connectivityDialog = null;
    private MessageDialog oopsDialog = null;
    private boolean fromCommissioning = false;

    /**
     * Stays false until the first XMPP data message arrives, and is passed to each
     * DashboardItem.update call.
     */
    private boolean hasReceivedData = false;
    /**
     * Tracks the last connection event, so onConnected shows the wait dialog only when the
     * connection had been lost before.
     */
    private boolean connected = true;
    private boolean fromCommissioningOops = false;
    /**
     * The last broadcast message shown; the receiver ignores a message equal to it, and dismissing
     * the dialog or tapping a card resets it to "".
     */
    private String lastNotificationMessage = "";

    /**
     * JID whose cache response completes the current card selection; "" means no cache response is
     * awaited.
     */
    private String selectedJid = "";
    /**
     * Bit field joining the asynchronous results of a card selection; requestSelectedCache resets
     * it to 0.
     */
    private int state = 0;
    /**
     * Fires after 15 seconds if the selected appliance's cache has not arrived; cancelCacheTimeout
     * stops it.
     */
    private Timer cacheTimeoutTimer;

    /**
     * Holds the HTTP subscriptions; onPause and the cache timeout clear it, which unsubscribes any
     * pending request.
     */
    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();

    RecyclerView recyclerView = null;

    private final int MODE_DESTINATION = 0x01;
    private final int MODE_COMMISSIONING = 0x02;

    private final int STEP_PENDING = 0x04;
    private final int STEP_DONE = 0x08;

    /**
     * Not null while a tapped card is waiting to navigate; refreshAdapter skips its pass while
     * this is set, and it also supplies the shared element for the transition.
     */
    private View selectedView = null;

    /**
     * Built in onItemClick and carries the selection extras; the navigate, timeout and error paths
     * set it back to null.
     */
    private Intent selectedIntent;
    /**
     * Filled by syncApplianceList with Update, Add or Remove for each JID; onCompleted rebuilds
     * the cards only when it has entries.
     */
    private HashMap<String, String> jidStatusMap = new HashMap<>();
    /**
     * ERD keys whose published changes cause a card refresh.
     */
    private HashSet<String> watchedErdKeys = new HashSet<>();

    private boolean privacyCheckAllowed = true;
    /**
     * Together with privacyCheckAllowed this decides whether dismissConnectWait runs the
     * privacy-policy check.
     */
    private boolean privacyCheckPending = false;
    private PrivacyPolicyDialog privacyPolicyDialog = new PrivacyPolicyDialog();

    // The two lowest bits of state hold the mode, the next two bits hold the step
    private int getMode() {
        return state & 0x03;
    }

    private void setMode(int mode) {
        // The old mode bits are cleared before the OR so two modes never combine; with state 0x04,
        // setMode(MODE_DESTINATION) gives 0x05.
        state &= ~0x03;
        state |= mode;
        // Each change to mode or step re-checks navigation, so whichever of the two results
        // arrives second starts the move to the next screen.
        navigateByState();
    }

    private int getStep() {
        // The mask 0x0C keeps bits 2 and 3; for state 0x05 this returns STEP_PENDING (0x04).
        return state & 0x0C;
    }

    private void setStep(int step) {
        state &= ~0x0C;
        state |= step;
        navigateByState();
    }

    /**
     * Commissioning mode navigates as soon as it is set, without waiting for the cache step.
     * Destination mode needs both STEP_PENDING and MODE_DESTINATION, for example state 0x05.
     */
    private void navigateByState() {
        int step = getStep();
        int mode = getMode();

        if (mode == MODE_COMMISSIONING) {
            cancelCacheTimeout();
            // Clearing selectedJid means a cache response that arrives later no longer matches and
            // does not call setStep.
            selectedJid = "";
            selectedIntent.setClass(this, CommissioningCheckModelNumberActivity.class);
            startActivity(selectedIntent);

            selectedIntent = null;

        } else if (step == STEP_PENDING && mode == MODE_DESTINATION) {
            try {
                // The destination class name was stored in onItemClick from the card's
                // activityClass and is resolved here by reflection.
                String identifier = selectedIntent.getStringExtra("DestinationActivity");
                selectedIntent.setClass(this, Class.forName(identifier));

                if (Build.VERSION.SDK_INT >= 21) {
                    android.support.v4.app.ActivityOptionsCompat options = android.support.v4.app.ActivityOptionsCompat.makeSceneTransitionAnimation(this, selectedView, getString(R.string.shared_transition));
                    startActivity(selectedIntent, options.toBundle());
                } else {
                    startActivity(selectedIntent);
                }

            } catch (Exception ignored) {
            }

            // These fields are cleared even when reflection or startActivity threw, so
            // refreshAdapter, which waits on selectedView, starts running again.
            selectedIntent = null;
            selectedView = null;
            cancelCacheTimeout();
        }
    }

    /**
     * Stops the 15-second cache timer and closes the cache wait dialog; it does nothing harmful
     * when neither exists.
     */
    private void cancelCacheTimeout() {
        if(cacheTimeoutTimer != null) {
            cacheTimeoutTimer.cancel();
            cacheTimeoutTimer.purge();
            cacheTimeoutTimer = null;
        }

        dismissCacheWait();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The shared-element enter transition is set only on API levels above 21.
        if(Build.VERSION.SDK_INT > 21) {
            Transition transition = TransitionInflater.from(this).inflateTransition(R.transition.change_image_transform);
            getWindow().setSharedElementEnterTransition(transition);
        }

        // waitingForConnection belongs to BaseActivity; after a restore without an XMPP connection
        // it makes onResume show the wait dialog.
        if (savedInstanceState != null && !XmppManager.getInstance().isConnected()) {
            waitingForConnection = true;
        }

        Bundle bundle = getIntent().getExtras();

        if(bundle != null) {
            String msg = bundle.getString("notificationMessage");

            // A launch that carries a notification message restarts the app through SplashActivity
            // in a cleared task. finish() does not end onCreate, so the rest of the setup below
            // still runs.
            if(msg != null) {
                Intent intent = new Intent(this, SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("notificationMessage", msg);

                startActivity(intent);
                finish();
            }
        }

        setContentView(R.layout.activity_dashboard);

        toolbar = findViewById(R.id.app_bar);
        toolbar.setTitle("");

        TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setText(getString(R.string.toolbar_title).toUpperCase());

        if(!AppConfig.isProduction()) {
            toolbar.setLogo(R.drawable.ic_field_badge);
        }

        setSupportActionBar(toolbar);

        recyclerView = findViewById(R.id.listCardAppliance);
        adapter = new DashboardAdapter(this, this, this, this);

        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // Change, move and add animations are set to zero, so the item changes posted every second
        // do not animate.
        itemAnimator.setChangeDuration(0);
        itemAnimator.setMoveDuration(0);
        itemAnimator.setAddDuration(0);

        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // SwipeCallback wraps the adapter, so swipes and drags through ItemTouchHelper reach the
        // adapter, which then reports the new order through onItemsUpdated.
        SwipeCallback callback = new SwipeCallback(adapter);
        itemTouchHelper = new android.support.v7.widget.helper.ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        final View addButton = this.findViewById(R.id.addCardAppliance);
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Before commissioning starts, app-state tracking, the notification receiver and
                // both listeners are detached, so this activity does not react while the
                // commissioning screens are in front.
                setAppStateTracking(false);
                unregisterNotificationReceiver();
                XmppManager.getInstance().removeListener(xmppListener);

                Intent intent = new Intent(DashboardActivity.this, CommissioningSelectApplianceActivity.class);

                android.support.v4.app.ActivityOptionsCompat options = android.support.v4.app.ActivityOptionsCompat.makeSceneTransitionAnimation(DashboardActivity.this, addButton, getString(R.string.shared_transition_reveal));
                startActivity(intent, options.toBundle());

                ConnectionManager.getInstance().removeListener(connectionListener);
            }
        });

        // Setting the flag first makes the refreshAdapter call below do a full pass on first load.
        needsRefresh = true;
        refreshTask = new Runnable() {
            @Override
            public void run() {
                refreshAdapter();
                MainThreadHelper.postDelayed(refreshTask, refreshInterval);
            }
        };

        // The private preference file holds the user's card order under the key
        // json_list_sorted_jid.
        preferences = getApplicationContext().getSharedPreferences("preference_dashboard", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        //first loading
        adapter.setItems(getSortedItems());
        refreshAdapter();

        // These extras decide in onResume whether an XMPP connection is started and a wait dialog
        // is shown.
        fromCommissioning = getIntent().getBooleanExtra("fromCommissioning", false);
        fromCommissioningOops = getIntent().getBooleanExtra("fromCommissioningOops", false);

        String text = getIntent().getStringExtra("notification");
        if (text != null)
            showNotification(text);

        // Publish messages for keys in this set cause a card refresh; the set is filled once per
        // instance.
        if(watchedErdKeys.isEmpty()) {

            watchedErdKeys.add("0x0007");
            watchedErdKeys.add("0x0008");
            watchedErdKeys.add("0x1010");
            watchedErdKeys.add("0x1009");
            watchedErdKeys.add("0x1016");
            watchedErdKeys.add("0x1007");
            watchedErdKeys.add("0x101c");
            watchedErdKeys.add("0x1019");
            watchedErdKeys.add("0x5007");
            watchedErdKeys.add("0x5101");
            watchedErdKeys.add("0x5201");
            watchedErdKeys.add("0x5109");
            watchedErdKeys.add("0x5209");
            watchedErdKeys.add("0x5104");
            watchedErdKeys.add("0x5204");
            watchedErdKeys.add("0x5009");

            watchedErdKeys.add("0x5203");
            watchedErdKeys.add("0x5103");
            watchedErdKeys.add("0x300e");
            watchedErdKeys.add("0xd004");
            watchedErdKeys.add("0x3001");
            watchedErdKeys.add("0x5a09");
            watchedErdKeys.add("0x5a0e");
            watchedErdKeys.add("0x5a0c");
        }

        ButterKnife.bind(this);

        // The test button is shown only while the application's commissioningTestMode is set; a
        // missing view is caught and logged.
        try {
            findViewById(R.id.auto_test_button).setVisibility(MonogramApplication.getInstance().commissioningTestMode? View.VISIBLE : View.GONE);
        } catch(NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // setIntent makes the later getIntent calls in onResume read this intent's extras, such as
        // fromCommissioningOops, and not the launch intent's.
        setIntent(intent);

        if (intent.getExtras() != null) {
            String text = intent.getExtras().getString("notificationMessage");
            if (text != null && !text.isEmpty()) {
                showNotification(text);
            }
        }

        super.onNewIntent(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_dashboard, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            Intent intent = new Intent(this, SettingsMainActivity.class);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setTitle(CharSequence title) {
        TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setText(title);
    }

    @Override
    protected void onResume() {
        // Tracking is switched back on here because the add button and the test button switch it
        // off before leaving.
        setAppStateTracking(true);

        DebugLog.log(DashboardActivity.class,
            "[Locale] default: " + Locale.getDefault() + ", Helper: " + LocaleHelper.getSavedLanguage(this) + ", " + getResources().getConfiguration().locale);

        // Only the language is compared; when it differs from the saved language, the
        // configuration is set to the default locale and the resources are updated before
        // super.onResume.
        if(!getResources().getConfiguration().locale.getLanguage().equals(LocaleHelper.getSavedLanguage(this))) {
            Configuration config = getResources().getConfiguration();
            config.setLocale(Locale.getDefault());
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }

        super.onResume();

        // Resetting the flag here means the test button's effect lasts for a single commissioning
        // run.
        MonogramApplication.getInstance().commissioningTestMode = false;

        // Each resume fetches the server list again; the result arrives asynchronously and
        // rebuilds the cards in onCompleted.
        loadApplianceList();
        selectedView = null;

        // Starts the one-second refresh loop, which runs refreshTask until onPause calls
        // MainThreadHelper.cancelAll.
        MainThreadHelper.postDelayed(refreshTask, refreshInterval);
        XmppManager.getInstance().addListener(xmppListener);

        // A wait dialog is shown when a connection is pending or commissioning just ended, but not
        // while the connectivity dialog is showing or a wait dialog already exists;
        // onRosterUpdated closes it.
        if ((waitingForConnection || fromCommissioning || fromCommissioningOops)) {
            fromCommissioningOops = false;

            if (((connectivityDialog == null) || (!connectivityDialog.isShowing())) && connectWaitDialog == null) {
                connectWaitDialog = new ProgressDialog2(
                        this, getString(R.string.popup_please_wait), getString(R.string.notification_wait_content)
                );

                connectWaitDialog.show();
            }
        }

        // The flag is read again from the current intent, which onNewIntent may have replaced,
        // because the block above cleared it.
        fromCommissioningOops = getIntent().getBooleanExtra("fromCommissioningOops", false);
        // After commissioning a new XMPP connection is made from the stored credentials;
        // otherwise, if already connected, a fresh cache is requested for every appliance.
        if (fromCommissioning || fromCommissioningOops) {
            connectToXmpp();
        } else if (XmppManager.getInstance().isConnected())
            XmppManager.getInstance().requestCacheToAll();

        ConnectionManager.getInstance().addListener(connectionListener);
        registerNotificationReceiver();
    }

    @Override
    protected void onPause() {
        // Teardown mirrors onResume: the loop, the XMPP listener and the receiver are detached,
        // and any pending cache wait and HTTP subscriptions are cancelled.
        MainThreadHelper.cancelAll();

        XmppManager.getInstance().removeListener(xmppListener);

        unregisterNotificationReceiver();
        dismissOopsDialog();
        cancelCacheTimeout();
        subscriptions.clear();
        // This marks the privacy-policy check as pending again, so the next closing of the connect
        // wait dialog runs it.
        resetPrivacyPolicyCheck();

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Nulling the adapter makes refreshAdapter and onCompleted skip any work that comes in
        // late; the refresh task and XMPP listener are dropped as well.
        super.onDestroy();

        adapter = null;
        ConnectionManager.getInstance().removeListener(connectionListener);

        if (notificationDialog != null) {
            notificationDialog.dismiss();
            notificationDialog = null;
        }

        xmppListener = null;
        refreshTask = null;
    }

    @Override
    public void onAppForeground() { super.onAppForeground(); }

    @Override
    public void onAppBackground() {
        super.onAppBackground();
        // On going to the background every stored appliance's data is reset, so values are
        // reloaded from fresh cache responses on return.
        Collection<ApplianceInfo> stores = ApplianceStore.getInstance().getAllAppliances();
        for (ApplianceInfo info : stores)
            info.reset();
    }

    @Override
    public void onBackPressed() {
        // Back sends the user to the home screen and does not finish this activity.
        Intent startMain = new Intent();
        startMain.setAction(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startActivity(startMain);
    }

    /**
     * Runs on the UI thread from onRosterUpdated. Each roster entry is matched to a card by JID;
     * only appliances the store marks available get the new presence, and an available one also
     * gets a cache request.
     */
    private void updateRosterPresence(ArrayList<XmppRosterResponse> rosterList) {

        int count = adapter.getItemCount();
        if (rosterList != null) {
            for (XmppRosterResponse response : rosterList) {
                String jid = response.getJid();

                for (int i = 0; i < count; i++) {
                    //replace the old status
                    DashboardItem item = adapter.getItem(i);
                    // Matching cards are looked up in a nested loop; a roster JID with no card is
                    // skipped, and the break stops at the first match.
                    if (item.applianceId.equals(jid) && ApplianceStore.getInstance().isAvailable(jid)) {
                        item.rawStatus = response.getPresence();

                        if(response.getPresence().equals("available"))
                            XmppManager.getInstance().requestCache(jid);

                        needsRefresh = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Builds one card per supported stored appliance, in store order; getSortedItems then applies
     * the user's saved order.
     */
    public ArrayList<DashboardItem> getApplianceItems() {
        ArrayList<DashboardItem> items = new ArrayList<>();
        // The store hands out a copy of its list, so dropping unsupported types leaves the store
        // unchanged.
        ArrayList<ApplianceInfo> appliances = ApplianceStore.getInstance().getAppliances();

        // The index steps back after each removal so the next entry is not skipped; for
        // [unsupported A, B], removing A at i=0 sets i to -1 and the loop then checks B at index
        // 0.
        for (int i = 0; i < appliances.size(); i++) {
            if (!ApplianceStore.getInstance().isSupportedType(appliances.get(i).getType())) {
                appliances.remove(i);
                i--;
            }
        }

        for (int i = 0; i < appliances.size(); i++) {
            ApplianceInfo appliance = appliances.get(i);
            String key = appliance.getJid();
            String modelNumber = appliance.getModelNumber();

            items.add(DashboardItem.create(appliance.getType(), key, getApplianceName(appliance), modelNumber));

        }

        // An empty list closes the connect wait dialog, since no roster or cache reply is awaited
        // to close it; this can also start the privacy check.
        if(items.size() == 0) {
            dismissConnectWait();
        }

        return items;
    }

    /**
     * Renames the appliance in the store when its type is "03", its name is "fridge" in any case,
     * and ERD 0x101d starts with "04"; the name is then the localized freezer string, so later
     * calls keep it.
     */
    private String getApplianceName(ApplianceInfo appliance) {

        if (appliance.getType().equals("03") && appliance.getName().equalsIgnoreCase("fridge") && appliance.getErdValue("0x101d").startsWith("04")) {
            appliance.setName(getString(R.string.freezer));
        }

        return appliance.getName();
    }

    /**
     * Called by the one-second loop and after data events; it works only when needsRefresh is set.
     * While a card selection is pending the flag stays set, so the pass runs on a later tick.
     */
    private void refreshAdapter() {
        if (needsRefresh) {

            if (adapter == null || selectedView != null)
                return;

            int count = adapter.getItemCount();

            for (int i = 0; i < count; i++) {
                DashboardItem item = adapter.getItem(i);

                String status = ApplianceStore.getInstance().getStatus(item.applianceId);
                String connectionStatus = ApplianceStore.getInstance().getConnectionStatus(item.applianceId);

                // update returns true when the card's displayed state changed; the index is copied
                // into a final local so the posted Runnable can capture it.
                if (item.update(hasReceivedData, status, connectionStatus)) {
                    int position = i;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.getAdapter().notifyItemChanged(position);
                        }
                    });
                }
            }

            try {
                // A full notifyDataSetChanged follows the per-item posts anyway; any exception
                // from it is swallowed.
                recyclerView.getAdapter().notifyDataSetChanged();
            } catch (Exception e) {
            }

            needsRefresh = false;
        }
    }

    @Override
    public void onItemClick(final View view, final int position) {
        // Clearing the last message lets the same notification text be shown again later.
        lastNotificationMessage = "";
        unregisterNotificationReceiver();

        DashboardItem item = adapter.getItem(position);
        String modelNumber = ApplianceStore.getInstance().getModelNumber(item.applianceId);

        // The extras give the destination screen the card's JID, presence, theme, order and model
        // number.
        selectedIntent = new Intent();

        selectedIntent.putExtra("PreviousActivity", DashboardActivity.class.getSimpleName());
        selectedIntent.putExtra("SelectedJid", item.applianceId);
        selectedIntent.putExtra("SelectedPresence", item.rawStatus);
        selectedIntent.putExtra("SelectedTheme", item.themeRes);
        selectedIntent.putExtra("SelectedColor", item.order);
        selectedIntent.putExtra("SelectedModelNumber", modelNumber);

        selectedIntent.putExtra("SourceActivity", "DashboardActivity");
        selectedIntent.putExtra("DestinationActivity", adapter.getItem(position).activityClass.getName());

        selectedView = view;
        // There are three paths: an unavailable appliance opens its screen at once without waiting
        // for data; an empty model number goes to the model check; otherwise the old cache is
        // cleared and the cache and model info are requested.
        if (item.rawStatus.equals("unavailable")) {
            selectedIntent.setClass(this, adapter.getItem(position).activityClass);

            if (Build.VERSION.SDK_INT >= 21) {
                android.support.v4.app.ActivityOptionsCompat options = android.support.v4.app.ActivityOptionsCompat.makeSceneTransitionAnimation(this, view, getString(R.string.shared_transition));
                startActivity(selectedIntent, options.toBundle());
            } else {
                startActivity(selectedIntent);
            }

            selectedIntent = null;
            selectedView = null;

        } else if (modelNumber.equals("")) {
            // With no model number stored, the commissioning model check opens directly and the
            // selection is cleared.
            selectedIntent.setClass(this, CommissioningCheckModelNumberActivity.class);
            startActivity(selectedIntent);

            selectedIntent = null;
            selectedView = null;

        } else {

            // Clearing first means the cards and the destination use only the fresh cache
            // response.
            ApplianceStore.getInstance().clearCache(item.applianceId);
            requestSelectedCache();
        }
    }

    /**
     * Starts the two parts of a selection. The cache response calls setStep(STEP_PENDING) from the
     * XMPP listener, and requestModelInfo calls setMode; navigation happens when both have
     * arrived, or as soon as commissioning mode is set.
     */
    private void requestSelectedCache() {
        // Storing the JID lets onReceivedData know when this appliance's cache has arrived.
        String jid = selectedJid = selectedIntent.getStringExtra("SelectedJid");
        // Resetting the bits keeps a step or mode left from an earlier selection from triggering
        // navigation early.
        state = 0;

        if (cacheWaitDialog == null) {
            cacheWaitDialog = new ProgressDialog2(
                    this, getString(R.string.popup_please_wait), getString(R.string.notification_wait_content)
            );

            cacheWaitDialog.show();
        }

        // The timer thread cannot touch views, so its work is passed to the UI thread; after 15 *
        // 1000 ms it drops the selection, cancels the model lookup through subscriptions.clear and
        // shows the no-cache oops dialog.
        cacheTimeoutTimer = new Timer();
        cacheTimeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        subscriptions.clear();
                        cancelCacheTimeout();
                        selectedJid = "";
                        selectedIntent = null;

                        needsRefresh = true;
                        selectedView = null;

                        // Only one oops dialog is shown; its OK button closes it and nulls the
                        // field through dismissOopsDialog.
                        if (oopsDialog == null) {
                            oopsDialog = new MessageDialog(DashboardActivity.this,
                                    getResources().getString(R.string.popup_oops),
                                    getResources().getString(R.string.popup_error_no_cache),
                                    getResources().getString(R.string.ok),
                                    new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog materialDialog) {
                                            dismissOopsDialog();
                                        }
                                    });
                            oopsDialog.show();
                        }
                    }
                });
            }
        }, 15 * 1000);

        // The cache is requested before the model lookup starts; the two results can come back in
        // either order.
        XmppManager.getInstance().requestCache(jid);

        requestModelInfo();
    }

    /**
     * Moves saved JIDs to the front in their saved order; saved JIDs with no card are skipped, and
     * cards not in the saved list follow in store order. For cards [A,B,C] and saved [C,X,A], C
     * moves to 0 giving [C,A,B], X is skipped, and A moves to 1, so the result is [C,A,B].
     */
    private ArrayList<DashboardItem> getSortedItems() {
        ArrayList<DashboardItem> items = getApplianceItems();

        // An empty string means no saved order, and the store order is returned.
        String jsonItems = preferences.getString("json_list_sorted_jid", "");
        if (!jsonItems.isEmpty()) {
            try {
                JSONArray list = new JSONArray(jsonItems);
                int order = 0;

                for (int i = 0; i < list.length(); i++) {
                    JSONObject object = list.getJSONObject(i);
                    String jid = object.getString("JID");

                    for (int k = 0; k < items.size(); k++) {
                        if (items.get(k).applianceId.equals(jid)) {
                            if (items.size() > order) {
                                    items.add(order, items.remove(k));
                                    order++;
                            }
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON is logged, and the moves done before the failure stay in place.
                e.printStackTrace();
            }
        }

        return items;
    }

    final ConnectionListener connectionListener = new ConnectionListener() {
        @Override
        public void onConnected(final ConnectionEvent event) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // When the connection comes back the connectivity dialog closes, and a wait
                    // dialog is shown only if this activity had recorded a disconnect;
                    // onRosterUpdated closes it.
                    if ((connectivityDialog != null) && connectivityDialog.isShowing()) {
                        dismissConnectivityDialog();
                    }

                    if (connectWaitDialog == null && !connected) {
                        connectWaitDialog = new ProgressDialog2(
                                DashboardActivity.this, getString(R.string.popup_please_wait), getString(R.string.notification_wait_content)
                        );

                        connectWaitDialog.show();
                    }
                }
            });

            connected = true;
        }

        // On disconnect the wait dialog is replaced by a connectivity dialog whose button callback
        // does nothing; onConnected or onError closes it. XMPP is also disconnected so that a
        // fresh connection follows.
        @Override
        public void onDisconnected(final ConnectionEvent event) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ((connectWaitDialog != null) && connectWaitDialog.isShowing()) {
                        dismissConnectWait();
                    }

                    if ((connectivityDialog == null) || (!connectivityDialog.isShowing())) {
                        connectivityDialog = new MessageDialog(DashboardActivity.this,
                                R.string.popup_connectivity,
                                R.string.popup_connectivity_contents, R.string.blank,
                                new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                    }
                                });

                        connectivityDialog.show();
                    }
                }
            });

            XmppManager.getInstance().disconnect();
            connected = false;
        }
    };

    private XmppListener xmppListener = new XmppListener() {
        @Override
        public void onReceivedData(XmppDataResponse response) {
            hasReceivedData = true;
            needsRefresh = true;

            // For a cache response the appliance's name is checked again, since the freezer rename
            // depends on ERD data that the cache supplies.
            if (response.getUri().contains("cache"))
            {
                for (ApplianceInfo info : ApplianceStore.getInstance().getAppliances())
                {
                    if (info.getJid().equals(response.getJid()))
                    {
                        getApplianceName(info);
                        break;
                    }
                }

                if (selectedJid.equals(response.getJid())) {
                    // selectedJid is cleared before setStep so a repeated cache response for the
                    // same appliance cannot run navigation a second time.
                    selectedJid = "";
                    setStep(STEP_PENDING);
                }

            }
            else
            {

                // Apart from cache responses, only publish messages are handled; any other method
                // returns here.
                if (!response.getMethod().toLowerCase().equals("publish"))
                    return;

                if (watchedErdKeys.contains(response.getErdKey()))
                    needsRefresh = true;

                // A publish of ERD 0x0008 marks an appliance the store does not list as available
                // as available, requests its cache, and rebuilds the card list on the UI thread.
                if ("0x0008".equals(response.getErdKey()))
                {
                    String jid = response.getJid();

                    if (!ApplianceStore.getInstance().isAvailable(jid))
                    {
                        ApplianceStore.getInstance().setPresence(jid, "available");
                        XmppManager.getInstance().requestCache(jid);
                    }

                    needsRefresh = true;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setItems(getSortedItems());
                        }
                    });
                }

            }
        }

        // The first roster after connecting clears waitingForConnection, requests every
        // appliance's cache, updates card presence on the UI thread and closes the wait dialog.
        @Override
        public void onRosterUpdated(final ArrayList<XmppRosterResponse> rosterList) {
            if (waitingForConnection)
                waitingForConnection = false;

            XmppManager.getInstance().requestCacheToAll();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateRosterPresence(rosterList);
                    refreshAdapter();
                }
            });

            if (fromCommissioning) {
                if (XmppManager.getInstance().isConnected())
                    XmppManager.getInstance().requestCacheToAll();

                fromCommissioning = false;
            }

            dismissConnectWait();
        }

        @Override
        public void onError(XmppError error) {
            // Code 2 opens InvalidCertificateActivity and then falls through to the cleanup below;
            // codes 1 and 3 are ignored; every other code goes straight to the cleanup.
            if (error.getCode() == 2)
            {
                Intent intent = new Intent(DashboardActivity.this, InvalidCertificateActivity.class);
                startActivity(intent);
            } else
            {
                if (error.getCode() == 1 || error.getCode() == 3)
                    return;
            }

            // All wait and connectivity dialogs close on an error that is handled.
            dismissConnectWait();
            dismissCacheWait();
            dismissConnectivityDialog();

            // A pending selection is cancelled only when the error's JID is the selected
            // appliance's; its cache is cleared, the cards refresh and the oops dialog replaces
            // the cache timeout.
            if (selectedView != null && oopsDialog == null && selectedIntent != null)
            {
                Bundle extras = selectedIntent.getExtras();

                if (extras.get("SelectedJid").equals(error.getJid()))
                {
                    ApplianceStore.getInstance().clearCache(error.getJid());
                    needsRefresh = true;
                    selectedView = null;
                    refreshAdapter();

                    if (oopsDialog == null)
                    {
                        cancelCacheTimeout();

                        oopsDialog = new MessageDialog(DashboardActivity.this,
                                getResources().getString(R.string.popup_oops),
                                getResources().getString(R.string.popup_error_no_cache),
                                getResources().getString(R.string.ok),
                                new MaterialDialog.ButtonCallback()
                                {
                                    @Override
                                    public void onPositive(MaterialDialog materialDialog)
                                    {
                                        dismissOopsDialog();
                                    }
                                });

                        oopsDialog.show();
                    }
                }
            }
        }
    };

    /**
     * Gets an authorization token, then fetches the appliance list with it. A 401 refreshes the
     * token once and retries, and any other error is passed on. The work runs on the IO scheduler
     * and the result on the main thread.
     */
    private void loadApplianceList() {
        rx.Subscription subscription = ApplianceApi.getAuthorization()
                .flatMap(new rx.functions.Func1<String, rx.Observable<ApplianceList>>() {
                    @Override
                    public rx.Observable<ApplianceList> call(String token) {
                        return HttpManager.getInstance().getApplianceList(token);
                    }
                })
                .onErrorResumeNext(new rx.functions.Func1<Throwable, rx.Observable<ApplianceList>>() {
                    @Override
                    public rx.Observable<ApplianceList> call(final Throwable throwable) {
                        int statusCode = HttpManager.getInstance().getStatusCode(throwable);

                        // Only the first 401 is retried; a 401 from the retry reaches onError,
                        // which opens WelcomeActivity.
                        if (statusCode == 401) {
                            return ApplianceApi.refreshAuthorization()
                                    .flatMap(new rx.functions.Func1<String, rx.Observable<ApplianceList>>() {
                                        @Override
                                        public rx.Observable<ApplianceList> call(String token) {
                                            return HttpManager.getInstance().getApplianceList(token);
                                        }
                                    });
                        }

                        return rx.Observable.error(throwable);
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApplianceList>() {
                    @Override
                    public void onCompleted() {
                        // jidStatusMap is non-empty only after onNext has synced a list, so a
                        // finished stream with no list leaves the cards as they are.
                        if (jidStatusMap != null && jidStatusMap.size() > 0) {
                            needsRefresh = true;

                            if (adapter != null) {
                                adapter.setItems(getSortedItems());
                                refreshAdapter();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        int statusCode = HttpManager.getInstance().getStatusCode(error);

                        // Status 1000 opens InvalidCertificateActivity; other errors are not shown
                        // to the user.
                        if (statusCode == 1000) {
                            Intent intent = new Intent(getApplicationContext(), InvalidCertificateActivity.class);
                            startActivity(intent);

                        } else if (statusCode == 401) {
                            Intent intent = new Intent(getApplicationContext(), WelcomeActivity.class);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onNext(ApplianceList applianceList) {
                        handleApplianceList(applianceList);
                    }

                    // Builds the new list and adds the virtual appliance first when enabled. The
                    // old JID map is dropped, so syncApplianceList starts a fresh one for this
                    // list.
                    void handleApplianceList(ApplianceList applianceList) {
                        DashboardActivity.this.applianceList = new ArrayList<>();

                        if(MonogramApplication.virtualDeviceEnabled) {
                            DashboardActivity.this.applianceList.add(SplashActivity.createVirtualAppliance());
                        }

                        if (jidStatusMap != null) {
                            jidStatusMap = null;
                        }

                        for (ApplianceItem applianceItem : applianceList.getItems()) {
                            ApplianceInfo info = ApplianceStore.getInstance().createApplianceInfo(applianceItem);
                            DashboardActivity.this.applianceList.add(info);
                        }

                        // The store is refreshed before syncing, and the sync then compares the
                        // new list against the store's contents.
                        ApplianceStore.getInstance().refresh();

                        syncApplianceList(DashboardActivity.this.applianceList);
                    }
                });

        // Kept in subscriptions so onPause can unsubscribe before the result arrives.
        subscriptions.add(subscription);
    }

    /**
     * Merges the server list into ApplianceStore. JIDs are matched without regard to case; a match
     * updates the name and type, an unmatched new JID is added, and any store JID left unrecorded
     * is removed. For store {A,B} and server {A,C}, A becomes Update, C Add and B Remove.
     */
    private void syncApplianceList(ArrayList<ApplianceInfo> newApplianceInfoList) {
        if (jidStatusMap == null)
            jidStatusMap = new HashMap<>();

        for (ApplianceInfo newAppliance : newApplianceInfoList) {
            boolean found = false;

            for (ApplianceInfo existingAppliance : ApplianceStore.getInstance().getAppliances()) {
                if (newAppliance.getJid().equalsIgnoreCase(existingAppliance.getJid())) {
                    found = true;
                    jidStatusMap.put(newAppliance.getJid(), "Update");

                    existingAppliance.setName(newAppliance.getName());
                    existingAppliance.setType(newAppliance.getType());
                    break;
                }
            }

            if (!found) {
                ApplianceStore.getInstance().addAppliance(newAppliance);
                jidStatusMap.put(newAppliance.getJid(), "Add");
            }
        }

        // Added appliances are recorded as Add, so they are in the map and survive this removal
        // pass.
        Set<String> existingJids = ApplianceStore.getInstance().getJids();
        for (String jid : existingJids)
            if (!jidStatusMap.containsKey(jid)) {
                jidStatusMap.put(jid, "Remove");
                ApplianceStore.getInstance().removeAppliance(jid);
            }
    }

    /**
     * At most one receiver is registered at a time; a second call returns early while one exists.
     */
    private void registerNotificationReceiver() {

        if (notificationReceiver != null)
            return;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("NotificationData");

        notificationReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();
                if(action.equals("NotificationData")) {
                    String message = intent.getStringExtra("Message");
                    // A broadcast whose message equals the last one shown is ignored, which avoids
                    // showing the same dialog twice.
                    if(!lastNotificationMessage.equals(message)) {
                        lastNotificationMessage = message;
                        onNotificationMessage(lastNotificationMessage);
                    }
                }

            }
        };
        registerReceiver(notificationReceiver, intentFilter);
    }

    private void onNotificationMessage(String message) {
        showNotification(message);
    }

    /**
     * Shows nothing while a notification dialog is already open, so messages that arrive while it
     * is showing are dropped.
     */
    public void showNotification(String text) {
        if (notificationDialog == null) {
            notificationDialog = new MessageDialog(this, getString(R.string.app_name), text,
                    getString(R.string.ok),
                    new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            dismissNotification();
                        }
                    });

            notificationDialog.showDialog();
        }
    }

    /**
     * Confirming the dialog also cancels all of this app's notifications in the status bar through
     * NotificationManager.cancelAll, and allows the same message to be shown again.
     */
    private void dismissNotification() {
        if (notificationDialog != null) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancelAll();

            notificationDialog.dismiss();
            lastNotificationMessage = "";
            notificationDialog = null;
        }
    }

    /**
     * Each dismiss method below closes its dialog and sets the field to null, so a later check
     * against null creates a new dialog.
     */
    private void dismissOopsDialog()
    {
        if (oopsDialog != null) {
            oopsDialog.dismiss();
            oopsDialog = null;
        }
    }

    private void dismissCacheWait()
    {
        if (cacheWaitDialog != null) {
            cacheWaitDialog.dismiss();
            cacheWaitDialog = null;
        }
    }

    private void dismissConnectivityDialog()
    {
        if (connectivityDialog != null) {
            connectivityDialog.dismiss();
            connectivityDialog = null;
        }
    }

    /**
     * The privacy-policy check runs only when a wait dialog was actually open and the check is
     * both pending and allowed. privacyCheckAllowed stays false until onResult.
     */
    private void dismissConnectWait()
    {
        if (connectWaitDialog != null) {
            connectWaitDialog.dismiss();
            connectWaitDialog = null;

            if (privacyCheckPending && privacyCheckAllowed)
            {
                // Both flags are cleared before the check starts, so it runs once; onResult allows
                // it again and resetPrivacyPolicyCheck in onPause marks it pending again.
                privacyCheckPending = false;
                privacyCheckAllowed = false;

                checkPrivacyPolicy();
            }
        }
    }

    /**
     * The field is nulled only when unregistering succeeds; an exception is swallowed.
     */
    private void unregisterNotificationReceiver() {
        if (notificationReceiver != null) {
            try {
                unregisterReceiver(notificationReceiver);
                notificationReceiver = null;
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Called by the adapter's drag handle; ItemTouchHelper then drives the drag through
     * SwipeCallback.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Saves the adapter's current order as a JSON array of objects with a JID key, which
     * getSortedItems reads back on the next load.
     */
    @Override
    public void onItemsUpdated(ArrayList<DashboardItem> items) {
        ArrayList<String> existingJids = new ArrayList<>();

        for (DashboardItem item : items)
            existingJids.add(item.applianceId);

        JSONArray list = new JSONArray();
        try {
            for (DashboardItem item : items) {
                JSONObject object = new JSONObject();
                object.put("JID", item.applianceId);
                list.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        preferencesEditor.putString("json_list_sorted_jid", list.toString()).commit();
        preferencesEditor.commit();
    }

    /**
     * The model number and JID are read from selectedIntent before the request starts, since the
     * timeout or error paths may null selectedIntent before the reply.
     */
    private void requestModelInfo() {
        final String modelNumber = selectedIntent.getStringExtra("SelectedModelNumber");
        final String jid = selectedIntent.getStringExtra("SelectedJid");

        rx.Subscription subscription = ApplianceApi.fetchModelInformation(modelNumber, new Observer<Object>() {
            @Override
            public void onCompleted() {
                dismissConnectWait();
            }

            @Override
            public void onError(Throwable error) {
                // Status 1000 opens InvalidCertificateActivity and 401 opens WelcomeActivity, and
                // both drop the selection and its cache wait; every error closes the connect wait
                // dialog.
                int statusCode = HttpManager.getInstance().getStatusCode(error);
                if (statusCode == 1000) {
                    Intent intent = new Intent(DashboardActivity.this, InvalidCertificateActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);

                    selectedIntent = null;
                    cancelCacheTimeout();

                } else if (statusCode == 401) {
                    Intent intent = new Intent(DashboardActivity.this, WelcomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);

                    selectedIntent = null;
                    cancelCacheTimeout();

                }

                dismissConnectWait();
            }

            @Override
            public void onNext(Object object) {
                handleModelInformation((ModelInformation) object);
            }

            // The data source is set to "DRS" whatever the lookup returns. A valid model saves the
            // model number and sets destination mode; an invalid one sets commissioning mode,
            // which navigates at once.
            void handleModelInformation(ModelInformation modelInformation) {
                ApplianceStore.getInstance().setDataSource(jid, "DRS");

                if (modelInformation.valid) {
                    ApplianceApi.saveApplianceModel(jid, modelNumber);
                    setMode(MODE_DESTINATION);

                } else {
                    setMode(MODE_COMMISSIONING);
                }
            }
        });

        subscriptions.add(subscription);
    }

    /**
     * Reads the stored credential JSON with the keys jid, jidPassword, xmppAddress and xmppPort;
     * the port is stored as a string and parsed. Any failure is swallowed and no connection is
     * attempted.
     */
    private void connectToXmpp() {
        try {
            String jsonString = DataManager.LoadDataFromLocal(getBaseContext(), "xmppCredential");

            JSONObject object = (JSONObject) new JSONTokener(jsonString).nextValue();

            String jid = object.getString("jid");
            String password = object.getString("jidPassword");
            String address = object.getString("xmppAddress");

            Integer port = Integer.parseInt(object.getString("xmppPort"));

            XmppManager.getInstance().connect(jid, password, address, port);

        } catch (Exception ignored) {
        }
    }


    @SuppressWarnings("unused")
    @OnClick(R.id.auto_test_button)
    public void onClickCommissioningTest() {
        // onCreate shows the test button only while commissioningTestMode is true, and onResume
        // sets it back to false.
        MonogramApplication.getInstance().commissioningTestMode = true;

        // These are the same detach steps the add button takes before it opens commissioning.
        setAppStateTracking(false);
        unregisterNotificationReceiver();
        XmppManager.getInstance().removeListener(xmppListener);

        Intent intent = new Intent(this, CommissioningSelectApplianceActivity.class);

        android.support.v4.app.ActivityOptionsCompat options = android.support.v4.app.ActivityOptionsCompat.makeSceneTransitionAnimation(DashboardActivity.this, testButton, getString(R.string.shared_transition_reveal));
        startActivity(intent, options.toBundle());

        ConnectionManager.getInstance().removeListener(connectionListener);
    }

    /**
     * ButterKnife.bind in onCreate fills this field; it supplies the shared element for the reveal
     * transition.
     */
    @BindView(R.id.auto_test_button) View testButton;

    /**
     * The privacy dialog's result allows the next check whether or not the user agreed.
     */
    @Override
    public void onResult(boolean agreed) {
        privacyCheckAllowed = true;
    }

    private void checkPrivacyPolicy() {
        privacyPolicyDialog.checkPrivacyPolicy(this, false);
    }

    /**
     * Disposes any open privacy dialog and marks the check as allowed and pending again, so the
     * next dismissConnectWait with an open dialog runs it.
     */
    private void resetPrivacyPolicyCheck() {
        privacyPolicyDialog.dispose();
        privacyCheckAllowed = true;
        privacyCheckPending = true;
    }

    /**
     * Wrapping the base context with the saved locale makes resources resolve in the saved
     * language from the start; onResume corrects the configuration if the language drifts.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapWithSavedLocale(newBase));
    }
}
