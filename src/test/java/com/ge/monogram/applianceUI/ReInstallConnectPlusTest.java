/*
 * Checks that confirming on ReInstallConnectPlus removes an appliance from the account. The test
 * starts a cloud, signs in, registers the second appliance from the account list in ApplianceStore
 * and opens the screen with that appliance's JID. After the yes tap it expects three things:
 * DashboardActivity is started, the store has no type code for the appliance, and the cloud's list
 * no longer has its JID.
 */
package com.ge.monogram.applianceUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ge.commonframework.appliance.ApplianceStore;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.https.jsonstructure.ApplianceItem;
import com.ge.monogram.R;
import com.ge.monogram.TestCloud;
import com.ge.monogram.appliance.ApplianceApi;
import com.ge.monogram.applianceUI.dashboard.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.cloud.Cloud;

@RunWith(RobolectricTestRunner.class)
public class ReInstallConnectPlusTest {

    @Test
    public void yesRemovesTheApplianceFromTheAccountAndReturnsToTheDashboard() throws Exception {
        // Has to run before signIn: it points the server setting at this cloud and drops
        // HttpManager, so the next getInstance is built with the new address.
        Cloud cloud = TestCloud.start();
        TestCloud.signIn(RuntimeEnvironment.getApplication());
        // Both list reads use this one token, so the before and after lists come from the same
        // account.
        String token = ApplianceApi.getAuthorization().toBlocking().first();
        ApplianceItem item = HttpManager.getInstance().getApplianceList(token).toBlocking().first().getItems().get(1);
        ApplianceStore store = ApplianceStore.getInstance();
        // The appliance is registered before the screen opens, so the empty type code checked at
        // the end comes from the removal.
        store.addAppliance(store.createApplianceInfo(item));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReInstallConnectPlus.class).putExtra("SelectedJid", item.getJid());
        ReInstallConnectPlus screen = Robolectric.buildActivity(ReInstallConnectPlus.class, intent).setup().get();

        screen.findViewById(R.id.btn_yes).performClick();
        // Moves the main looper's clock 2 s on so delayed posts run; waitFor then polls in real
        // time until the screen starts the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        TestCloud.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);

        assertEquals(DashboardActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", store.getApplianceTypeCode(item.getJid()));
        // The list is fetched from the cloud again: no remaining item may carry the removed JID.
        for (ApplianceItem left : HttpManager.getInstance().getApplianceList(token).toBlocking().first().getItems()) {
            assertFalse(left.getJid().equals(item.getJid()));
        }
        TestCloud.stop(cloud);
    }
}
