/*
 * Checks that NavigationMenu ignores an entry of unknown type "FF" and builds drawer rows for the
 * remaining oven from its presence in ApplianceStore.
 */
package com.ge.monogram.applianceUI.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ge.commonframework.appliance.ApplianceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NavigationMenuTest {

    @Test
    public void drawerRowsFollowThePresenceOfTheAppliance() {
        NavigationMenu menu = NavigationMenu.getInstance();
        // The menu is a shared singleton, so it is emptied before adding entries.
        menu.clear();
        menu.addEntry("07", "oven@test", "Kitchen oven");
        menu.addEntry("FF", "other@test", "Unknown");
        // Only the "07" oven counts; the "FF" entry is not added.
        assertEquals(1, menu.getEntryCount());

        ApplianceStore.getInstance().setPresence("oven@test", "unavailable");
        List<NavigationItem> offline = menu.getMenuItems(0);
        assertTrue(offline.get(0).isHeader);
        // Unavailable: the header plus one row whose position is 6.
        assertEquals(2, offline.size());
        assertEquals(6, offline.get(1).position);

        ApplianceStore.getInstance().setPresence("oven@test", "available");
        List<NavigationItem> online = menu.getMenuItems(0);
        // Available: the header plus six rows. The first row is selected and has position 0.
        assertEquals(7, online.size());
        assertTrue(online.get(1).selected);
        assertEquals(0, online.get(1).position);
    }
}
