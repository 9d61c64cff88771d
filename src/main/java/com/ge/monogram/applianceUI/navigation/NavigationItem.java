/*
 * Holds one drawer row for NavigationDrawerAdapter. Header rows carry an appliance entry and menu
 * rows a menu item, each with a selected flag and a position that the fragment treats as the
 * drawer position; appliance list rows use -1.
 */
package com.ge.monogram.applianceUI.navigation;

/**
 * This class represents one item in the navigation drawer
 */
public class NavigationItem {
    public static final int HEADER = 1;
    public static final int MENU = 0;

    public Boolean isHeader;
    public Boolean selected;
    public NavigationMenu.MenuEntry appliance;
    public NavigationMenu.MenuItem2 menuItem;
    public int position;

    public NavigationItem(NavigationMenu.MenuEntry appliance, NavigationMenu.MenuItem2 menuItem, Boolean selected, Boolean isHeader, int position) {
        this.appliance = appliance;
        this.menuItem = menuItem;
        this.selected = selected;
        this.isHeader = isHeader;
        this.position = position;
    }
}
