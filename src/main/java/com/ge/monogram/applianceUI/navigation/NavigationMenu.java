/*
 * Keeps one shared list of appliance entries. Each entry pairs a jid and a display name with the
 * activity class that shows it and that activity's drawer sub-items. addEntry picks the activity
 * and sub-item list from a brand code, and updateEntryName renames an entry in place. getMenuItems
 * flattens one entry into a header followed by the sub-items that fit the appliance's presence in
 * ApplianceStore. Because the single instance is created eagerly and shared, clear followed by
 * addEntry rebuilds the list for every reader.
 */
package com.ge.monogram.applianceUI.navigation;

import android.support.v4.app.Fragment;

import com.ge.commonframework.appliance.ApplianceStore;
import com.ge.monogram.applianceUI.dishwasher.DishwasherMainActivity;
import com.ge.monogram.applianceUI.fridge.FridgeMainActivity;
import com.ge.monogram.applianceUI.gascooktop.GasCooktopMainActivity;
import com.ge.monogram.applianceUI.oven.OvenMainActivity;
import com.ge.monogram.applianceUI.pizza.PizzaOvenMainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Singleton
 * Stores core navigation data
 */
public class NavigationMenu {
    /**
     * Only the first entry with the given jid is renamed; if no entry matches, nothing changes.
     */
    private String tag = NavigationMenu.class.getSimpleName();
    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static NavigationMenu instance = new NavigationMenu();

    public static NavigationMenu getInstance() {
        return instance;
    }

    private List<MenuEntry> items = Collections.emptyList();

    private NavigationMenu() {
        // The constructor swaps the immutable empty list for an ArrayList, which is what lets
        // addEntry and clear change it.
        items = new ArrayList<>();
    }

    public MenuEntry getEntry(int index) {
        return items.get(index);
    }

    public int getEntryCount() {
        return items.size();
    }

    public void clear() {
        items.clear();
    }

    /**
     * Codes not listed, "FF" included, add nothing, so getEntryCount() can be lower than the
     * number of addEntry calls. Jids are not checked for duplicates, so a second call with the
     * same jid adds a second entry.
     */
    public void addEntry(String brandCode, String jid, String name) {

        switch (brandCode) {
            case "07":
                items.add(new MenuEntry(jid, name, OvenMainActivity.class, OvenMainActivity.buildMenuItems()));
                break;

            case "0d":
                items.add(new MenuEntry(jid, name, GasCooktopMainActivity.class, GasCooktopMainActivity.buildDrawerItems()));
                break;

            case "06":
                // Only this sub-item list is built per jid; every other case builds the same list
                // for each appliance of that code.
                items.add(new MenuEntry(jid, name, DishwasherMainActivity.class, DishwasherMainActivity.createMenuItems(jid)));
                break;

            case "03":
                items.add(new MenuEntry(jid, name, FridgeMainActivity.class, FridgeMainActivity.buildMenuItems()));
                break;

            case "0c":
                items.add(new MenuEntry(jid, name, PizzaOvenMainActivity.class, PizzaOvenMainActivity.buildNavigationItems()));
                break;

            case "FF":
            default:
                break;
        }
    }

    /**
     * Returns the navigation items for the appliance at the given index: a header entry followed
     * by the sub-items that match the appliance's availability.
     */
    public List<NavigationItem> getMenuItems(int applianceIndex) {
        // This local list shadows the items field, which is why the stored entries are read
        // through this.items below.
        List<NavigationItem> items = new ArrayList<>();
        if (!this.items.isEmpty()) {
            MenuEntry entry = this.items.get(applianceIndex);

            // The presence is compared directly, so any value other than "available" counts as
            // unavailable.
            String status = ApplianceStore.getInstance().getPresence(entry.getJid());
            boolean isAvailable = status.equals("available");

            items.add(new NavigationItem(
                    entry,
                    null,
                    true,
                    true,
                    -1
            ));


            for (int i = 0; i < entry.getSubItemCount(); i++) {

                MenuItem2 item = entry.getSubItem(i);
                // An item is kept only when its selected flag equals isAvailable. With
                // OvenMainActivity.buildMenuItems, an available oven gives the header plus the six
                // items with ids 0, 1, 2, 4, 5 and 7, and an unavailable one gives the header plus
                // only id 6.
                if (item.selected == isAvailable) {
                    items.add(new NavigationItem(
                            null,
                            item,
                            false,
                            false,
                            item.getId()
                    ));
                }
            }

            /* selects the first sub-menu item by default */
            items.get(1).selected = true;
        }
        return items;
    }

    public void updateEntryName(String jid, String name) {
        for (MenuEntry e : items) {
            if (e.getJid().equals(jid)) {
                e.setName(name);
                break;
            }
        }
    }

    public static class MenuEntry {
        private Class<?> activityClass;
        private String name;
        private String jid;
        /**
         * The constructor overwrites this with the caller's list reference as given, without
         * copying it.
         */
        private List<MenuItem2> subItems = Collections.emptyList();

        public MenuEntry(String jid, String name, Class<?> clazz, List<MenuItem2> subItems) {
            this.jid = jid;
            this.subItems = subItems;
            this.name = name;
            this.activityClass = clazz;
        }

        public MenuItem2 getSubItem(int index) {
            return subItems.get(index);
        }

        public String getName() {
            return name;
        }

        public String getJid() {
            return jid;
        }

        public Class<?> getActivityClass() {
            return activityClass;
        }

        public int getSubItemCount() {
            return subItems.size();
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * One drawer sub-item. For the oven, its id matches the position that
     * OvenMainActivity.switchFragment handles.
     */
    public static class MenuItem2{
        private int id;
        private String label;
        private Fragment fragment;
        /**
         * getMenuItems reads this as the presence the item belongs to: true items show while the
         * appliance is available, false items while it is not.
         */
        public boolean selected;

        public MenuItem2(int id, String label, boolean selected) {
            this.id = id;
            this.label = label;
            this.fragment = null;
            this.selected = selected;
        }

        public int getId() {
            return this.id;
        }

        public String getLabel() {
            return label;
        }

    }
}
