/*
 * Hosts the dishwasher screens: drawer selections swap content fragments into content_frame, while
 * an XMPP listener and a connection listener react to roster, data and connectivity events for the
 * selected appliance. On creation, an available appliance goes through an Rx chain that picks
 * either the main fragment or the DRS web-view setup activity, based on the "DRS" setting, a
 * locally stored skip flag and a cloud status call; an unavailable one gets the troubleshooting
 * fragment. onResume registers the listeners and the notification receiver and fetches the
 * appliance list, and onPause removes the listeners and cancels that fetch. When the fetch
 * completes, names in ApplianceStore are reconciled with the fetched list.
 */
package com.ge.monogram.applianceUI.dishwasher;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarDrawerToggle;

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
import com.ge.commonframework.https.jsonstructure.GECloudFormat;
import com.ge.commonframework.systemUtility.DataManager;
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
import com.ge.monogram.base2.TrackedFragment;
import com.ge.monogram.viewUtility.MessageDialog;
import com.ge.monogram.viewUtility.ProgressDialog2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observer;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class DishwasherMainActivity extends ApplianceMainActivity {
    /**
     * Resolved once, when the class loads, from the application instance. selectMenuItem uses
     * these titles as fragment tags, and refreshCacheIfNeeded compares the current fragment's tag
     * with mainMenuTitle.
     */
    public static final String mainMenuTitle = MonogramApplication.getInstance().getString(R.string.draw_submenu_1) ;
    public static final String notificationMenuTitle = MonogramApplication.getInstance().getString(R.string.notification) ;
    public static final String productSettingsTitle = MonogramApplication.getInstance().getString(R.string.product_settings) ;
    public static final String careManualsTitle = MonogramApplication.getInstance().getString(R.string.use_care_manuals) ;
    public static final String submenu6Title = MonogramApplication.getInstance().getString(R.string.draw_submenu_6) ;
    public static final String troubleshootingTitle = MonogramApplication.getInstance().getString(R.string.troubleshooting) ;
    public static final String replenishmentTitle = MonogramApplication.getInstance().getString(R.string.replenishment) ;
    /**
     * Non-null only between registerNotificationReceiver and unregisterNotificationReceiver; the
     * null check in register keeps repeated onResume calls from registering a second receiver.
     */
    private BroadcastReceiver notificationReceiver = null;
    /**
     * Shared by every instance of the activity. While it is non-null, showNotificationDialog
     * ignores new messages, so only one notification popup is open at a time.
     */
    private static MessageDialog notificationDialog = null;
    private ProgressDialog2 waitDialog = null;
    private MessageDialog connectivityDialog = null;
    /**
     * Rebuilt in each onNext of loadApplianceList and read by applyCachedNames in onCompleted.
     */
    private ArrayList<ApplianceInfo> appliances;
    /**
     * Static, so it outlives this activity. onCreate sets it from the appliance settings, or to
     * an empty string when they contain no "DRS".
     */
    public static String drsStatus = "";

    private ArrayList<String> pendingJids = null;
    /**
     * Taken from the "SelectedJid" extra; XMPP errors for any other jid are ignored.
     */
    private String selectedJid = "";

    /**
     * Holds the appliance-list fetch. onPause calls clear(), which unsubscribes it but leaves the
     * composite usable for the fetch added on the next onResume.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();


    /**
     * Kept outside subscriptions so that onPause does not cancel the startup navigation; only
     * onDestroy releases it.
     */
    private Subscription drsSubscription = null;

    /**
     * The numeric ids 0, 1, 2, 4, 5, 6 and 7 are the positions handled by selectMenuItem; there is
     * no entry with id 3.
     */
    public static List<NavigationMenu.MenuItem2> createMenuItems(String jid)
    {
        List<NavigationMenu.MenuItem2> menuItems = new ArrayList<NavigationMenu.MenuItem2>();

        NavigationMenu.MenuItem2 mainMenuItem = new NavigationMenu.MenuItem2(0, MonogramApplication.getInstance().getString(R.string.draw_submenu_1), true);
        menuItems.add(mainMenuItem);

        NavigationMenu.MenuItem2 notificationMenuItem = new NavigationMenu.MenuItem2(1, MonogramApplication.getInstance().getString(R.string.notification), true);
        menuItems.add(notificationMenuItem);

        NavigationMenu.MenuItem2 productSettingsMenuItem = new NavigationMenu.MenuItem2(2, MonogramApplication.getInstance().getString(R.string.product_settings), true);
        menuItems.add(productSettingsMenuItem);

        NavigationMenu.MenuItem2 careManualsMenuItem = new NavigationMenu.MenuItem2(4, MonogramApplication.getInstance().getString(R.string.use_care_manuals), true);
        menuItems.add(careManualsMenuItem);

        NavigationMenu.MenuItem2 productInfoMenuItem = new NavigationMenu.MenuItem2(5, MonogramApplication.getInstance().getString(R.string.draw_submenu_6), true);
        menuItems.add(productInfoMenuItem);

        NavigationMenu.MenuItem2 troubleshootingMenuItem = new NavigationMenu.MenuItem2(6, troubleshootingTitle, false);
        menuItems.add(troubleshootingMenuItem);

        // A missing setting yields no replenishment entry, because the comparison is made on the
        // literal and so tolerates null.
        String drsSetting = ApplianceStore.getInstance().getSetting(jid, "DRS");
        if ("enabled".equals(drsSetting))
        {
            NavigationMenu.MenuItem2 drsMenuItem = new NavigationMenu.MenuItem2(7, replenishmentTitle, true);
            menuItems.add(drsMenuItem);
        }

        return menuItems;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // popBackStack is asynchronous, so the entry count does not change during this loop and
        // one pop is queued per restored entry.
        if (savedInstanceState != null)
        {
            FragmentManager fm = getSupportFragmentManager();
            for (int idx = 0; idx < fm.getBackStackEntryCount(); idx++)
            {
                fm.popBackStack();
            }

            if (!XmppManager.getInstance().isConnected())
            {
                // onResume shows the wait dialog while this flag is set, and the next roster
                // update clears it.
                waitingForConnection = true;
            }
        }

        setItemListener(new ItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                selectMenuItem(index);
            }
        });

        String presence = getIntent().getStringExtra("SelectedPresence");
        selectedJid = getIntent().getStringExtra("SelectedJid");

        // Main is the default section; the troubleshooting screen chosen below for an offline
        // appliance does not change this index.
        selectedIndex = 0;

        final String jid = getIntent().getStringExtra("SelectedJid");
        // The flag is stored per appliance under the jid followed by "drsSetupSkip", and it is set
        // to "true" once the cloud reports DRS data.
        final String skipValue = DataManager.LoadDataFromLocal(getBaseContext(), jid + "drsSetupSkip");

        HashMap<String, String> settings = ApplianceStore.getInstance().getApplianceSettings(jid);
        if (settings.containsKey("DRS")) {
            drsStatus = settings.get("DRS");
        }
        else {
            drsStatus = "";
        }

        if ("available".equals(presence)) {

            // Maps drsStatus to a navigation target. For example, "enabled" with no skip flag
            // calls the cloud: empty data gives "drssetup" and non-empty data gives "mainfragment"
            // and stores the flag. Any status other than "enabled", or a stored "true" flag, gives
            // "mainfragment" with no request.
            drsSubscription = Observable.just(drsStatus)
                    .flatMap(new Func1<String, Observable<String>>() {
                        public Observable<String> call(String value)
                        {
                            Observable rv = null;
                            if ("enabled".equals(value))
                            {
                                if ("true".equals(skipValue))
                                {
                                    rv = Observable.just("mainfragment");
                                }
                                else {
                                    // Uses the first 12 characters of the jid, upper-cased; for
                                    // example "ab12cd34ef56@host" gives "AB12CD34EF56". A shorter
                                    // jid makes substring throw, and Rx delivers that exception to
                                    // onError.
                                    String applianceId = jid.substring(0, 12).toUpperCase();
                                    rv = HttpManager.getInstance().getDRSStatus(AppConfig.authorization, applianceId).flatMap(new Func1<GECloudFormat, Observable<String>>() {
                                        public Observable<String> call(GECloudFormat info) {
                                             String rc = "drssetup";
                                            if (!info.data.isEmpty())
                                            {
                                                // Once stored, later launches take the "true" branch
                                                // above and skip the status request.
                                                DataManager.StoreDataToLocal(getBaseContext(), jid + "drsSetupSkip", "true");
                                                rc = "mainfragment";
                                            }

                                            return Observable.just(rc);
                                        }
                                    });
                                }
                            }
                            else {
                                rv = Observable.just("mainfragment");
                            }


                            return rv;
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
                            // A 404 from the status request also sends the user to setup mode.
                            // Other errors show the main fragment, without storing the skip flag.
                            int status = HttpManager.getInstance().getStatusCode(e);
                            if (status == 404)
                            {
                                // Reuses this activity's intent, so SelectedJid and the other
                                // extras reach the web-view activity along with the added "mode".
                                Intent newIntent = getIntent();
                                newIntent.putExtra("mode", "setup");
                                newIntent.setClass(DishwasherMainActivity.this, DishwasherDRSWebViewActivity.class);
                                DishwasherMainActivity.this.finish();
                                DishwasherMainActivity.this.startActivity(newIntent);
                            }
                            else {
                                handleNavigation("mainfragment");
                            }
                        }

                        @Override
                        public void onNext(Object value) {
                            handleNavigation((String) value);
                        }
                        
                        public void handleNavigation(String value)
                        {
                            if ("drssetup".equals(value))
                            {
                                Intent newIntent = getIntent();
                                newIntent.putExtra("mode", "setup");
                                newIntent.setClass(DishwasherMainActivity.this, DishwasherDRSWebViewActivity.class);
                                DishwasherMainActivity.this.finish();
                                DishwasherMainActivity.this.startActivity(newIntent);
                            }
                            else if ("mainfragment".equals(value)) {
                                // commitAllowingStateLoss does not throw if the result arrives
                                // after the state has been saved, which a plain commit would do.
                                getSupportFragmentManager()
                                        .beginTransaction()
                                        .replace(R.id.content_frame, new DishwasherMainFragment(), mainMenuTitle)
                                        .commitAllowingStateLoss();
                            }
                        }
                    });
        }
        else {
            // An appliance that is not available opens troubleshooting, while selectedIndex stays
            // 0 so that a later roster update can return to the main section.
            selectMenuItem(6);
        }

        // Both dialogs are created here, before onResume registers the listeners that show and
        // dismiss them.
        waitDialog = new ProgressDialog2(this, getString(R.string.popup_please_wait), getString(R.string.notification_wait_content));
        connectivityDialog = new MessageDialog(this, R.string.popup_connectivity, R.string.popup_connectivity_contents, R.string.blank, new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {

            }
        }) ;






   }

    /**
     * Registered in onResume and removed in onPause.
     */
    private XmppListener xmppListener = new XmppListener() {
        @Override
        public void onError(XmppError error)
        {
            if (error.getJid().equalsIgnoreCase(selectedJid)) {
                dismissWaitDialog();
                // The cache error popup appears only for code 0, and only while the main fragment
                // is not updating; the wait dialog is dismissed for any error on the selected jid.
                if ((error.getCode() == 0) && !DishwasherMainFragment.isUpdating)
                {
                    showCacheErrorPopup();
                }
            }
        }
        @Override
        public void onReceivedData(XmppDataResponse response) {

            if (!response.getUri().contains("cache") && response.getMethod().toLowerCase().equals("publish"))
            {

            }

            // Any data response ends the wait started by a reconnect or by a restore without
            // connection.
            dismissWaitDialog();
        }

        @Override
        public void onRosterUpdated(ArrayList<XmppRosterResponse> response) {

            if (waitingForConnection)
            {
                waitingForConnection = false;
            }


            String jid = getIntent().getStringExtra("SelectedJid");
            for (XmppRosterResponse r : response) {

                if (r.getJid().equals(jid)) {


                    if ( r.getPresence().equals("available") ) {

                        // Reselection is skipped while the main fragment is updating or the cycle
                        // section (index 5) is open, and it happens only with an empty back stack.
                        // Example: the appliance was offline, so troubleshooting is shown and
                        // selectedIndex is 0; when it becomes available, selectMenuItem(0) finds
                        // no main-tagged fragment shown and replaces troubleshooting with the main
                        // fragment.
                        if (!DishwasherMainFragment.isUpdating && (selectedIndex != 5)) {
                            if (getSupportFragmentManager() != null &&
                                    getSupportFragmentManager().getBackStackEntryCount() == 0)
                            {
                                selectMenuItem(selectedIndex);
                            }
                        }


                        // The cache request leads to data responses, and the handler above then
                        // dismisses the wait dialog.
                        XmppManager.getInstance().requestCache(jid);
                    }
                    else
                    {
                        if (!DishwasherMainFragment.isUpdating && (selectedIndex != 5))
                        {
                            // Going offline swaps in troubleshooting under the same conditions as
                            // the available case, and selectedIndex is left unchanged.
                            selectMenuItem(6);
                        }
                    }

                    // Keeps the drawer highlight on selectedIndex, whichever fragment is actually
                    // showing.
                    updateDrawerItem(selectedIndex);
                }
            }

            if (waitDialog.isShowing())
            {
                waitDialog.dismiss();
            }

        }
    };

    private ConnectionListener connectionListener = new ConnectionListener() {
        @Override
        public void onConnected(ConnectionEvent event) {

            if (connectivityDialog.isShowing()) {
                connectivityDialog.dismiss();
            }

             // wasConnected starts out true, so the first onConnected does not show the wait
             // dialog. After onDisconnected sets it to false, the next onConnected shows the
             // dialog until a roster update or data response dismisses it.
             if (!waitDialog.isShowing() && !wasConnected)
             {
                 waitDialog.show();
             }

            wasConnected = true;
        }

        @Override
        public void onDisconnected(ConnectionEvent event) {

            if (waitDialog.isShowing())
            {
                waitDialog.dismiss();
            }

            // Popups of the main fragment are closed before the connectivity dialog is shown over
            // them.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (fragment instanceof DishwasherMainFragment)
            {
                ((DishwasherMainFragment) fragment).dismissPopups();
            }

            if (!connectivityDialog.isShowing()) {
                connectivityDialog.show();
            }

            XmppManager.getInstance().disconnect();
            wasConnected = false;
        }
    };


    private void refreshState() {
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();

        Collection<Fragment> fragments = fm.getFragments();
        Fragment tracked = null;

        // Takes the first non-null fragment for which isVisible() returns true.
        for (Fragment f : fragments)
        {
            if (f != null)
            {
                if (f.isVisible()) {
                    tracked = f;
                    break;
                }
            }
        }

        // With entries on the back stack, troubleshooting leaves the activity through
        // navigateUpFromSameTask, while any other fragment just pops one entry.
        if (fm.getBackStackEntryCount() > 0)
        {
            if (tracked instanceof DishwasherTroubleshootingFragment)
            {
                NavUtils.navigateUpFromSameTask(this);
            }
            else {
                fm.popBackStack();
            }
        }
        else {
		    // With an empty back stack, supportFinishAfterTransition runs only when the intent
		    // names DashboardActivity as the previous activity.
		    // NavUtils.navigateUpFromSameTask(this) is then called in every case.
		    String prevActivityClass = getIntent().getStringExtra("PreviousActivity");

		    if (prevActivityClass != null)
		    {
		        if (prevActivityClass.equals(DashboardActivity.class.getSimpleName()))
		        {
		            supportFinishAfterTransition();
		        }
		    }

            NavUtils.navigateUpFromSameTask(this);
        }

    }

    private void unregisterNotificationReceiver() {

        if (notificationReceiver != null) {
            unregisterReceiver(notificationReceiver);
            notificationReceiver = null;
        }
    }

    public void selectMenuIndex(int index)
    {
       drawerFragment.selectDrawerItem(index);
    }

    /**
     * Fragments replace the content under their title tag, only when no fragment with that tag is shown, so
     * reselecting a section does not add it twice. Index 4 opens the manual URL in an outside app
     * and changes neither the content nor selectedIndex; unknown indexes do nothing.
     */
    public void selectMenuItem(int position) {

        // Stays null for index 4, for unknown indexes and when the tagged fragment is already
        // shown, and in those cases no transaction is made.
        TrackedFragment targetFragment = null;
        String fragName = "";

        switch (position) {
            case 0:
                selectedIndex = position;
                fragName = mainMenuTitle;
                if (!hasFragment(fragName)) {
                    targetFragment = new DishwasherMainFragment();
                }

                break;

            case 1:
                selectedIndex = position;
                fragName = notificationMenuTitle;
                if (!hasFragment(fragName)) {
                    targetFragment = NotificationFragment.newInstance("06");
                }
                break;

            case 2:
                selectedIndex = position;
                fragName = productSettingsTitle;
                if (!hasFragment(fragName)) {
                    targetFragment = new DishwasherSettingsFragment();
                }
                break;

            case 4:
                String url = getResources().getString(R.string.urlDishwasherManual);
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
                break;

            case 5:
                selectedIndex = position;
                fragName = submenu6Title;
                if (!hasFragment(fragName)) {
                    targetFragment = new DishwasherCycleFragment();
                }
                break;

            // Unlike the other fragment cases, this one leaves selectedIndex unchanged, so the
            // roster handler can later return to the section that was selected before.
            case 6:
                fragName = troubleshootingTitle;
                if (!hasFragment(fragName)) {
                    targetFragment = new DishwasherTroubleshootingFragment();
                }
                break;

            case 7:
                selectedIndex = position;
                fragName = replenishmentTitle;
                if (!hasFragment(fragName)) {
                    targetFragment = new DishwasherDRSFragment();
                }
            break;

            default:
                break;
        }

        if (targetFragment != null) {

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, targetFragment, fragName)
                    .commit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Listeners are removed so that no callbacks touch the UI while the activity is paused;
        // the notification receiver stays registered until onDestroy.
        XmppManager.getInstance().removeListener(xmppListener);

        ConnectionManager.getInstance().removeListener(connectionListener);

        subscriptions.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerNotificationReceiver();
        XmppManager.getInstance().addListener(xmppListener);
        ConnectionManager.getInstance().addListener(connectionListener);

        // A restore without a connection shows the wait dialog, unless the connectivity dialog is
        // already up, and main-fragment popups are closed first.
        if (waitingForConnection && !connectivityDialog.isShowing())
        {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (fragment instanceof DishwasherMainFragment)
            {
                ((DishwasherMainFragment) fragment).dismissPopups();
            }

            waitDialog.show();
        }

        loadApplianceList();
        refreshState();
    }

    /**
     * Gets an authorization token and fetches the appliance list with it. A 401 triggers one token
     * refresh and a second fetch, and any other error passes straight to onError. Example: an
     * expired token gives a 401, then refreshAuthorization runs, then a second getApplianceList; a
     * second 401 reaches onError and opens WelcomeActivity.
     */
    private void loadApplianceList()
    {
        Subscription s = ApplianceApi.getAuthorization()
                .flatMap(new Func1<String, Observable<ApplianceList>>() {
                    @Override
                    public Observable<ApplianceList> call(String value) {
                        return HttpManager.getInstance().getApplianceList(value);
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<ApplianceList>>() {
                    @Override
                    public Observable<ApplianceList> call(Throwable value) {
                        int status = HttpManager.getInstance().getStatusCode(value);

                        if (status == 401)
                        {
                            return ApplianceApi.refreshAuthorization()
                                    .flatMap(new Func1<String, Observable<ApplianceList>>() {
                                        @Override
                                        public Observable<ApplianceList> call(String value) {
                                            return HttpManager.getInstance().getApplianceList(value);
                                        }
                                    });
                        } else
                            return Observable.error(value);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onCompleted() {

                        // Runs after onNext, so appliances already holds the fetched list.
                        applyCachedNames(appliances);

                    }

                    @Override
                    public void onError(Throwable e) {
                        int status = HttpManager.getInstance().getStatusCode(e);

                        // Only status 1000 and 401 lead to another activity; the user sees nothing
                        // for other failures.
                        if (status == 1000)
                        {
                            Intent i = new Intent(getApplicationContext(), InvalidCertificateActivity.class);

                            startActivity(i);
                        }
                        else if (status == 401)
                        {
                            Intent i = new Intent(getApplicationContext(), WelcomeActivity.class);

                            startActivity(i);
                        }

                    }

                    @Override
                    public void onNext(Object value) {
                        ApplianceList applianceList = (ApplianceList)value;
                        ApplianceInfo info = null;
                        // Each fetch builds a new list from the store entries returned by
                        // addAppliance for each item.
                        appliances = new ArrayList<ApplianceInfo>();

                        if (pendingJids != null)
                        {
                            pendingJids = null;
                        }

                        for (ApplianceItem item : applianceList.getItems())
                        {
                            info = ApplianceStore.getInstance().addAppliance(item);
                            appliances.add(info);
                        }


                        if (ApplianceStore.getInstance().getApplianceCount() == 0)
                        {
                            ApplianceStore.getInstance().setAppliances(appliances);
                        }


                    }
                });

        subscriptions.add(s);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

    }

    /**
     * Listens for broadcasts with the "NotificationData" action and shows their "Message" extra in
     * the notification popup.
     */
    private void registerNotificationReceiver() {

        if (notificationReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("NotificationData");
            notificationReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("NotificationData")) {
                        String message = intent.getStringExtra("Message");

                        showNotification(message);
                    }
                }
            };
            registerReceiver(notificationReceiver, intentFilter);
        }
    }

    public void showNotification(String message) {
        showNotificationDialog(message);
    }

    /**
     * Popup Notification Dialog
     */
    public void showNotificationDialog(String message) {
        if (notificationDialog == null) {
            notificationDialog = new MessageDialog(this, getString(R.string.app_name), message,
                    getString(R.string.ok), new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    dismissNotificationDialog();
                }
            });
            notificationDialog.show();
        }
    };

    /**
     * Cancels this app's status-bar notifications before closing the popup, and then clears the
     * static reference so that the next message can open a new popup.
     */
    public void dismissNotificationDialog() {
        if (notificationDialog != null) {
            NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancelAll();
            notificationDialog.dismiss();
            notificationDialog = null;
        }
    };

    @Override
    protected void onDestroy() {

        // Drops the navigation subscription made in onCreate, so a late result cannot start a
        // transaction or another activity after the activity is destroyed.
        if (drsSubscription != null)
        {
            drsSubscription.unsubscribe();
            drsSubscription = null;
        }

        // The receiver and the static dialog are released here rather than in onPause, so
        // notifications still pop up while the activity is paused.
        unregisterNotificationReceiver();
        if (notificationDialog != null) {
            notificationDialog.dismiss();
            notificationDialog = null;
        }

        super.onDestroy();
    }

    /**
     * Paired with showBackArrow, which switches the toolbar from the drawer indicator to an up
     * arrow; this method restores the hamburger icon.
     */
    public void showNavigationDrawerIcon() {
       getDrawerToggle().setDrawerIndicatorEnabled(true);
       toolbar.setNavigationIcon(R.drawable.vector_ic_hamburger);

    }

    public void showBackArrow()
    {
        ActionBarDrawerToggle drawerToggle = getDrawerToggle();


        drawerToggle.setDrawerIndicatorEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        drawerToggle.setHomeAsUpIndicator(R.drawable.vector_ic_arrow_left_24dp);

    }

    private void dismissWaitDialog()
    {

        // checkPrivacyPolicyIfPending runs only when the dialog was actually showing.
        if (waitDialog != null) {
            if (waitDialog.isShowing()) {
                waitDialog.dismiss();

                checkPrivacyPolicyIfPending();

            }

        }
    }

    private boolean wasConnected = true;
    private String pendingMessage = "";

    //Update any appliance name if the cache value is different
    private void applyCachedNames(ArrayList<ApplianceInfo> appInfos) {
        String cachedName = "";
        String applianceName = "";

        HashMap<String, String> appMap = new HashMap<String, String>();
        for (ApplianceInfo ai : appInfos)
        {
            appMap.put(ai.getJid(), ai.getName());
        }

        //Compare Names
        for (ApplianceInfo ai : ApplianceStore.getInstance().getAppliances())
        {
            String jid = ai.getJid();
            applianceName = ai.getName();
            cachedName = appMap.get(jid);

            if (applianceName != null)
            {
                if (!applianceName.equals(cachedName))
                {
                    ai.setName(cachedName);
                }
            }
        }
    }

    @Override
    public void refreshCacheIfNeeded() {
        // Does nothing while the main fragment is updating. When the main fragment is the one
        // shown, an appliance with an empty nickname gets its default name set.
        if (!DishwasherMainFragment.isUpdating) {
            super.refreshCacheIfNeeded();

            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment currentFrag = fragmentManager.findFragmentById(R.id.content_frame);
            if (mainMenuTitle.equals(currentFrag.getTag()))
            {
                String jid = getIntent().getStringExtra("SelectedJid");
                if (ApplianceStore.getInstance().getNickname(jid).equals(""))
                {
                    ApplianceStore.getInstance().setDefaultName(jid);
                }
            }

        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
	    // Wraps the base context with the saved locale, so that the activity's resources use the
	    // user's chosen language.
	    super.attachBaseContext(LocaleHelper.wrapWithSavedLocale(newBase));
    }

}
