package com.ge.monogram.applianceUI;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.commonframework.appliance.ApplianceStore;
import com.ge.monogram.LocaleHelper;
import com.ge.monogram.R;
import com.ge.monogram.applianceUI.dashboard.DashboardActivity;
import com.ge.monogram.applianceUI.navigation.NavigationDrawerFragment;
import com.ge.monogram.callback.BooleanCallback;
import com.ge.monogram.html.PrivacyPolicyDialog;
import com.ge.monogram.viewUtility.MessageDialog;

/**
 * Base screen for a selected appliance. It has a custom toolbar title and a navigation drawer, and
 * runs a privacy-policy check gated by privacyCheckAllowed and privacyCheckPending; onResult
 * allows the check again afterwards.
 */
public class ApplianceMainActivity extends BaseActivity implements BooleanCallback {
    protected int selectedIndex;
    public Toolbar toolbar;

    protected NavigationDrawerFragment drawerFragment;
    private ItemSelectedListener itemListener;
    private MessageDialog messageDialog;
    protected boolean privacyCheckAllowed = true;
    protected boolean privacyCheckPending = false;
    PrivacyPolicyDialog privacyPolicyDialog = new PrivacyPolicyDialog();

    /**
     * Observer pattern to handle on item selected listener
     */
    public interface ItemSelectedListener {
        void onItemSelected(int index);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(this.getIntent().getIntExtra("SelectedTheme", R.style.AppTheme));
        setContentView(R.layout.activity_appliance_main);

        // toolbar must be assigned before setTitle is called, because the override below writes
        // into its toolbar_title view.
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setNavigationIcon(R.drawable.vector_ic_hamburger);
        toolbar.setTitle("");
        if ("market".equals("field")) {
            toolbar.setLogo(R.drawable.ic_field_badge);
        }

        setSupportActionBar(toolbar);

        drawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setupDrawer(R.id.fragment_navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);

        //set the base activity title as appliance title
        String applianceJid=this.getIntent().getStringExtra("SelectedJid");
        String applianceNickName = ApplianceStore.getInstance().getNickname(applianceJid);
        setTitle(applianceNickName);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_appliance_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_home) {
            // Home takes a different route when the PreviousActivity extra names
            // DashboardActivity; a missing extra takes the other route.
            String from = getIntent().getStringExtra("PreviousActivity");
            if (from != null && from.equals(DashboardActivity.class.getSimpleName())) {
                supportFinishAfterTransition();
            } else {
                NavUtils.navigateUpFromSameTask(this);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        int backStackCount = fragmentManager.getBackStackEntryCount();

        //go back to previous screen if any
        if (backStackCount > 1) {
            fragmentManager.popBackStack();
        } else {
            finish();
        }
    }

    //override on setTitle to deal with custom toolbar
    @Override
    public void setTitle(CharSequence title) {
        // Writes into the toolbar's own title view instead of the framework title, and throws if
        // toolbar is not yet set.
        TextView tv = (TextView) toolbar.findViewById(R.id.toolbar_title);
        tv.setText(title);
    }

    public void setItemListener(ItemSelectedListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * setItemListener must have been called first; itemListener has no default.
     */
    public void selectItem(int position) {
        itemListener.onItemSelected(position);
    }

    public android.support.v7.app.ActionBarDrawerToggle getDrawerToggle() {
        return this.drawerFragment.getDrawerToggle();
    }

    public void refreshDrawer() {
        this.drawerFragment.refreshFirstItem();
    }

    /**
     * Posts to the UI thread so this can be called from background callbacks.
     */
    public void updateDrawerItem(final int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                drawerFragment.highlightItem(position);
            }
        });
    }

    protected boolean hasFragment(String fragmentTag) {
        FragmentManager fm = getSupportFragmentManager();

        Fragment fragment = fm.findFragmentByTag(fragmentTag);
        return (fragment!=null && fragment.isVisible());
    }

    /**
     * Shows at most one cache-error dialog at a time; pressing OK clears it and closes this
     * screen.
     */
    public void showCacheErrorPopup() {
        if (messageDialog == null) {
            messageDialog = new MessageDialog(this,
                    getResources().getString(R.string.popup_oops),
                    getResources().getString(R.string.popup_error_no_cache),
                    getResources().getString(R.string.popup_button_OK),
                    new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            dismissPopup();
                            ApplianceMainActivity.this.finish();
                        }
                    });
            messageDialog.show();
        }
    }

    public void dismissPopup() {
        if (messageDialog != null) {
            messageDialog.dismiss();
            messageDialog = null;
        }
    }

    /**
     * Runs the privacy-policy check at most once per pause. It runs only when a check is
     * pending and allowed and the first submenu fragment is present. privacyCheckAllowed
     * then stays false until onResult.
     */
    protected void checkPrivacyPolicyIfPending() {
        if (privacyCheckPending && privacyCheckAllowed && isSubmenuVisible()) {
            privacyCheckPending = false;
            privacyCheckAllowed = false;
            privacyPolicyDialog.checkPrivacyPolicy(this, false);
        }
    }

    private boolean isSubmenuVisible() {

        FragmentManager fm = this.getSupportFragmentManager();

        Fragment fragment = fm.findFragmentByTag(getString(R.string.draw_submenu_1));
        return (fragment!=null && fragment.isVisible());
    }

    @Override
    public void onResult(boolean result) {
        // The result value is ignored; any answer allows checkPrivacyPolicyIfPending to run again.
        privacyCheckAllowed = true;
    }

    /**
     * Runs on every pause: it disposes the current check and arms a new one for the next
     * checkPrivacyPolicyIfPending.
     */
    protected void resetPrivacyPolicyCheck() {
        privacyPolicyDialog.dispose();
        privacyCheckAllowed = true;
        privacyCheckPending = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resetPrivacyPolicyCheck();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapWithSavedLocale(newBase));
    }
}
