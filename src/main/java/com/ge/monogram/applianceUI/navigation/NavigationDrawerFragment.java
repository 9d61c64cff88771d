/*
 * Runs the left navigation drawer of an appliance screen. It builds the drawer rows from
 * ApplianceStore through the NavigationMenu singleton, owns the NavigationDrawerAdapter and
 * handles its row clicks. A click on the header switches to a pick mode that lists every
 * appliance. Picking an appliance collapses the list back to that appliance's sub items and, for a
 * different appliance, checks its model number online before relaunching the appliance activity or
 * opening model number entry. A click on a sub item highlights it and closes the drawer, and the
 * host ApplianceMainActivity is told to show that item once the drawer has finished closing. The
 * host must call setupDrawer before any sub item click, because that click closes the drawer
 * through it.
 */
package com.ge.monogram.applianceUI.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ge.commonframework.AppConfig;
import com.ge.commonframework.appliance.ApplianceStore;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.https.jsonstructure.ModelInformation;
import com.ge.commonframework.https.jsonstructure.oauth.Token;
import com.ge.commonframework.systemUtility.StringCodec;
import com.ge.commonframework.xmpp.XmppDataResponse;
import com.ge.commonframework.xmpp.XmppListener;
import com.ge.commonframework.xmpp.XmppManager;
import com.ge.commonframework.xmpp.XmppRosterResponse;
import com.ge.monogram.InvalidCertificateActivity;
import com.ge.monogram.MainThreadHelper;
import com.ge.monogram.R;
import com.ge.monogram.WelcomeActivity;
import com.ge.monogram.applianceUI.ApplianceMainActivity;
import com.ge.monogram.applianceUI.ThemeUtil;
import com.ge.monogram.base2.TrackedFragment;
import com.ge.monogram.commissioning.CommissioningCheckModelNumberActivity;
import com.ge.monogram.settings.SettingsMainActivity;
import com.ge.monogram.viewUtility.MessageDialog;
import com.ge.monogram.viewUtility.ProgressDialog2;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observer;
import rx.functions.Func1;

public class NavigationDrawerFragment extends TrackedFragment implements NavigationDrawerAdapter.OnItemClickListener {


    private RecyclerView submenuList;
    private NavigationDrawerAdapter adapter;

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    private ProgressDialog2 waitDialog = null;

    /**
     * Both callbacks are empty. It is added in onResume() and removed in onPause() so XmppManager does not keep
     * holding this fragment's listener.
     */
    private XmppListener xmppListener = new XmppListener() {
        @Override
        public void onReceivedData(XmppDataResponse data) {

        }

        @Override
        public void onRosterUpdated(ArrayList<XmppRosterResponse> roster) {
            // We don't use this
        }
    };
    /**
     * True while the list shows appliance names instead of sub items. onItemClick and
     * highlightItem both branch on it.
     */
    private boolean inAppliancePickMode = false;
    /**
     * Index of the appliance in use, in both NavigationMenu entries and ApplianceStore.
     * buildNavigationItems resets it, and a click in pick mode sets it from the row position.
     */
    private int selectedIndex = 0;
    /**
     * Set just before checkApplianceModel runs. launchApplianceRunnable and launchCommissioning
     * read it for the target activity class.
     */
    private NavigationMenu.MenuEntry selectedAppliance;

    private static int DEFAULT_DELAY = 700;
    /**
     * Starts the selected appliance's activity with its JID, presence, theme and color read from
     * ApplianceStore at selectedIndex. CLEAR_TOP closes any activities above an existing instance
     * of that activity in the task.
     */
    private Runnable launchApplianceRunnable = new Runnable() {
        @Override
        public void run() {
            ApplianceStore ap = ApplianceStore.getInstance();
            Intent intent = new Intent(getActivity(), selectedAppliance.getActivityClass());

            String selectedModelNumber = ap.getModelNumber(selectedIndex);
            intent.putExtra("SelectedJid", ApplianceStore.getInstance().getJid(selectedIndex));
            intent.putExtra("SelectedPresence", ap.getPresenceAt(selectedIndex));
            intent.putExtra("SelectedTheme", ThemeUtil.getTheme(getActivity(), selectedModelNumber));
            intent.putExtra("SelectedColor", ThemeUtil.getColor(selectedModelNumber));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    };

    /**
     * Adapter row to highlight after the appliance list collapses. Row 0 is the header, so 1 is
     * the first sub item.
     */
    private int lastSelectedPosition = 1;

    /**
     * Drawer position of the chosen sub item, taken from NavigationItem.position and not from the
     * adapter row. -1 means nothing has been chosen yet, and onDrawerClosed acts only once it has
     * been set.
     */
    private int selectedDrawerPosition =-1;
    /* ************************************************************************ */
    /* Lifecycle                                                                */
    /* ************************************************************************ */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        submenuList = (RecyclerView) view.findViewById(R.id.drawerListSubmenu);

        View settingButton = view.findViewById(R.id.buttonSetting);
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity().getApplicationContext(), SettingsMainActivity.class));
            }
        });

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Setup the adapter with the menu items

        adapter = new NavigationDrawerAdapter(getActivity(), buildNavigationItems());
        // Register the click listener
        adapter.setOnItemClickListener(this);
        // Start collapsed
        adapter.expanded = false;
        adapter.notifyDataSetChanged();
        // Setup the list in the drawer
        submenuList.setAdapter(adapter);

        submenuList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Register to receive presence notifications
        XmppManager.getInstance().addListener(xmppListener);
    }

    @Override
    public void onPause() {

        // We will no longer need these updates
        XmppManager.getInstance().removeListener(xmppListener);

        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_navigation_drawer, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /* ************************************************************************ */
    /* Operations                                                               */
    /* ************************************************************************ */

    public List<NavigationItem> buildNavigationItems() {
        // We should have access to the list of appliances
        NavigationMenu menu = NavigationMenu.getInstance();
        ApplianceStore store = ApplianceStore.getInstance();
        // The intent's "SelectedJid" extra decides whose sub items are shown. If it is absent or
        // matches no entry, selectedIndex stays 0 and the first appliance is used.
        String intentJid = getActivity().getIntent().getStringExtra("SelectedJid");

        // Build the menu entries for each appliance
        int count = store.getApplianceCount();
        selectedIndex = 0;
        // The singleton is cleared first so repeated calls don't duplicate entries. Entries are
        // added in store order, so entry i and store index i refer to the same appliance.
        menu.clear();
        for (int i = 0; i < count; i++) {
            String jid = store.getJid(i);
            String name = store.getName(i);
            menu.addEntry(store.getApplianceTypeCode(jid), jid, name);
        }

        // Build the appropriate menu items for the selected appliance
        // based on the JID
        for (int i = 0; i < menu.getEntryCount(); i++) {
            NavigationMenu.MenuEntry entry = menu.getEntry(i);
            // equals is called on the entry's JID, so a null intentJid never matches.
            if (entry.getJid().equals(intentJid)) {
                selectedIndex = i;
                break;
            }
        }

        // At this point the entries have been built, we can tell the
        // menu to build the menu items for the currently selected entry
        return menu.getMenuItems(selectedIndex);
    }

    public void setupDrawer(final int id, DrawerLayout drawerLayout, final Toolbar toolbar) {
        this.drawerLayout = drawerLayout;
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerSlide( View drawerView, float slideOffset ) {
                super.onDrawerSlide( drawerView, slideOffset );

                // Fades the toolbar as the drawer opens; for example, offset 0.25 gives alpha
                // 0.75. Past 0.6 no update is made, so the alpha stays near 0.4 until the drawer
                // slides back.
                if (slideOffset < 0.6) {
                    toolbar.setAlpha(1 - slideOffset);
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // A sub item click only records selectedDrawerPosition and closes the drawer. The
                // activity's selectItem runs here, after the close has finished.
                if(selectedDrawerPosition != -1)
                {
                    ((ApplianceMainActivity) getActivity()).selectItem(selectedDrawerPosition);
                    getActivity().invalidateOptionsMenu();
                }
            }
        };

        drawerLayout.setDrawerListener(drawerToggle);

        // Posted so syncState runs after the drawer layout is laid out. The navigation icon is
        // then replaced with the hamburger drawable.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
                toolbar.setNavigationIcon(R.drawable.vector_ic_hamburger);
            }
        });

        // ActionBarDrawerToggle calls this listener only while its drawer indicator is disabled.
        // It then pops the fragment back stack instead of toggling the drawer.
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

    }

    /* ************************************************************************ */
    /* NavigationDrawerAdapter.OnItemClickListener                              */
    /* ************************************************************************ */

    @Override
    public void onItemClick(View view, int position) {
        // navItem is read before any rows are removed, so it still describes the clicked row.
        NavigationItem navItem = adapter.getItem(position);
        NavigationMenu menu = NavigationMenu.getInstance();
        if (inAppliancePickMode) {
            // In pick mode the rows mirror the NavigationMenu entries in order, so the row
            // position is also the entry index.
            selectedIndex = position;
            int itemCount = adapter.getItemCount();

            boolean wasSelectedEntry = navItem.selected;
            // The user is navigating the list of appliances
            boolean removeItem = false;
            // Removes every row except the clicked one: before reaching it, index 0 is removed,
            // and after it, index 1. With rows A,B,C,D and position 2, A and B go from index 0 and
            // D from index 1, leaving C alone at row 0.
            for (int i = 0; i < itemCount; i++) {
                if (i == position) {
                    removeItem = true;
                } else {
                    adapter.removeItem(removeItem ? 1 : 0);
                }
            }

            // Change the icon
            adapter.getItem(0).selected = true;
            adapter.notifyItemChanged(0);

            // Update the menu item list for this appliance
            NavigationMenu.MenuEntry selectedEntry = menu.getEntry(selectedIndex);
            // Only the sub items whose selected flag matches the appliance's current presence
            // are added back.
            boolean applianceAvailable = ApplianceStore.getInstance().getPresence(selectedEntry.getJid()).equals("available");
            for (int i = 0; i < selectedEntry.getSubItemCount(); i++) {
                NavigationMenu.MenuItem2 item = selectedEntry.getSubItem(i);
                if (item.selected == applianceAvailable) {
                    NavigationItem adjustedItem = new NavigationItem(null, item, false, false, item.getId());
                    adapter.addItem(adjustedItem);
                }
            }

            // With expanded false, the header shows the expand-more arrow the next time it is
            // bound.
            adapter.expanded = false;
            inAppliancePickMode = false;

            // Make sure we don't do anything else if the user just
            // dismissed the list of items. A re-launch of the activity
            // should only happen if the user picked a new appliance
            if (!wasSelectedEntry) {
                // A different appliance was picked. The highlight resets to the first sub item, a
                // wait dialog is shown (an existing one is reused), and the model check decides
                // which screen opens next.
                lastSelectedPosition = 1;
                // Note which appliance this is
                selectedAppliance = selectedEntry;
                if (waitDialog == null) {
                    waitDialog = new ProgressDialog2(getActivity(), getString(R.string.popup_please_wait), getString(R.string.notification_wait_content));
                    waitDialog.show();
                } else {
                    if (!waitDialog.isShowing())
                        waitDialog.show();
                }

                checkApplianceModel(navItem.appliance.getJid());
            }

            // Both cases end with the remembered row highlighted: the previous sub item when the
            // same appliance was picked again, or row 1 after a switch.
            adapter.getItem(lastSelectedPosition).selected = true;
            adapter.notifyItemChanged(lastSelectedPosition);

        } else {
            if (navItem.isHeader) {
                // Remove all items except the first one
                int itemCount = adapter.getItemCount();
                for (int i = 0; i < itemCount - 1; i++) {
                    adapter.removeItem(1);
                }

                // Add just appliance names

                NavigationMenu.MenuEntry currentEntry = adapter.getItem(0).appliance;

                // Rebuilds the appliance list in menu order around the kept header. i walks the
                // entries and j the rows, and the two advance together. Each other entry is
                // inserted at j, and the current entry, compared by reference and already at its
                // row, is only marked selected. For entries E0,E1,E2 with E1 current, E0 goes in
                // at 0, pushing E1 to row 1, and E2 goes in at 2.
                for (int i = 0, j = 0; i < menu.getEntryCount(); i++, j++) {
                    NavigationMenu.MenuEntry entry = menu.getEntry(i);
                    if (currentEntry == entry) {
                        adapter.getItem(j).selected = true;
                        adapter.notifyItemChanged(j);
                    } else {
                        NavigationItem listItem = new NavigationItem(entry, null, false, true, -1);
                        adapter.insertItem(j, listItem);
                    }
                }

                adapter.expanded = true;
                inAppliancePickMode = true;
            } else {

                // Stores the drawer position for onDrawerClosed, clears every row below the header
                // and then highlights only the clicked row.
                selectedDrawerPosition = navItem.position;
                int itemCount = adapter.getItemCount();
                for (int i = 1; i < itemCount; i++) {
                    adapter.getItem(i).selected = false;
                    adapter.notifyItemChanged(i);
                }

                adapter.getItem(position).selected = true;
                adapter.notifyItemChanged(position);

                lastSelectedPosition = position;
                drawerLayout.closeDrawer(Gravity.START);
            }
        }
    }



    /**
     * Selects a sub item from code by drawer position. The activity is told at once rather than
     * after a drawer close. Adapter row position + 1 is highlighted because row 0 is the header;
     * for example, drawer position 2 is row 3.
     */
    public void selectDrawerItem(int position){
        selectedDrawerPosition = position;
        ((ApplianceMainActivity) getActivity()).selectItem(selectedDrawerPosition);
        int itemCount = adapter.getItemCount();
        int pos = position;
        pos++; //first element is header;
        for (int i = 1; i < itemCount; i++) {
            adapter.getItem(i).selected = false;
            adapter.notifyItemChanged(i);
        }

        adapter.getItem(pos).selected = true;
        adapter.notifyItemChanged(pos);

        lastSelectedPosition = pos;
    }



    public ActionBarDrawerToggle getDrawerToggle() {
        return drawerToggle;
    }


    /**
     * Rebinds only the header row, so changes to its item or to expanded become visible.
     */
    public void refreshFirstItem(){
        adapter.notifyItemChanged(0);
    }
    /**
     * Works only outside pick mode. It rebuilds the rows from the store, and for the row whose
     * drawer position equals pos it clears row 1's highlight, highlights that row and records pos
     * for onDrawerClosed. If no row matches, the rebuilt list is shown as built.
     */
    public void highlightItem(int pos){
        List<NavigationItem> navItems;
        if(!inAppliancePickMode){
            navItems = buildNavigationItems();

            for(NavigationItem navItem : navItems){

                if(navItem.position == pos){
                    navItems.get(1).selected = false;
                    navItem.selected = true;
                    selectedDrawerPosition = pos;
                    break;
                }
            }
            adapter.setItems(navItems);
        }
    }

    /**
     * An empty stored model number goes straight to model number entry. Otherwise a token request
     * is chained into the model information request, the work runs on the io scheduler, and
     * results arrive on the main thread, where the UI changes below are made.
     */
    private void checkApplianceModel(final String jid) {
        final ApplianceStore ap = ApplianceStore.getInstance();
        final String savedPresence = ap.getPresence(jid);


        final String modelNumber = ApplianceStore.getInstance().getModelNumber(jid);
        if ("".equals(modelNumber)) {
            /**
             * Appliance model number is unavailable,
             * Go to model number input section
             */
            launchCommissioning(jid);
        } else {

            HttpManager.getInstance().requestGeToken()
                    .flatMap(new Func1<Token, Observable<ModelInformation>>() {
                        @Override
                        public Observable<ModelInformation> call(Token token) {
                            // The authorization value is the token type and access token joined by
                            // one space, for example "Bearer abc". It is kept in AppConfig and
                            // also used for the model request.
                            AppConfig.authorization = token.token_type + " " + token.access_token;
                            AppConfig.idToken = token.id_token;

                            return HttpManager.getInstance().getModelInformation(AppConfig.authorization, modelNumber);
                        }

                    })
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ModelInformation>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // getStatusCode maps the error to a code: 401 opens the welcome
                            // screen, 1000 opens the invalid certificate screen, and any other
                            // code shows the model number error dialog. The wait dialog is
                            // dismissed in all three cases.
                            switch (HttpManager.getInstance().getStatusCode(e)) {
                                case 401: {
                                    Intent welcome = new Intent(getActivity(), WelcomeActivity.class);
                                    startActivity(welcome);
                                }
                                break;
                                case 1000: {
                                    Intent intent = new Intent(getActivity(), InvalidCertificateActivity.class);
                                startActivity(intent);
                                }
                                break;
                                default: {
                                    MessageDialog mostRecentErrorDialog = new MessageDialog(getActivity(), R.string.popup_modelNumberOops, R.string.popup_modelNumberOops_contents, R.string.popup_button_OK, null);
                                    mostRecentErrorDialog.show();
                                }
                            }
                            if (waitDialog != null) {
                                waitDialog.dismiss();
                            }
                        }

                        @Override
                        public void onNext(ModelInformation modelInformation) {
                            if (modelInformation.valid) {
                                String des = modelNumber;
                                // A valid model's number is hex-encoded by StringCodec and the
                                // result Base64-encoded before being stored under key "0x0001" for
                                // this JID.
                                String hex = StringCodec.toHex(des);
                                String b64des = StringCodec.toBase64(hex);

                                /**
                                 * Set Device's status as "available"
                                 */
                                ApplianceStore.getInstance().setPresence(jid, "available");

                                ApplianceStore.getInstance().setValue(jid, "0x0001", b64des);
                                ApplianceStore.getInstance().setPresence(jid, savedPresence);

                                // The launch is posted through a Handler on the current thread and
                                // started by MainThreadHelper with no delay. The host activity is
                                // then finished and the wait dialog dismissed.
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        lastSelectedPosition = 1;
                                        MainThreadHelper.postDelayed(launchApplianceRunnable, 0L);
                                        getActivity().finish();
                                        if (waitDialog != null) {
                                            waitDialog.dismiss();
                                        }
                                    }
                                });
                            } else {

                                /**
                                 * No information could be retrieved from the server for this model number,
                                 * Go to model number input section
                                 */
                                launchCommissioning(jid);
                            }
                        }

                    });
        }
    }
    /**
     * Opens model number entry for jid, with presence set to "available", the target appliance
     * activity's class name, and this fragment named as the source, then finishes the host
     * activity. Theme and color come from the model number at selectedIndex, not from jid.
     * selectedAppliance must already be set.
     */
    private void launchCommissioning(String jid) {
        ApplianceStore ap = ApplianceStore.getInstance();
        Intent intent = new Intent(getActivity(), CommissioningCheckModelNumberActivity.class);
        String selectedModelNumber = ap.getModelNumber(selectedIndex);
        intent.putExtra("SelectedJid", jid);
        intent.putExtra("SelectedPresence", "available");
        intent.putExtra("SelectedTheme", ThemeUtil.getTheme(getActivity(), selectedModelNumber));
        intent.putExtra("SelectedColor", ThemeUtil.getColor(selectedModelNumber));
        intent.putExtra("SourceActivity", "NavigationDrawerFragment");
        intent.putExtra("DestinationActivity", selectedAppliance.getActivityClass().getName());

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);


        getActivity().finish();
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
    }
}
