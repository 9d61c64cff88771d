/*
 * Hosts the pizza oven screens in one content frame and keeps them in step with the appliance's
 * connection. A drawer index, chosen by the user or by roster presence, goes through showFragment,
 * which swaps in the main, notification, recipe, product info or offline fragment by tag. XMPP and
 * connection listeners are attached only between onResume and onPause. They drive a please-wait
 * dialog and a connectivity dialog created in onCreate, while PizzaOvenMainFragment's static
 * updating flag holds back screen changes and error popups during an update. A broadcast receiver
 * shows incoming notification messages in one dialog at a time.
 */
package com.ge.monogram.applianceUI.pizza;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.commonframework.appliance.ApplianceStore;
import com.ge.commonframework.connection.ConnectionEvent;
import com.ge.commonframework.connection.ConnectionListener;
import com.ge.commonframework.connection.ConnectionManager;
import com.ge.commonframework.xmpp.XmppDataResponse;
import com.ge.commonframework.xmpp.XmppError;
import com.ge.commonframework.xmpp.XmppListener;
import com.ge.commonframework.xmpp.XmppManager;
import com.ge.commonframework.xmpp.XmppRosterResponse;
import com.ge.monogram.LocaleHelper;
import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.applianceUI.ApplianceMainActivity;
import com.ge.monogram.applianceUI.dashboard.DashboardActivity;
import com.ge.monogram.applianceUI.navigation.NavigationMenu;
import com.ge.monogram.applianceUI.notification.NotificationFragment;
import com.ge.monogram.base2.TrackedFragment;
import com.ge.monogram.viewUtility.MessageDialog;
import com.ge.monogram.viewUtility.ProgressDialog2;

import java.util.ArrayList;
import java.util.List;

public class PizzaOvenMainActivity extends ApplianceMainActivity {

    /**
     * These are read once when the class loads, so they keep the language active at that moment.
     * They serve both as drawer labels and as fragment tags, and showFragment and
     * refreshCacheIfNeeded compare tags against them.
     */
    public static final String drawSubmenu1Label = MonogramApplication.getInstance().getString(R.string.draw_submenu_1);
    public static final String notificationLabel = MonogramApplication.getInstance().getString(R.string.notification);
    public static final String drawSubmenu6Label =  MonogramApplication.getInstance().getString(R.string.draw_submenu_6);
    public static final String drawSubmenu7Label =  MonogramApplication.getInstance().getString(R.string.draw_submenu_7);
    public static final String productSettingsLabel = MonogramApplication.getInstance().getString(R.string.product_settings);
    public static final String useCareManualsLabel = MonogramApplication.getInstance().getString(R.string.use_care_manuals);

    public static final String troubleshootingLabel = MonogramApplication.getInstance().getString(R.string.troubleshooting);

    /**
     * Static, so a single notification dialog is shared by every instance of this activity; while
     * it is non-null, new messages are dropped.
     */
    private static MessageDialog notificationDialog = null;

    private BroadcastReceiver notificationReceiver = null;

    /**
     * Starts true so the first onConnected does not show the wait dialog; only a connect that
     * follows a disconnect does.
     */
    private boolean connected = true;

    private ProgressDialog2 waitDialog = null;
    private MessageDialog connectivityDialog = null;

    /**
     * Set in onCreate from the SelectedJid extra; onError uses it to ignore errors from other
     * appliances.
     */
    private String applianceJid = "";

    private XmppListener xmppListener = new XmppListener() {
        @Override
        public void onRosterUpdated(ArrayList<XmppRosterResponse> rosterList) {

            // Any roster update ends the wait that onCreate sets up after a restore with XMPP
            // down.
            if (waitingForConnection) {
                waitingForConnection = false;
            }

            String jid = getIntent().getStringExtra("SelectedJid");

            // Only the entry for the selected appliance is acted on; a roster without it changes
            // no screen but still closes the wait dialog below.
            for (XmppRosterResponse roster : rosterList) {
                if (roster.getJid().equals(jid)) {
                    if (roster.getPresence().equals("available")) {
                        // The current screen is re-shown only when no update is running, product
                        // info (5) is not selected, and getSupportFragmentManager().getBackStackEntryCount() is 0. Offline switches to screen 6
                        // under the same conditions.
                        if (!PizzaOvenMainFragment.updating && selectedIndex != 5) {
                            if (getSupportFragmentManager() != null && getSupportFragmentManager().getBackStackEntryCount() == 0) {
                                showFragment(selectedIndex);
                            }
                        }

                        // Fresh data is requested whenever the appliance is available, even if the
                        // screen was not re-shown.
                        XmppManager.getInstance().requestCache(jid);
                    } else {
                        if (!PizzaOvenMainFragment.updating && selectedIndex != 5) {
                            // Position 6 does not change selectedIndex. For example, with recipes
                            // (2) selected, going offline shows the offline screen while
                            // selectedIndex stays 2, and the next available presence shows recipes
                            // again.
                            showFragment(6);
                        }
                    }

                    updateDrawerItem(selectedIndex);
                }
            }

            // This closes the dialog directly rather than through dismissWaitDialog, so a roster
            // update never triggers the pending privacy policy check.
            if (waitDialog != null && waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
        }

        @Override
        public void onReceivedData(XmppDataResponse response) {

            if (!response.getUri().contains("cache") && response.getMethod().toLowerCase().equals("publish")) {
            }

            // Every data response ends the wait and, if the dialog was showing, runs the pending
            // privacy policy check.
            dismissWaitDialog(waitDialog);
        }

        @Override
        public void onError(XmppError error) {
            if (error.getJid().equalsIgnoreCase(applianceJid)) {
                dismissWaitDialog(waitDialog);

                // Error code 0 opens the cache error popup unless an update is running; other
                // codes only close the wait dialog.
                if ((error.getCode() == 0) && !PizzaOvenMainFragment.updating) {
                    showCacheErrorPopup();
                }
            }
        }
    };

    /**
     * checkPrivacyPolicyIfPending runs only after a dialog that was actually showing gets
     * dismissed.
     */
    private void dismissWaitDialog(ProgressDialog2 dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            checkPrivacyPolicyIfPending();
        }
    }

    private ConnectionListener connectionListener = new ConnectionListener() {
        @Override
        public void onConnected(ConnectionEvent event) {

            // Both dialogs are created in onCreate, before onResume registers this listener, so
            // they are non-null here.
            if (connectivityDialog.isShowing()) {
                connectivityDialog.dismiss();
            }

            // The wait dialog appears only when this connect follows a disconnect, and it stays up
            // until a roster update or data response closes it.
            if (!waitDialog.isShowing()) {
                if (!connected) {
                    waitDialog.show();
                }
            }

            connected = true;
        }

        @Override
        public void onDisconnected(ConnectionEvent event) {

            if (waitDialog.isShowing()) {
                waitDialog.dismiss();
            }

            // The main fragment's popups are closed first, so the connectivity dialog is not shown
            // on top of them.
            android.support.v4.app.Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (fragment instanceof PizzaOvenMainFragment) {
                PizzaOvenMainFragment pizzaOvenMainFragment = (PizzaOvenMainFragment) fragment;
                pizzaOvenMainFragment.dismissPopups();
            }

            if (!connectivityDialog.isShowing()) {
                connectivityDialog.show();
            }

            XmppManager.getInstance().disconnect();

            // Makes the next onConnected show the wait dialog.
            connected = false;
        }
    };

    /**
     * Maps a drawer position to a fragment: 0 main, 1 notifications, 2 recipes, 5 product info, 6
     * offline. A new fragment is built only when hasFragment reports none for the tag. Otherwise,
     * and for any other position, nothing is committed. The replace is not added to the back
     * stack, so Back never returns to the previous drawer screen.
     */
    public void showFragment(int position) {
        TrackedFragment fragment = null;
        String tag = "";

        switch (position) {
            case 0:
                selectedIndex = 0;
                tag = drawSubmenu1Label;
                if (!hasFragment(tag)){
                    fragment = new PizzaOvenMainFragment();
                }
                break;
            case 1:
                selectedIndex = 1;
                tag = notificationLabel;
                if (!hasFragment(tag)) {
                    fragment = NotificationFragment.newInstance("0c");
                }
                break;

            case 2:
                selectedIndex = 2;
                tag = drawSubmenu7Label;
                if (!hasFragment(tag)) {
                    fragment = new PizzaOvenRecipeFragment();
                }
                break;
            case 5:
                selectedIndex = 5;
                tag = drawSubmenu6Label;
                if (!hasFragment(tag)) {
                    fragment = new PizzaOvenProductInfoFragment();
                }
                break;
            case 6:
                tag = troubleshootingLabel;
                if (!hasFragment(tag)){
                    fragment = new PizzaOvenOfflineFragment();
                }
                break;
        }
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment,tag).commit();
        }
    }

    /**
     * Lists positions 0, 1, 5 and 6, using the same labels that showFragment uses as tags; recipes
     * (2) has no drawer entry here.
     */
    public static List<NavigationMenu.MenuItem2> buildNavigationItems() {
        List<NavigationMenu.MenuItem2> items = new ArrayList<>();
        items.add(new NavigationMenu.MenuItem2(0, drawSubmenu1Label, true));
        items.add(new NavigationMenu.MenuItem2(1, notificationLabel, true));
        items.add(new NavigationMenu.MenuItem2(5, drawSubmenu6Label, true));
        items.add(new NavigationMenu.MenuItem2(6, troubleshootingLabel, false));
        return items;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // With the listeners removed, roster, data and connection events that arrive while paused
        // are not handled here and leave the dialogs untouched.
        XmppManager.getInstance().removeListener(xmppListener);
        ConnectionManager.getInstance().removeListener(connectionListener);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The null check means repeated resumes register the receiver only once. It stays
        // registered while paused and is removed only in onDestroy or on a final Back.
        registerNotificationReceiver();

        XmppManager.getInstance().addListener(xmppListener);
        ConnectionManager.getInstance().addListener(connectionListener);

        // After a restore with XMPP down, the wait dialog is shown again unless the connectivity
        // dialog is already up; main fragment popups are closed first.
        if (waitingForConnection) {
            if (connectivityDialog != null && !connectivityDialog.isShowing()) {
                android.support.v4.app.Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                if (fragment instanceof PizzaOvenMainFragment) {
                    PizzaOvenMainFragment pizzaOvenMainFragment = (PizzaOvenMainFragment) fragment;
                    pizzaOvenMainFragment.dismissPopups();
                }

                waitDialog.show();
            }
        }
    }

    private void registerNotificationReceiver() {
        if (notificationReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("NotificationData");
            notificationReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("NotificationData")) {
                        String message = intent.getStringExtra("Message");
                        showNotification(message);
                    }
                }
            };

            registerReceiver(notificationReceiver, filter);
        }
    }

    public void showNotification(String message) {
        showMessageDialog(message);
    }

    public void showMessageDialog(String message) {
        // If a dialog is already open, the new message is dropped, not queued.
        if (notificationDialog == null) {
            // The OK callback clears the dialog through dismissMessageDialog so the next message
            // can be shown.
            notificationDialog = new MessageDialog(this, getString(R.string.app_name), message, getString(R.string.popup_button_OK), new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    dismissMessageDialog();
                }
            });
            notificationDialog.show();
        }
    }

    public void dismissMessageDialog() {
        if (notificationDialog != null) {
            // Acknowledging the message also clears all status bar notifications posted by this
            // app.
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancelAll();

            notificationDialog.dismiss();
            notificationDialog.getBuilder().callback(null);
            // Clearing the field is what lets showMessageDialog open the next message.
            notificationDialog = null;
        }
    }

    private void unregisterNotificationReceiver() {
        if (notificationReceiver != null) {
            unregisterReceiver(notificationReceiver);

            notificationReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before super.onDestroy; the null check makes this a no-op
        // if Back already did it.
        unregisterNotificationReceiver();

        super.onDestroy();

        if (connectivityDialog != null) {
            connectivityDialog.dismiss();
            connectivityDialog.getBuilder().callback(null);
            connectivityDialog = null;
        }

        // notificationDialog is static, so destroying any instance clears the dialog for every
        // instance.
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

        // onPause has already removed these listeners from the managers; here only the fields are
        // cleared.
        xmppListener = null;
        connectionListener = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a restore, one pop is queued for each back stack entry so the activity restarts at
        // its root screen. Because popBackStack is asynchronous, the entry count stays the same
        // for the whole loop.
        if (savedInstanceState != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            for (int entry = 0; entry < fragmentManager.getBackStackEntryCount(); entry++) {
                fragmentManager.popBackStack();
            }

            // When this is set, onResume shows the wait dialog, and the next roster update clears
            // the flag.
            if (!XmppManager.getInstance().isConnected()) {
                waitingForConnection = true;
            }
        }

        setItemListener(new ItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                showFragment(index);
            }
        });

        // SelectedPresence must be present, because presence.equals below throws
        // NullPointerException when it is missing. Any value other than available opens the
        // offline screen.
        String presence = getIntent().getStringExtra("SelectedPresence");
        applianceJid = getIntent().getStringExtra("SelectedJid");

        // Reset to 0 before showFragment, so an offline start still leaves the main screen as the
        // one shown when the appliance comes online.
        selectedIndex = 0;

        if (!presence.equals("available")) {
            showFragment(6);
        } else {
            showFragment(0);
        }

        // Both dialogs are built after the first fragment is shown and before onResume registers
        // the listeners that use them.
        waitDialog = new ProgressDialog2(this, getString(R.string.popup_please_wait), getString(R.string.communicating_with_appliance_));

        // The button callback is empty; this dialog is closed in code by onConnected and
        // onDestroy.
        connectivityDialog = new MessageDialog(this, R.string.popup_connectivity, R.string.popup_connectivity_contents, R.string.blank,
                new MaterialDialog.ButtonCallback() {
                    @Override    public void onPositive(MaterialDialog dialog) {   }
                });

    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // first visible fragment
        Fragment fragment = null;
        // getFragments can contain null entries, hence the null check; the first visible fragment
        // decides the branch below.
        List<Fragment> fragments = fragmentManager.getFragments();
        for(Fragment f:fragments){
            if(f != null && f.isVisible()) {
                fragment = f;
                break;
            }
        }

        // With back stack entries, the offline screen leaves the activity instead of popping; any
        // other screen pops one entry at once.
        if (fragmentManager.getBackStackEntryCount() >= 1) {
            if (fragment instanceof PizzaOvenOfflineFragment) {
                NavUtils.navigateUpFromSameTask(this);
            } else {
                fragmentManager.popBackStackImmediate();
            }
        } else {
            // At the root, the receiver is unregistered before the activity is left.
            unregisterNotificationReceiver();
            String previousActivity = getIntent().getStringExtra("PreviousActivity");
            // When launched from the dashboard, supportFinishAfterTransition() is used instead.
            if (previousActivity != null && previousActivity.equals(DashboardActivity.class.getSimpleName())) {
                supportFinishAfterTransition();
            } else {
                NavUtils.navigateUpFromSameTask(this);
            }

        }
    }

    @Override
    public void refreshCacheIfNeeded() {
        // No cache refresh happens while an update runs.
        if (!PizzaOvenMainFragment.updating) {
            super.refreshCacheIfNeeded();

            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            // Only the main screen, tagged drawSubmenu1Label, triggers an extra request, and only
            // when the store holds an empty cache for this appliance.
            if (drawSubmenu1Label.equals(fragment.getTag())) {
                String jid = getIntent().getStringExtra("SelectedJid");
                String cache = ApplianceStore.getInstance().getCache(jid);
                if (cache.equals("")) {
                    ApplianceStore.getInstance().requestCache(jid);
                }
            }
        }
    }

    public void selectDrawerPosition(int index) {
        drawerFragment.selectDrawerItem(index);
    }

    /**
     * Swaps the hamburger for a left arrow; showHamburgerNavigation switches back.
     */
    public  void showBackNavigation() {
        ActionBarDrawerToggle drawerToggle = getDrawerToggle();
        drawerToggle.setDrawerIndicatorEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        drawerToggle.setHomeAsUpIndicator(R.drawable.vector_ic_arrow_left_24dp);
    }

    public void showHamburgerNavigation() {
        getDrawerToggle().setDrawerIndicatorEnabled(true);
        toolbar.setNavigationIcon(R.drawable.vector_ic_hamburger);
    }

    /**
     * This also hides the title, and neither showBackNavigation nor showHamburgerNavigation turns
     * it back on.
     */
    public  void hideNavigation() {
        getDrawerToggle().setDrawerIndicatorEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The activity's resources use the saved locale, but the static labels above keep the text
        // read at class load.
        super.attachBaseContext(LocaleHelper.wrapWithSavedLocale(base));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Both branches fall through to super.onOptionsItemSelected, so the return value always
        // comes from the parent class. Home pops one back stack entry asynchronously.
        if (id == R.id.close) {
            finish();
        } else if (id == android.R.id.home) {
            getSupportFragmentManager().popBackStack();
        }

        return super.onOptionsItemSelected(item);
    }

}
