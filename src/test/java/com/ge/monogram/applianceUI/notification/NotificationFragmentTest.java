/*
 * Hosts NotificationFragment for dishwasher type "06" in a bare AppCompatActivity and checks it
 * against a test cloud. It loads the notification list first and asks for the preference list once
 * that list is seen, then builds rows in layoutGroup and hides progressBar. The tests cover
 * turning a row off as a user preference, a failed save after leaving, a load cancelled by a
 * pause, and either list failing. Tests that need the appliance connect first and look up the type
 * "06" jid through the HTTP appliance list.
 */
package com.ge.monogram.applianceUI.notification;

import static com.ge.monogram.TestCloud.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.commonframework.AppConfig;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.https.jsonstructure.ApplianceItem;
import com.ge.commonframework.https.jsonstructure.PreferenceItem;
import com.ge.commonframework.xmpp.XmppManager;
import com.ge.monogram.R;
import com.ge.monogram.TestCloud;
import com.ge.monogram.appliance.ApplianceApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.cloud.Cloud;

@RunWith(RobolectricTestRunner.class)
public class NotificationFragmentTest {

    @Test
    public void turningANotificationOffSavesItAsTheUsersPreference() throws Exception {
        // XMPP must be connected before the HTTP calls below use the authorization.
        Cloud cloud = TestCloud.startConnected();
        waitFor(() -> XmppManager.getInstance().isConnected());
        String token = ApplianceApi.getAuthorization().toBlocking().first();
        String dishwasher = null;
        // Keeps the jid of the last type "06" item, or null if none matches.
        for (ApplianceItem item : HttpManager.getInstance().getApplianceList(token).toBlocking().first().getItems()) {
            if (item.getType().equals("06")) dishwasher = item.getJid();
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppCompatActivity.class).putExtra("SelectedJid", dishwasher);
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class, intent).setup();
        AppCompatActivity host = controller.get();
        // commitNow attaches the fragment synchronously, so layoutGroup can be found on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, NotificationFragment.newInstance("06")).commitNow();
        ViewGroup rows = host.findViewById(R.id.layoutGroup);
        // The three pod levels share one row; "Cycle done" has its own.
        waitFor(() -> rows.getChildCount() == 2);

        // Row 1 is "Cycle done". Its switch starts on.
        Switch cycleDone = rows.getChildAt(1).findViewById(R.id.notificationValue);
        assertTrue(cycleDone.isChecked());
        cycleDone.performClick();
        // Polls the preference list until the entry ending in notificationCycle.done reads
        // "false". If the entry is absent, false is returned so waitFor keeps polling.
        waitFor(() -> {
            for (PreferenceItem p : HttpManager.getInstance().getPreferenceList(token).toBlocking().first().items) {
                if (p.getName().endsWith("notificationCycle.done")) return "false".equals(p.getValue());
            }
            return false;
        });
        // The activity is destroyed before the cloud stops.
        controller.pause().stop().destroy();
        TestCloud.stopConnected(cloud);
    }

    /** A save answered with 401 after the screen was left is dropped without a crash. */
    @Test
    public void aSaveThatFailsAfterLeavingIsDropped() throws Exception {
        Cloud cloud = TestCloud.startConnected();
        waitFor(() -> XmppManager.getInstance().isConnected());
        AppCompatActivity host = open(dishwasherJid()).get();
        ViewGroup rows = host.findViewById(R.id.layoutGroup);
        waitFor(() -> rows.getChildCount() == 2);
        // Both token globals are replaced, so the save from the next click is answered with 401.
        AppConfig.authorization = "Bearer expired";
        AppConfig.accessToken = "expired";
        // a crash in an Rx callback on the main thread goes to this handler
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> { throw new AssertionError(e); });
        rows.getChildAt(1).findViewById(R.id.notificationValue).performClick();
        // The fragment is removed right after the click, so the 401 answer arrives after the
        // screen is gone.
        host.getSupportFragmentManager().beginTransaction().remove(host.getSupportFragmentManager().getFragments().get(0)).commitNow();
        // The sleep gives the request time to answer. The idle then delivers its callback on the
        // main thread.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // Restores the default handler so later tests are not affected.
        Thread.currentThread().setUncaughtExceptionHandler(null);
        TestCloud.stopConnected(cloud);
    }

    /** Lists whose load a pause cancelled are loaded again on resume. */
    @Test
    public void aLoadCancelledByAPauseStartsAgainOnResume() throws Exception {
        Cloud cloud = TestCloud.startConnected();
        waitFor(() -> XmppManager.getInstance().isConnected());
        ActivityController<AppCompatActivity> controller = open(dishwasherJid());
        // Pausing right after setup cancels the first load. Only a reload on resume can produce
        // the two rows.
        controller.pause().resume();
        ViewGroup rows = controller.get().findViewById(R.id.layoutGroup);
        waitFor(() -> rows.getChildCount() == 2);
        TestCloud.stopConnected(cloud);
    }

    /** A notification list the cloud can't be reached for ends the wait with a message. */
    @Test
    public void aFailedNotificationListEndsTheWaitWithAMessage() throws Exception {
        // Signs in without connecting XMPP, then stops the cloud so the first list request fails.
        Cloud cloud = TestCloud.start();
        TestCloud.signIn(RuntimeEnvironment.getApplication());
        cloud.stop();
        // A null jid is passed, since no appliance lookup is possible with the cloud down.
        assertEndsWithAMessage(open(null).get());
        TestCloud.stop(cloud);
    }

    /** A preference list the cloud can't be reached for ends the wait with a message. */
    @Test
    public void aFailedPreferenceListEndsTheWaitWithAMessage() throws Exception {
        Cloud cloud = TestCloud.start();
        TestCloud.signIn(RuntimeEnvironment.getApplication());
        AppCompatActivity host = open(null).get();
        // the notification list has come back; the preference list is asked for once it is seen
        Thread.sleep(1000);
        // Stopping now makes the preference request fail instead of the notification one.
        cloud.stop();
        assertEndsWithAMessage(host);
        TestCloud.stop(cloud);
    }

    /**
     * Both failure paths end the same way: the progress bar is gone and the latest dialog shows
     * the generic error text.
     */
    private static void assertEndsWithAMessage(AppCompatActivity host) throws Exception {
        waitFor(() -> host.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(host.getString(R.string.popup_error_somethingwentwrong),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
    }

    /**
     * Returns the first type "06" jid, or null when the account has none.
     */
    private static String dishwasherJid() throws Exception {
        String token = ApplianceApi.getAuthorization().toBlocking().first();
        for (ApplianceItem item : HttpManager.getInstance().getApplianceList(token).toBlocking().first().getItems()) {
            if (item.getType().equals("06")) return item.getJid();
        }
        return null;
    }

    /** The dishwasher's notification screen in a host started for that appliance. */
    private static ActivityController<AppCompatActivity> open(String jid) {
        // The jid is passed as the SelectedJid extra and may be null, as the failure tests pass
        // it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppCompatActivity.class).putExtra("SelectedJid", jid);
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class, intent).setup();
        // The fragment is attached with commitNow so its views exist when this returns.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, NotificationFragment.newInstance("06")).commitNow();
        return controller;
    }
}
