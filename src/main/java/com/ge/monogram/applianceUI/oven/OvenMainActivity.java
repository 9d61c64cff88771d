/*
 * Hosts the oven screens for the appliance whose jid and presence arrive as the intent extras
 * "SelectedJid" and "SelectedPresence". switchFragment maps a drawer position to a fragment in
 * R.id.content_frame. The XMPP roster listener calls it again as presence changes, moving between
 * the kept selection and Troubleshooting. onResume registers the roster and connection listeners
 * and the notification receiver, onPause removes the two listeners, and onDestroy releases the
 * dialogs and the Rx subscription. That subscription belongs to loadApplianceList, which fetches
 * the appliance list and seeds ApplianceStore only when the store is empty. The static
 * buildMenuItems supplies the sub-items that NavigationMenu stores for this activity.
 */
package com.ge.monogram.applianceUI.oven;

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
import com.ge.commonframework.systemUtility.DebugLog;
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
import com.ge.monogram.applianceUI.ApplianceMainActivity;
import com.ge.monogram.applianceUI.dashboard.DashboardActivity;
import com.ge.monogram.applianceUI.navigation.NavigationMenu;
import com.ge.monogram.applianceUI.notification.NotificationFragment;
import com.ge.monogram.appliance.ApplianceApi;
import com.ge.monogram.base2.TrackedFragment;
import com.ge.monogram.viewUtility.MessageDialog;
import com.ge.monogram.viewUtility.ProgressDialog2;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscription;

public class OvenMainActivity extends ApplianceMainActivity {

    // Drawer fragment title
    public static final String homeTitle = MonogramApplication.getInstance().getString(R.string.draw_submenu_1);
    /**
     * Each title is read once, when the class loads, and also serves as the fragment tag, so
     * hasFragment(tag) in switchFragment finds a fragment already placed under that title.
     */
    public static final String notificationTitle = MonogramApplication.getInstance().getString(R.string.notification);
    public static final String productSettingsTitle = MonogramApplication.getInstance().getString(R.string.product_settings);
    public static final String manualsTitle = MonogramApplication.getInstance().getString(R.string.use_care_manuals);
    public static final String productInfoTitle = MonogramApplication.getInstance().getString(R.string.draw_submenu_6);
    public static final String troubleshootingTitle = MonogramApplication.getInstance().getString(R.string.troubleshooting);
    public static final String nestTitle = MonogramApplication.getInstance().getString(R.string.works_with_nest_);

    /**
     * Public flag; this class only ever resets it, in onCreate.
     */
    public boolean isBusy = false;
    private BroadcastReceiver notificationReceiver = null;
    /**
     * Starts true, so an onConnected arriving first shows no wait dialog. onDisconnected clears
     * it, so the next onConnected does show one.
     */
    private boolean connected = true;
    private ProgressDialog2 waitDialog = null;
    /**
     * Static, so one dialog is shared by every instance of this activity; while it is non-null,
     * showMessageDialog ignores new messages.
     */
    private static MessageDialog notificationDialog = null;
    private MessageDialog connectivityDialog = null;
    private ArrayList<ApplianceInfo> applianceEntries;
    private ArrayList<String> pendingApplianceNames = null;
    /**
     * Collects the Rx subscriptions so onDestroy can cancel them in one call.
     */
    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();
    protected String currentTitle = "";
    /**
     * Set from "SelectedJid" in onCreate. onError compares it case-insensitively, while
     * onRosterUpdated rereads the extra and compares it exactly.
     */
    private String applianceJid = "";

    /**
     * dismissPopup runs only when the wait dialog was actually showing, so a null or already
     * hidden dialog makes this a no-op.
     */
    private void hideWaitDialog() {
        if (waitDialog != null) {
            if (waitDialog.isShowing()) {
                waitDialog.dismiss();
                dismissPopup();
            }
        }
    }

    /// Roster listener gives roster list whenever list refresh or presence changes
    private XmppListener rosterListener = new XmppListener() {
        @Override
        public void onRosterUpdated(ArrayList<XmppRosterResponse> rosterItems) {
            // A roster update arriving clears the flag set in onCreate for a restore without a
            // connection, so a later onResume does not reshow the wait dialog.
            if (waitingForConnection) {
                waitingForConnection = false;
            }
            String jid = getIntent().getStringExtra("SelectedJid");
            // Check each roster item.
            for (XmppRosterResponse rosterItem : rosterItems) {
                // If it is the appliance we are currently connected to... (because there may be
                // more than one appliance in the roster list.
                // While OvenMainFragment.updating is set, or while Product Info (index 5) is
                // shown, presence changes leave the screen alone.
                if (rosterItem.getJid().equals(jid)) {
                    // If appliance is available...
                    if (rosterItem.getPresence().equals("available")) {
                        // Display the selected fragment
                        if (!OvenMainFragment.updating && selectedIndex != 5) {
                            if (getSupportFragmentManager() != null) {
                                // A fragment is shown only when getBackStackEntryCount() is zero,
                                // so a screen pushed on top is not replaced.
                                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                                    switchFragment(selectedIndex);
                                }
                            }
                        }
                        // The cache is requested on every available update for this jid, whether
                        // or not the fragment was switched.
                        XmppManager.getInstance().requestCache(jid);
                    }
                    // If not available...
                    else {
                        // Display troubleshooting fragment
                        if (!OvenMainFragment.updating && selectedIndex != 5) {
                            // Troubleshooting leaves selectedIndex unchanged. A later available
                            // update therefore returns to the earlier screen through
                            // switchFragment(selectedIndex).
                            switchFragment(6);
                        }
                    }
                    // Runs for the matching item whatever its presence, always with the kept
                    // selection.
                    updateDrawerItem(selectedIndex);
                }
            }
            // Reached after every roster update, even one that does not contain this appliance, so
            // any roster refresh ends the wait.
            if (waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
        }
        @Override
        public void onReceivedData(XmppDataResponse response) {
            if (!response.getUri().contains("cache")) {
                if (response.getMethod().toLowerCase().equals("publish")) {
                }
            }
            // Every data response ends the wait, whether it carries cache data or a publish.
            hideWaitDialog();
        }
        @Override
        public void onError(XmppError error) {
            // If this error message is about this appliance...
            if (error.getJid().equalsIgnoreCase(applianceJid)) {
                // Hide progress dialog.
                hideWaitDialog();
                // Code 0 is the only error that shows the cache popup, and not while the home
                // fragment is updating; other codes only hide the wait dialog.
                if (error.getCode() == 0) {
                    if (!OvenMainFragment.updating) {
                        showCacheErrorPopup();
                    }
                }
            }
        }
    };

    /**
     * Add for handle connectivity change
     */
    private ConnectionListener connectionListener = new ConnectionListener() {
        @Override
        public void onConnected(ConnectionEvent event) {
            // Both dialogs are built in onCreate, and this listener is added only in onResume, so
            // they exist when the callbacks arrive.
            if (connectivityDialog.isShowing()) {
                connectivityDialog.dismiss();
            }
            // Example: while connected is true, a connect event shows nothing. A disconnect sets
            // it to false, so the next connect shows the wait dialog and sets it back to true. The
            // dialog then stays up until a roster update or data response dismisses it.
            if (!waitDialog.isShowing() && !connected) {
                waitDialog.show();
            }
            connected = true;
        }

        @Override
        public void onDisconnected(ConnectionEvent event) {
            if (waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
            // Dismiss availability popups.
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (f instanceof OvenMainFragment) {
                ((OvenMainFragment)f).dismissAvailableDialogs();
            }
            if (!connectivityDialog.isShowing()) {
                connectivityDialog.show();
            }
            // The XMPP session is dropped on every network loss. The connected flag records this
            // so that onConnected knows to show the wait dialog.
            XmppManager.getInstance().disconnect();
            connected = false;
        }
    };


    /**
     * Android Lifecycle methods
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the activity is being recreated. The restored back stack is
        // emptied so that the fragment chosen below is the one shown.
        if (savedInstanceState != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // popBackStack is asynchronous, so the count does not shrink during the loop and one
            // pop is queued per saved entry.
            for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
                fragmentManager.popBackStack();
            }
            if (!XmppManager.getInstance().isConnected()) {
                // onResume checks this flag and then shows the wait dialog until onRosterUpdated
                // clears it.
                waitingForConnection = true;
            }
        }
        // Switch fragments when a drawer item is selected.
        setItemListener(new ApplianceMainActivity.ItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                switchFragment(position);
            }
        });

        // Both extras are needed, because presence.equals is called on the value without a null
        // check.
        String presence = getIntent().getStringExtra("SelectedPresence");
        applianceJid = getIntent().getStringExtra("SelectedJid");
        // Reset before the first switch. If the appliance is not available, case 6 leaves it at 0,
        // so Home appears once a roster update reports it available.
        selectedIndex = 0;
        // Switch to appropriate fragment for this appliance's presence.
        if (presence.equals("available")) {
            switchFragment(0);
        } else {
            switchFragment(6);
        }
        // Progress dialog shown while waiting for the appliance.
        waitDialog = new ProgressDialog2(this, getString(R.string.popup_please_wait),
                getString(R.string.notification_wait_content));
        // Prepare connectivity dialog in advance.
        connectivityDialog = new MessageDialog(this, R.string.popup_connectivity,
                R.string.popup_connectivity_contents, R.string.blank, new MaterialDialog.ButtonCallback() {
            // The connectivity dialog's positive callback does nothing; the dialog closes through
            // onConnected or onDestroy.
            @Override
            public void onPositive(MaterialDialog dialog) {
            }
        });
        isBusy = false;
        // Load list of appliances.
        loadApplianceList();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment currentFragment = null;
        // The first non-null fragment for which isVisible() holds is taken as the current one.
        for (Fragment fragment : fm.getFragments()) {
            // The list from fm.getFragments() can hold null slots, hence the null check.
            if (fragment != null && fragment.isVisible()) {
                currentFragment = fragment;
                break;
            }
        }
        if (fm.getBackStackEntryCount() >= 1) {
            // From Troubleshooting, back calls NavUtils.navigateUpFromSameTask(this) instead of popping.
            if (currentFragment instanceof OvenTroubleshootingFragment) {
                NavUtils.navigateUpFromSameTask(this);
            } else {
                // Pop back to the previous fragment.
                fm.popBackStack();
            }
        } else {
            // The receiver outlives onPause and is removed here only when the activity is being
            // left.
            unregisterNotificationReceiver();
            String previousActivity = getIntent().getStringExtra("PreviousActivity");
            // Returning to the dashboard uses supportFinishAfterTransition(); any other origin uses NavUtils.navigateUpFromSameTask(this).
            if (previousActivity != null && previousActivity.equals(DashboardActivity.class.getSimpleName())) {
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

    public void notifyMenuSelected(int position) {
        drawerFragment.selectDrawerItem(position);
    }

    /**
     * Positions 3, 4 and anything outside 0–7 place no fragment, and 4 opens the manual URL
     * instead. A fragment is built only when hasFragment reports none under its tag, so choosing
     * the current position again keeps the existing fragment.
     */
    public void switchFragment(int position) {
        TrackedFragment detailFragment = null;
        String fragmentTag = "";
        DebugLog.log(getClass(), "[switchFragment] > menuId:" + position);

        switch (position) {
            case 0: //Home
                selectedIndex = 0;
                fragmentTag = homeTitle;
                if (!hasFragment(fragmentTag)) {
                    detailFragment = new OvenMainFragment();
                }
                break;

            case 1: //Notifications
                selectedIndex = 1;
                fragmentTag = notificationTitle;
                if (!hasFragment(fragmentTag)) {
                    detailFragment = NotificationFragment.newInstance("07");
                }
                break;

            case 2: //Product Settings
                selectedIndex = 2;
                fragmentTag = productSettingsTitle;
                if (!hasFragment(fragmentTag)) {
                    detailFragment = new OvenProductSettingsFragment();
                }
                break;

            case 4://Online Help and Manuals
                // Opens the manual in another app; selectedIndex and the fragment in content_frame
                // stay as they were.
                String url = getResources().getString(R.string.urlOvenManual);
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(webIntent);
                break;

            case 5: //Product Info
                selectedIndex = 5;
                fragmentTag = productInfoTitle;
                if (!hasFragment(fragmentTag)) {
                    detailFragment = new OvenProductInfoFragment();
                }
                break;

            case 6: //Troubleshooting
                // selectedIndex is left as it was, so the roster listener can restore the previous
                // screen once the appliance is available again.
                fragmentTag = troubleshootingTitle;
                if (!hasFragment(fragmentTag)) {
                    detailFragment = new OvenTroubleshootingFragment();
                }
                break;

            case 7: //Works with Nest
                selectedIndex = 7;
                fragmentTag = nestTitle;
                if (!hasFragment(fragmentTag)) {
                    detailFragment = new OvenNestFragment();
                }
                break;
            default:
                break;
        }
        if (detailFragment != null) {
            // replace without addToBackStack, so drawer switches leave the back stack as it was.
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, detailFragment, fragmentTag).commit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // With the listeners removed, XMPP and connection events can no longer switch fragments or
        // show dialogs while the activity is paused; onResume adds them back.
        XmppManager.getInstance().removeListener(rosterListener);
        ConnectionManager.getInstance().removeListener(connectionListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check inside keeps repeated resumes down to a single registered receiver.
        registerNotificationReceiver();
        XmppManager.getInstance().addListener(rosterListener);
        ConnectionManager.getInstance().addListener(connectionListener);
        // Skipped while the connectivity dialog is showing, so the two dialogs are not up
        // together.
        if (waitingForConnection && !connectivityDialog.isShowing()) {
            // Dismiss the home fragment's availability dialogs before showing the wait dialog.
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (f instanceof OvenMainFragment) {
                ((OvenMainFragment)f).dismissAvailableDialogs();
            }
            waitDialog.show();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Notification methods
     */
    private void registerNotificationReceiver() {
        if (notificationReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("NotificationData");
            notificationReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("NotificationData")) {
                        String notifyMessage = intent.getStringExtra("Message");
                        showNotificationMessage(notifyMessage);
                    }
                }
            };
            registerReceiver(notificationReceiver, filter);
        }
    }

    public void showNotificationMessage(String notification) {
        showMessageDialog(notification);
    }

    public void showMessageDialog(String message) {
        // A message that arrives while a dialog is already open is dropped, not queued.
        if (notificationDialog == null) {
            notificationDialog = new MessageDialog(this, getString(R.string.app_name), message, getString(R.string.ok), new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    dismissMessageDialog();
                }
            });
            notificationDialog.show();
        }
    }

    @Override
    public void refreshCacheIfNeeded() {
        // The whole action, including super.refreshCacheIfNeeded(), is skipped while OvenMainFragment.updating is
        // set.
        if (!OvenMainFragment.updating) {
            // Runs before the tag check below. That check calls getTag directly, so content_frame
            // must hold a fragment at this point.
            super.refreshCacheIfNeeded();
            // If currently displayed fragment is home fragment...
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            // The stored error code is looked at only when Home is the fragment in content_frame.
            if (homeTitle.equals(fragment.getTag())) {
                String jid = getIntent().getStringExtra("SelectedJid");
                String error = ApplianceStore.getInstance().getErrorCode(jid);
                // If no error code is stored for this appliance, reset it.
                if (error.equals("")) {
                    ApplianceStore.getInstance().resetErrorCode(jid);
                }
            }
        }
    }


    public void dismissMessageDialog() {
        if (notificationDialog != null) {
            // cancelAll removes every notification this app has posted, not only the one being
            // shown.
            final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
            notificationDialog.dismiss();
            // Clearing the callback lets the static dialog drop its button handler, which refers
            // to this activity.
            notificationDialog.getBuilder().callback(null);
            // Resetting to null lets showMessageDialog create a fresh dialog for the next message.
            notificationDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        unregisterNotificationReceiver();
        super.onDestroy();
        // Release the dialogs.
        if (connectivityDialog != null) {
            connectivityDialog.dismiss();
            connectivityDialog.getBuilder().callback(null);
            connectivityDialog = null;
        }
        if (notificationDialog != null) {
            notificationDialog.dismiss();
            notificationDialog.getBuilder().callback(null);
            notificationDialog = null;
        }
        if (waitDialog != null) {
            waitDialog.dismiss();
            waitDialog.getBuilder().callback(null);
            waitDialog = null;
        }
        setItemListener(null);
        // Unsubscribing stops a pending appliance-list request from delivering results to this
        // destroyed activity.
        subscriptions.unsubscribe();
        rosterListener = null;
        connectionListener = null;
    }

    /**
     * The ids are switchFragment positions, not list indexes, which is why 4 follows 2 and 6 comes
     * last. The third argument is the presence each item belongs to for
     * NavigationMenu.getMenuItems, so only Troubleshooting shows while the oven is unavailable.
     */
    public static List<NavigationMenu.MenuItem2> buildMenuItems() {
        List<NavigationMenu.MenuItem2> result = new ArrayList<>();
        result.add(new NavigationMenu.MenuItem2(0, MonogramApplication.getAppContext().getString(R.string.draw_submenu_1), true));//Home
        result.add(new NavigationMenu.MenuItem2(1, MonogramApplication.getAppContext().getString(R.string.notification), true));//Notifications
        result.add(new NavigationMenu.MenuItem2(2, MonogramApplication.getAppContext().getString(R.string.product_settings), true));//Product Settings
        result.add(new NavigationMenu.MenuItem2(4, MonogramApplication.getAppContext().getString(R.string.use_care_manuals), true));//Online Help and Manuals
        result.add(new NavigationMenu.MenuItem2(5, MonogramApplication.getAppContext().getString(R.string.draw_submenu_6), true));//Product Info
        result.add(new NavigationMenu.MenuItem2(7, MonogramApplication.getAppContext().getString(R.string.works_with_nest_), true));//Works with Nest
        // Uses troubleshootingTitle, read when the class loads, while the other labels read their
        // string on each call.
        result.add(new NavigationMenu.MenuItem2(6, troubleshootingTitle, false));//Troubleshooting
        return result;
    }

    /**
     * Loads the appliance list from the server.
     */
    private void loadApplianceList() {
        // Gets a token and then fetches the list. Network work runs on the io scheduler, and
        // results arrive on the main thread.
        Subscription subscription = ApplianceApi.getAuthorization()
                .flatMap(new rx.functions.Func1<String, Observable<ApplianceList>>() {
                    @Override
                    public Observable<ApplianceList> call(String token) {
                        return HttpManager.getInstance().getApplianceList(token);
                    }
                })
                .onErrorResumeNext(new rx.functions.Func1<Throwable, Observable<ApplianceList>>() {
                    @Override
                    public Observable<ApplianceList> call(final Throwable throwable) {
                        int statusCode = HttpManager.getInstance().getStatusCode(throwable);
                        // A 401 gets one retry with a refreshed token; if that also fails, the
                        // error reaches onError without another refresh. Any other status goes
                        // straight to onError.
                        if (statusCode == 401) {
                            return ApplianceApi.refreshAuthorization().flatMap(new rx.functions.Func1<String, Observable<ApplianceList>>() {
                                @Override
                                public Observable<ApplianceList> call(String token) {
                                    return HttpManager.getInstance().getApplianceList(token);
                                }
                            });
                        } else {
                            return Observable.error(throwable);
                        }
                    }
                }).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApplianceList>() {
                    @Override
                    public void onNext(ApplianceList applianceList) {
                        // A new list is built for each emission rather than added to.
                        applianceEntries = new ArrayList<ApplianceInfo>();
                        if (pendingApplianceNames != null) {
                            pendingApplianceNames = null;
                        }

                        // Every item becomes an ApplianceInfo, but ApplianceStore takes the list
                        // only when it is empty, so a store filled earlier keeps its entries.
                        for (ApplianceItem item : applianceList.getItems()) {
                            ApplianceInfo info = ApplianceStore.getInstance().createApplianceInfo(item);
                            applianceEntries.add(info);
                        }
                        // If appliance store is currently empty...
                        if (ApplianceStore.getInstance().getApplianceCount() == 0) {
                            // Store initial entries.
                            ApplianceStore.getInstance().setAppliances(applianceEntries);
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        int statusCode = HttpManager.getInstance().getStatusCode(e);
                        // Status 1000 opens InvalidCertificateActivity. A 401 here means the
                        // refreshed token was also rejected, so WelcomeActivity is opened. Any
                        // other status shows nothing.
                        if (statusCode == 1000) {
                            Intent intent = new Intent(getApplicationContext(), InvalidCertificateActivity.class);
                            startActivity(intent);
                        } else if (statusCode == 401) {
                            Intent intent = new Intent(getApplicationContext(), WelcomeActivity.class);
                            startActivity(intent);
                        }
                    }
                });
        subscriptions.add(subscription);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped before super, so this activity's resources resolve with the
        // saved locale.
        super.attachBaseContext(LocaleHelper.wrapWithSavedLocale(newBase));
    }

}
