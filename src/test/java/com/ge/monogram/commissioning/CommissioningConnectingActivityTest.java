/*
 * Runs the whole connecting step against the cloud started by TestCloud. The test signs in,
 * fetches an authorization and a provisioning token, and stores the token, a MAC id and the chosen
 * appliance. It then starts CommissioningConnectingActivity with the home network extras and sends
 * a connectivity-change broadcast. Finally it waits for the activity to launch the Connected
 * screen and checks that the account's appliance list contains the MAC.
 */
package com.ge.monogram.commissioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.https.jsonstructure.ApplianceItem;
import com.ge.commonframework.systemUtility.DataManager;
import com.ge.monogram.TestCloud;
import com.ge.monogram.appliance.ApplianceApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.cloud.Cloud;

@RunWith(RobolectricTestRunner.class)
public class CommissioningConnectingActivityTest {

    @After
    public void tearDown() {
        // selectedAppliance is static, so it is cleared to keep the next test from inheriting the
        // dishwasher chosen here.
        CommissioningSelectApplianceActivity.selectedAppliance = null;
    }

    /** The module gets the home network and the APT, the appliance joins the account and shows up; then Connected. */
    @Test
    public void connectingAddsTheApplianceToTheAccount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Cloud cloud = TestCloud.start();
        try {
            // Sign-in comes before getAuthorization, whose result authorizes both the token
            // request and the final appliance-list request.
            TestCloud.signIn(app);
            String authorization = ApplianceApi.getAuthorization().toBlocking().first();
            // apt and macid are stored under these keys before the activity starts; the same macid
            // is what the appliance list must contain at the end.
            DataManager.StoreDataToLocal(app, "apt", HttpManager.getInstance().requestApplianceProvisioningToken(authorization).toBlocking().first().apt);
            DataManager.StoreDataToLocal(app, "macid", "0123456789b3");
            CommissioningSelectApplianceActivity.saveSelectedAppliance(app, CommissioningSelectApplianceActivity.Appliance2.Dishwasher);
            Intent intent = new Intent(app, CommissioningConnectingActivity.class)
                    .putExtra("ssid", "Home").putExtra("securityType", "WPA2_AES_PSK").putExtra("routerPassword", "secret123");
            CommissioningConnectingActivity activity = Robolectric.buildActivity(CommissioningConnectingActivity.class, intent).setup().get();
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

            Intent next = null;
            // Up to 600 rounds, each a 50 ms real sleep plus one simulated second on the main
            // looper, so background network work and posted timers both advance. If nothing starts
            // in about 30 s of wall time, next stays null and the assertion below throws.
            for (int i = 0; i < 600 && next == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                next = shadowOf(activity).getNextStartedActivity();
            }
            assertEquals(CommissioningConnectedActivity.class.getName(), next.getComponent().getClassName());
            boolean listed = false;
            for (ApplianceItem item : HttpManager.getInstance().getApplianceList(authorization).toBlocking().first().getItems()) {
                // The MAC comparison ignores case, and |= keeps listed true once any item matches.
                listed |= item.getMacAddress().equalsIgnoreCase("0123456789b3");
            }
            assertTrue(listed);
        } finally {
            // Stopped in finally, so a failed assertion does not leave the cloud running.
            TestCloud.stop(cloud);
        }
    }
}
