/*
 * Tests for DashboardActivity. The first two tests run signed out, so the only appliances in the
 * store are the ones the test puts there. The card tests use TestCloud.startConnected, so cards
 * and presence come from the cloud, and they end with stopConnected. The cooktop test drives a
 * DashboardItem directly and needs no cloud.
 */
package com.ge.monogram.applianceUI.dashboard;

import static com.ge.monogram.TestCloud.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.commonframework.AppConfig;
import com.ge.commonframework.appliance.ApplianceStore;
import com.ge.monogram.R;
import com.ge.monogram.TestCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.cloud.Cloud;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    @Test
    public void backGoesHomeAndLeavingTheAppDropsTheStoredStatus() throws Exception {
        // Signed out: the dashboard's list request fails, so the store keeps what is put in here.
        Cloud cloud = TestCloud.start();
        AppConfig.accessToken = "";
        AppConfig.authorization = "";
        ApplianceStore store = ApplianceStore.getInstance();
        // A single appliance with one known value, so the test can check it survives back but not
        // backgrounding.
        store.addVirtualAppliance(true, "oven@test", "07", "KCUP", "");
        store.updateValue("oven@test", "0x5100", "01");
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();

        // The back press may start more than one activity. The loop skips intents until the
        // ACTION_MAIN one. If none is found, getNextStartedActivity returns null and the loop
        // fails.
        controller.get().onBackPressed();
        Intent home = shadowOf(controller.get()).getNextStartedActivity();
        while (!Intent.ACTION_MAIN.equals(home.getAction())) {
            home = shadowOf(controller.get()).getNextStartedActivity();
        }
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // Going home alone keeps the stored status.
        assertEquals("01", store.getValue("oven@test", "0x5100"));

        // BaseActivity calls this when the app's last screen stops.
        controller.get().onAppBackground();
        // Backgrounding empties the whole cache for the JID, not just the one value.
        assertEquals("", store.getCache("oven@test"));
        controller.pause().stop().destroy();
        TestCloud.stop(cloud);
    }

    @Test
    public void aPushMessageIsShownAfterTheDashboardIsRecreatedWithOneOpen() throws Exception {
        Cloud cloud = TestCloud.start();
        AppConfig.accessToken = "";
        AppConfig.authorization = "";
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        // This dialog belongs to the instance that recreate then destroys.
        controller.get().showNotification("Preheat done");

        controller.recreate();
        // Runs on the rebuilt instance, so the dialog shown afterwards must be its own and not the
        // old one.
        controller.get().showNotification("Cycle done");

        MaterialDialog shown = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertEquals("Cycle done", shown.getContentView().getText().toString());
        controller.pause().stop().destroy();
        TestCloud.stop(cloud);
    }

    @Test
    public void tappingACardOpensTheApplianceOnceItsStatusAndModelAreIn() throws Exception {
        Cloud cloud = TestCloud.startConnected();
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity dashboard = controller.get();
        RecyclerView cards = dashboard.findViewById(R.id.listCardAppliance);
        // The tap is only made once there is a card and the store reports its appliance available,
        // because opening depends on that status.
        waitFor(() -> cards.getAdapter().getItemCount() > 0
                && ApplianceStore.getInstance().isAvailable(((DashboardAdapter) cards.getAdapter()).getItem(0).applianceId));
        DashboardItem first = ((DashboardAdapter) cards.getAdapter()).getItem(0);

        // Calls the click handler directly with the first child view and position 0, as the
        // RecyclerView would.
        dashboard.onItemClick(cards.getChildAt(0), 0);
        waitFor(() -> shadowOf(dashboard).peekNextStartedActivity() != null);

        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(first.activityClass.getName(), next.getComponent().getClassName());
        // The intent carries the card's applianceId as SelectedJid, the extra the appliance
        // screens read.
        assertEquals(first.applianceId, next.getStringExtra("SelectedJid"));
        controller.pause().stop().destroy();
        TestCloud.stopConnected(cloud);
    }

    @Test
    public void aCardDraggedToANewPlaceOpensItsOwnAppliance() throws Exception {
        Cloud cloud = TestCloud.startConnected();
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity dashboard = controller.get();
        RecyclerView cards = dashboard.findViewById(R.id.listCardAppliance);
        DashboardAdapter adapter = (DashboardAdapter) cards.getAdapter();
        // Needs two cards, the second one available, and its view holder laid out so its view can
        // be taken.
        waitFor(() -> adapter.getItemCount() > 1 && ApplianceStore.getInstance().isAvailable(adapter.getItem(1).applianceId)
                && cards.findViewHolderForAdapterPosition(1) != null);
        // The view and JID are taken before the move, so both belong to the card first at position
        // 1.
        View second = cards.findViewHolderForAdapterPosition(1).itemView;
        String secondJid = adapter.getItem(1).applianceId;

        // A drag moves the card up without binding it again.
        adapter.onItemMove(1, 0);
        // After onItemMove(1, 0), position 1 holds the former first card, so the intent must carry
        // secondJid and not that card's JID.
        second.performClick();
        waitFor(() -> shadowOf(dashboard).peekNextStartedActivity() != null);

        assertEquals(secondJid, shadowOf(dashboard).getNextStartedActivity().getStringExtra("SelectedJid"));
        controller.pause().stop().destroy();
        TestCloud.stopConnected(cloud);
    }

    @Test
    public void cooktopCardIsOnAgainWhenTheCooktopComesBackOnline() {
        // Type code "0d" is expected to give a GasCooktopItem; the cast fails otherwise.
        GasCooktopItem cooktop = (GasCooktopItem) DashboardItem.create("0d", "cooktop@test", "Gas Cooktop", "");
        // The first update sets the baseline state; its return value is not checked.
        cooktop.update(true, "Gas Cooktop", "available");
        // update returns true when the state changes; going unavailable turns the card off.
        assertTrue(cooktop.update(true, "Gas Cooktop", "unavailable"));
        assertFalse(cooktop.isOn);
        // Coming back available is again a change and turns the card on.
        assertTrue(cooktop.update(true, "Gas Cooktop", "available"));
        assertTrue(cooktop.isOn);
    }
}
