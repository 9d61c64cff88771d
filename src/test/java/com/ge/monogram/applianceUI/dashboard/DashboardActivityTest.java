package com.ge.monogram.applianceUI.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ge.commonframework.AppConfig;
import com.ge.commonframework.appliance.ApplianceStore;
import com.ge.monogram.TestCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    @Test
    public void backGoesHomeAndLeavingTheAppDropsTheStoredStatus() throws Exception {
        // Signed out: the dashboard's list request fails, so the store keeps what is put in here.
        TestCloud.url();
        AppConfig.accessToken = "";
        AppConfig.authorization = "";
        ApplianceStore store = ApplianceStore.getInstance();
        store.addVirtualAppliance(true, "oven@test", "07", "KCUP", "");
        store.updateValue("oven@test", "0x5100", "01");
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();

        controller.get().onBackPressed();
        Intent home = shadowOf(controller.get()).getNextStartedActivity();
        while (!Intent.ACTION_MAIN.equals(home.getAction())) {
            home = shadowOf(controller.get()).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertEquals("01", store.getValue("oven@test", "0x5100"));

        controller.pause().stop();
        assertEquals("", store.getCache("oven@test"));
    }
}
