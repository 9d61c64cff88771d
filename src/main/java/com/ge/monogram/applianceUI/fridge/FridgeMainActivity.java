/*
 * Hosts the refrigerator screens: drawer selections reach openItem, which either swaps a fragment
 * into the content frame, tagged with its title string, or opens a URL in another app. XMPP roster
 * and data callbacks decide whether the selected appliance shows its main screen or
 * troubleshooting, request its cache and close the wait dialog. Network connect and disconnect
 * callbacks switch between a connectivity dialog and the wait dialog. Both listeners are attached
 * in onResume and detached in onPause, while the notification receiver stays registered from the
 * first resume until onDestroy. On creation the activity also fetches the account's appliance list
 * over HTTP, retrying once with a refreshed token on a 401, and fills ApplianceStore if it is
 * empty.
 */
package com.ge.monogram.applianceUI.fridge;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.commonframework.appliance.ApplianceInfo;
import com.ge.commonframework.appliance.ApplianceStore;
import com.ge.commonframework.connection.ConnectionEvent;
import com.ge.commonframework.connection.ConnectionListener;
import com.ge.commonframework.connection.ConnectionManager;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.https.jsonstructure.ApplianceItem;
import com.ge.commonframework.https.jsonstructure.ApplianceList;
import com.ge.commonframework.xmpp.XmppDataResponse;
import com.ge.commonframework.xmpp.XmppError;
import com.ge.commonframework.xmpp.XmppListener;
import com.ge.commonframework.xmpp.XmppManager;
import com.ge.commonframework.xmpp.XmppRosterResponse;
import com.ge.monogram.InvalidCertificateActivity;
import com.ge.monogram.LocaleHelper;
import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.WelcomeActivity;
import com.ge.monogram.appliance.ApplianceApi;
import com.ge.monogram.applianceUI.ApplianceMainActivity;
import com.ge.monogram.applianceUI.dashboard.DashboardActivity;
import com.ge.monogram.applianceUI.navigation.NavigationMenu;
import com.ge.monogram.applianceUI.notification.NotificationFragment;
import com.ge.monogram.applianceUI.schedule.ScheduleContract;
import com.ge.monogram.applianceUI.schedule.SchedulePresenterImpl;
import com.ge.monogram.base.StatusDecoder;
import com.ge.monogram.compartment.CompartmentState;
import com.ge.monogram.base2.TrackedFragment;
import com.ge.monogram.viewUtility.MessageDialog;
import com.ge.monogram.viewUtility.ProgressDialog2;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;
import rx.Subscription;

public class FridgeMainActivity extends ApplianceMainActivity implements ScheduleContract.SchedulePresenterProvider {
    /**
     * These titles are read once from the application context when the class loads, so that
     * context must already exist. openItem uses them as fragment tags, and refreshCacheIfNeeded
     * finds the main screen by comparing its tag with TITLE_SUBMENU_1.
     */
    public static final String TITLE_SUBMENU_1 = MonogramApplication.getAppContext().getString(R.string.draw_submenu_1);
    public static final String TITLE_NOTIFICATION = MonogramApplication.getAppContext().getString(R.string.notification);
    public static final String TITLE_PRODUCT_SETTINGS = MonogramApplication.getAppContext().getString(R.string.product_settings);
    public static final String TITLE_ORDER_FILTER = MonogramApplication.getAppContext().getString(R.string.order_filter);
    public static final String TITLE_USE_CARE_MANUALS = MonogramApplication.getAppContext().getString(R.string.use_care_manuals);
    public static final String TITLE_SUBMENU_6 = MonogramApplication.getAppContext().getString(R.string.draw_submenu_6);
    public static final String TITLE_TROUBLESHOOTING = MonogramApplication.getAppContext().getString(R.string.troubleshooting);
    /**
     * Static, so one dialog is shared by every instance of this activity. While it is non-null,
     * showNotification drops new messages.
     */
    private static MessageDialog notificationDialog = null;
    private ArrayList<ApplianceInfo> appliances;

    private BroadcastReceiver notificationReceiver = null;
    private ScheduleContract.SchedulePresenter presenter = null;
    /**
     * Starts true, so the first onConnected does not show the wait dialog. Only a connect that
     * follows an onDisconnected does.
     */
    private boolean connected = true;
    private ProgressDialog2 waitDialog = null;
    private MessageDialog connectivityDialog = null;
    /**
     * Cleared to null when appliances are stored. Nothing shown here fills it.
     */
    private ArrayList<String> pendingJids = null;
    /**
     * Taken from the SelectedJid intent extra in onCreate. onError filters by it, and getPresenter
     * binds the schedule presenter to it.
     */
    private String selectedJid = "";

    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * checkPrivacyPolicyIfPending runs only when a visible dialog is actually closed.
     */
    private void dismissWaitDialog() {
        if(waitDialog != null) {
            if(waitDialog.isShowing()) {
                waitDialog.dismiss();
                checkPrivacyPolicyIfPending();
            }
        }
    }
    /**
     * Positions 0 to 6 follow the case numbers in openItem, so an index from the drawer opens the
     * matching screen or link. The strings are the same resources as the TITLE constants.
     */
    public static List<NavigationMenu.MenuItem2> buildMenuItems() {
        List<NavigationMenu.MenuItem2> items = new ArrayList<>();
        items.add(new NavigationMenu.MenuItem2(0, MonogramApplication.getAppContext().getString(R.string.draw_submenu_1), true));
        items.add(new NavigationMenu.MenuItem2(1, MonogramApplication.getAppContext().getString(R.string.notification), true));
        items.add(new NavigationMenu.MenuItem2(2, MonogramApplication.getAppContext().getString(R.string.product_settings), true));
        items.add(new NavigationMenu.MenuItem2(3, MonogramApplication.getAppContext().getString(R.string.order_filter), true));
        items.add(new NavigationMenu.MenuItem2(4, MonogramApplication.getAppContext().getString(R.string.use_care_manuals), true));
        items.add(new NavigationMenu.MenuItem2(5, MonogramApplication.getAppContext().getString(R.string.draw_submenu_6), true));
        items.add(new NavigationMenu.MenuItem2(6, MonogramApplication.getAppContext().getString(R.string.troubleshooting), false));

        return items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a recreated activity has a saved bundle. One pop is queued for each back-stack
        // entry, so restored sub-screens are cleared before openItem rebuilds the content.
        if (savedInstanceState != null) {
            FragmentManager fm = getSupportFragmentManager();
            for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
                fm.popBackStack();
            }
            // After recreation with XMPP down, waitingForConnection makes onResume notify the main
            // fragment and show the wait dialog.
            if (!XmppManager.getInstance().isConnected()) {
                waitingForConnection = true;
            }
        }

        setItemListener(new ItemSelectedListener() {
            @Override
            public void onItemSelected(int itemIndex) {
                FridgeMainActivity.this.openItem(itemIndex);
            }
        });

        // SelectedPresence picks the first screen: the main screen when it is available, otherwise
        // troubleshooting. selectedIndex is set to 0 first because openItem(6) leaves it
        // unchanged.
        String presence = getIntent().getStringExtra("SelectedPresence");
        selectedJid = getIntent().getStringExtra("SelectedJid");
        selectedIndex = 0;

        if(presence.equals("available"))
            openItem(0);
        else
            openItem(6);

        // Both dialogs must exist before onResume and the listener callbacks run, because those
        // call isShowing on them without null checks.
        waitDialog = new ProgressDialog2(this, getString(R.string.popup_please_wait), getString(R.string.notification_wait_content));
        connectivityDialog = new MessageDialog(this, R.string.popup_connectivity, R.string.popup_connectivity_contents, R.string.blank, new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
            }
        });

        // The request runs on the io scheduler. Its subscription goes into subscriptions and is
        // dropped in onDestroy.
        loadApplianceList();
    }


    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment currentFragment = null;
        List<Fragment> fragments = fm.getFragments();
        // Takes the first visible fragment in the manager's list as the current screen.
        for (Fragment f : fragments) {
            if (f != null && f.isVisible()) {
                currentFragment = f;
                break;
            }
        }

        // With sub-screens on the back stack, the top one is popped, unless troubleshooting is
        // visible; then the user goes straight up to the parent activity. With an empty stack, a
        // launch from the dashboard (the PreviousActivity extra equals its simple name) finishes
        // with the return transition, and any other launch navigates up.
        if (fm.getBackStackEntryCount() >= 1) {
            if (currentFragment instanceof FridgeTroubleshootingFragment) {
                NavUtils.navigateUpFromSameTask(this);
            } else {

                fm.popBackStack();
            }
        } else {
            String prevActivity = getIntent().getStringExtra("PreviousActivity");
            if ((prevActivity != null) && prevActivity.equals(DashboardActivity.class.getSimpleName())) {
                supportFinishAfterTransition();
            } else {
                NavUtils.navigateUpFromSameTask(this);
            }
        }
    }

    private void unregisterNotificationReceiver() {
        if (notificationReceiver != null) {
            unregisterReceiver(notificationReceiver);
            notificationReceiver = null;
        }
    }

    /**
     * Cases 3 and 4 only start a browser intent and leave selectedIndex and the content frame
     * alone. Case 6 also leaves selectedIndex alone. Example: drawer item 2 was selected and the
     * appliance goes offline, so openItem(6) shows troubleshooting while selectedIndex stays 2.
     * When it comes back online, the roster listener reopens item 2.
     */
    public void openItem(int index) {
        TrackedFragment newContent = null;
        String title = "";

        switch (index) {
            case 0:
                selectedIndex = 0;
                title = TITLE_SUBMENU_1;
                // No new fragment is built when hasFragment reports one for the title, so
                // reselecting the current screen does not replace it.
                if (!hasFragment(title))
                    newContent = new FridgeMainFragment();
                break;
            case 1:
                selectedIndex = 1;
                title = TITLE_NOTIFICATION;
                if (!hasFragment(title))
                    newContent = NotificationFragment.newInstance("03");
                break;
            case 2:
                selectedIndex = 2;
                title = TITLE_PRODUCT_SETTINGS;
                if (!hasFragment(title))
                    newContent = new FridgeProductSettingsFragment();
                break;
            case 3: {
                String orderFilterUrl = getOrderFilterUrl();
                // An empty URL means the compartment code matched no case in getOrderFilterUrl, so
                // nothing is launched.
                if (!orderFilterUrl.isEmpty()) {
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(orderFilterUrl));
                    startActivity(myIntent);
                }
            }
            break;
            case 4: {
                String manualUrl = getResources().getString(R.string.urlFridgeManual);
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(manualUrl));
                startActivity(myIntent);
            }
            break;
            case 5:
                selectedIndex = 5;
                title = TITLE_SUBMENU_6;
                if (!hasFragment(title))
                    newContent = new FridgeProductInfoFragment();
                break;
            case 6:
                title = TITLE_TROUBLESHOOTING;
                if (!hasFragment(title))
                    newContent = new FridgeTroubleshootingFragment();
                break;
        }

        if (newContent != null) {
            // replace is committed without addToBackStack, so drawer switches never add back-stack
            // entries. This is why the roster listener's zero-entry check still allows them.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, newContent, title)
                    .commit();
        }
    }

    private String getOrderFilterUrl() {
        String deviceId = getIntent().getStringExtra("SelectedJid");
        // The SelectedJid extra and the status key are decoded into a CompartmentState. Its code
        // selects the filter link: 0 and 1 each have their own URL, and 2 and 3 share one. Any
        // other code returns the empty string.
        CompartmentState compartmentState = (CompartmentState)StatusDecoder.parse(deviceId, "0x1019");
        String orderFilterUrl = "";

        switch(compartmentState.code) {
            case 0: orderFilterUrl = getResources().getString(R.string.url_order_filter_rpwf); break;
            case 1: orderFilterUrl = getResources().getString(R.string.url_order_filter_rpwfe); break;
            case 2:
            case 3: orderFilterUrl = getResources().getString(R.string.url_order_filter_mwfp); break;

        }

        return orderFilterUrl;
    }
    @Override
    protected void onPause() {
        super.onPause();

        // Removed here to match the registration in onResume, so XMPP and connection callbacks
        // only reach this activity while it is in the foreground.
        XmppManager.getInstance().removeListener(xmppListener);
        ConnectionManager.getInstance().removeListener(connectionListener);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The null guard inside keeps repeated resumes from registering a second receiver.
        registerNotificationReceiver();

        XmppManager.getInstance().addListener(xmppListener);

        ConnectionManager.getInstance().addListener(connectionListener);

        // After recreation while XMPP was down, the main fragment's confirmation dialogs are
        // closed and the wait dialog is shown. The wait dialog is skipped while the connectivity
        // dialog is up, so the two do not stack. The next roster update clears the flag.
        if(waitingForConnection && (!connectivityDialog.isShowing())) {
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if(currentFragment instanceof FridgeMainFragment) {
                FridgeMainFragment mainFragment = (FridgeMainFragment)currentFragment;
                mainFragment.dismissConfirmDialogs();
            }

            waitDialog.show();
        }
    }


    private XmppListener xmppListener = new XmppListener() {
        @Override
        public void onRosterUpdated(ArrayList<XmppRosterResponse> responseList) {
            if(waitingForConnection) {
                waitingForConnection = false;
            }

            // Only the roster entry whose jid equals the SelectedJid extra is acted on. Other
            // appliances in the list are ignored.
            String jid = getIntent().getStringExtra("SelectedJid");
            for (XmppRosterResponse response : responseList) {
                if (response.getJid().equals(jid)) {
                    if (response.getPresence().equals("available")) {
                        // Content is reopened only while the fragment manager's
                        // getBackStackEntryCount() returns 0, and never in modeless mode or while
                        // product info (index 5) is selected, so the user's current screen is not
                        // replaced by a roster update.
                        if(!FridgeMainFragment.updating && selectedIndex != 5) {
                            if(getSupportFragmentManager() != null) {
                                if (getSupportFragmentManager().getBackStackEntryCount() == 0)
                                    openItem(selectedIndex);
                            }
                        }

                        // The cache is requested even when the screen was not reopened. The data
                        // reply then reaches onReceivedData, which closes the wait dialog.
                        XmppManager.getInstance().requestCache(jid);
                    } else {
                        if(!FridgeMainFragment.updating && selectedIndex != 5)
                            openItem(6);
                    }

                    // Refreshes the drawer highlight from selectedIndex, which openItem(6) does
                    // not change.
                    updateDrawerItem(selectedIndex);
                }
            }
            // This closes the wait dialog directly rather than through dismissWaitDialog, so
            // checkPrivacyPolicyIfPending is not called on this path.
            if(waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
        }

        @Override
        public void onReceivedData(XmppDataResponse response) {
            if(response.getUri().contains("cache")) {
            } else if (response.getMethod().toLowerCase().equals("publish")) {
            }

            // Any data response for any appliance closes the wait dialog. This also runs the
            // pending privacy policy check if the dialog was visible.
            dismissWaitDialog();
        }

        @Override
        public void onError(XmppError error) {
            // Errors for other appliances are ignored. Only code 0 outside modeless mode triggers
            // showCacheErrorPopup.
            if (error.getJid().equalsIgnoreCase(selectedJid)) {
                dismissWaitDialog();

                // The wait dialog is closed first, so the cache error popup is not shown on top of
                // it.
                if((error.getCode() == 0) && (!FridgeMainFragment.updating)) {
                    showCacheErrorPopup();
                }
            }
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void registerNotificationReceiver() {
        if (notificationReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("NotificationData");

            // Relays the Message extra of NotificationData broadcasts to onNotificationMessage.
            notificationReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("NotificationData")) {
                        String message = intent.getStringExtra("Message");
                        onNotificationMessage(message);
                    }
                }
            };

            registerReceiver(notificationReceiver, filter);
        }
    }

    public void onNotificationMessage(String message) {
        showNotification(message);
    }

    public void showNotification(String message) {
        if(notificationDialog == null) {
            notificationDialog = new MessageDialog(this, getString(R.string.app_name), message, getString(R.string.ok), new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    FridgeMainActivity.this.dismissNotification();
                }
            });
            notificationDialog.show();
        }
    }

    public void dismissNotification() {
        if(notificationDialog != null) {
            // Closing the dialog also cancels every status bar notification posted by the app. The
            // static field is then reset so the next message can open a new dialog.
            NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nManager.cancelAll();

            notificationDialog.dismiss();
            notificationDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        unregisterNotificationReceiver();
        subscriptions.unsubscribe();

        // The static dialog is released here, so it does not keep this destroyed activity's dialog
        // or block messages in a later instance.
        if(notificationDialog != null) {
            notificationDialog.dismiss();
            notificationDialog = null;
        }

        super.onDestroy();
    }

    private void loadApplianceList() {
        Subscription subscription = ApplianceApi.getAuthorization()
                .flatMap(new Func1<String, Observable<ApplianceList>>() {
                    @Override
                    public Observable<ApplianceList> call(String token) {
                        return HttpManager.getInstance().getApplianceList(token);
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<ApplianceList>>() {
                    @Override
                    public Observable<ApplianceList> call(Throwable throwable) {

                        // getStatusCode turns the failure into a code. Only 401 leads to a retry;
                        // any other code passes the original error on to onError.
                        int code = HttpManager.getInstance().getStatusCode(throwable);

                        // on 401 refresh the token and retry once
                        if (code == 401) {
                            // The retry has no error handler of its own. If the refreshed token
                            // also fails, that error goes to onError, where another 401 sends the
                            // user to WelcomeActivity.
                            return ApplianceApi.refreshAuthorization()
                                    .flatMap(new Func1<String, Observable<ApplianceList>>() {
                                        @Override
                                        public Observable<ApplianceList> call(String token) {
                                            return HttpManager.getInstance().getApplianceList(token);
                                        }
                                    });
                        } else {
                            return Observable.error(throwable);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApplianceList>() {
                    @Override
                    public void onNext(ApplianceList appliances) {
                        storeAppliances(appliances);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        int code = HttpManager.getInstance().getStatusCode(e);

                        // Code 1000 opens InvalidCertificateActivity and 401 opens
                        // WelcomeActivity. Any other failure is dropped without a message.
                        if (code == 1000) {
                            Intent intent = new Intent(getApplicationContext(), InvalidCertificateActivity.class);
                            startActivity(intent);
                        } else if (code == 401) {
                            Intent intent = new Intent(getApplicationContext(), WelcomeActivity.class);
                            startActivity(intent);
                        }
                    }

                    public void storeAppliances(ApplianceList applianceList) {
                        // The appliances field always gets the fresh list. ApplianceStore is
                        // filled only when it holds no appliances, so a list already in the store
                        // is never overwritten here.
                        appliances = new ArrayList<>();

                        if (pendingJids != null)
                            pendingJids = null;

                        for (ApplianceItem item : applianceList.getItems()) {
                            ApplianceInfo info = ApplianceStore.getInstance().createApplianceInfo(item);
                            appliances.add(info);
                        }

                        if (ApplianceStore.getInstance().getApplianceCount() == 0) {
                            ApplianceStore.getInstance().setAppliances(appliances);
                        }
                    }
                });

        subscriptions.add(subscription);
    }

    @Override
    public void refreshCacheIfNeeded() {
        if(!FridgeMainFragment.updating) {     // modeless 상태일 때는 process 안함.
            super.refreshCacheIfNeeded();

            // When the main screen, tagged TITLE_SUBMENU_1, is in the content frame and the
            // store's cache for the selected jid equals the empty string, a cache request is sent.
            FragmentManager fm = getSupportFragmentManager();
            Fragment currentFragment = fm.findFragmentById(R.id.content_frame);
            if (TITLE_SUBMENU_1.equals(currentFragment.getTag())) {
                String jid = getIntent().getStringExtra("SelectedJid");
                if (ApplianceStore.getInstance().getCache(jid).equals("")) {
                    ApplianceStore.getInstance().requestCache(jid);
                }
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with the saved locale, so resources read by this activity follow
        // that locale.
        super.attachBaseContext(LocaleHelper.wrapWithSavedLocale(base));
    }

    private ConnectionListener connectionListener = new ConnectionListener() {
        @Override
        public void onConnected(ConnectionEvent event) {

            // The connectivity dialog is closed once the network returns. The wait dialog is shown
            // only when an earlier onDisconnected set connected to false, and it stays up until
            // the XMPP roster or data callbacks close it. Example: disconnect (connected=false),
            // then connect, so the wait dialog shows and connected becomes true.
            if(connectivityDialog.isShowing())
                connectivityDialog.dismiss();

            if((!waitDialog.isShowing()) && (!connected)) {
                waitDialog.show();
            }

            connected = true;
        }

        @Override
        public void onDisconnected(ConnectionEvent event) {

            // On loss of network, the wait dialog and the main fragment's confirmation dialogs are
            // closed first. Then the connectivity dialog is shown, so it is the only dialog left.
            if(waitDialog.isShowing()) {
                waitDialog.dismiss();
            }

            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if(currentFragment instanceof FridgeMainFragment) {
                FridgeMainFragment mainFragment = (FridgeMainFragment)currentFragment;
                mainFragment.dismissConfirmDialogs();
            }

            if(!connectivityDialog.isShowing()) {
                connectivityDialog.show();
            }

            // XMPP is disconnected explicitly, so the session starts again once the network
            // returns.
            XmppManager.getInstance().disconnect();

            connected = false;
        }
    };

    @Override
    public ScheduleContract.SchedulePresenter getPresenter() {
        // Created on first call and reused afterwards. It is bound to the selectedJid value at
        // that moment, so the first call should come after onCreate has set it.
        if (presenter == null) {
            presenter = new SchedulePresenterImpl();
            presenter.setApplianceId(selectedJid);
        }
        return presenter;
    }
}
