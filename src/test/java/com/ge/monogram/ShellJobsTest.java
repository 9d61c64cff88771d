/*
 * Drives the app's activities, receiver and service under Robolectric against a Cloud started
 * fresh for each test. It then reads what they started, stored or posted: the next started intent
 * from the shadows, session values from AppConfig and DataManager, and dialogs, notifications and
 * broadcasts from their shadows.
 */
package com.ge.monogram;

import static com.ge.monogram.TestCloud.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.commonframework.AppConfig;
import com.ge.commonframework.systemUtility.DataManager;
import com.ge.commonframework.xmpp.XmppManager;
import com.ge.monogram.applianceUI.dashboard.DashboardActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import standin.cloud.Cloud;

/** The app shell's jobs: start routing, sign-in, start of a signed-in user, re-sign-in, push messages. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {
    private Cloud cloud;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // A new Cloud per test, stopped in tearDown, keeps one test's server state out of the
        // next.
        cloud = TestCloud.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        TestCloud.stop(cloud);
    }

    @Test
    public void splashWithoutMdtOpensWelcomeAfterThreeSeconds() {
        AppConfig.mobileDeviceToken = "";
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing starts straight away; the welcome screen opens only after the main looper has
        // run 3000 ms of posted work.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(WelcomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signInStoresTheSessionThenLoadsTheAccount() throws Exception {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity welcome = controller.get();
        welcome.findViewById(R.id.buttonSignIn).performClick();
        assertEquals("com.ge.monogram.account.ExternalSignInActivity",
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

        // The static refreshToken field carries the sign-in code. Pausing and resuming the screen
        // makes it act on the code.
        WelcomeActivity.refreshToken = TestCloud.signInCode();
        controller.pause().resume();
        // peek leaves the intent queued, so getNextStartedActivity below still finds it.
        waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);

        // The household has appliances, so the splash screen loads them as on every start.
        assertEquals(SplashActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertFalse(AppConfig.mobileDeviceToken.isEmpty());
        // The token must be in both AppConfig and DataManager's store, and the saved XMPP
        // credential must be JSON with a JID and a numeric port.
        assertEquals(AppConfig.mobileDeviceToken, DataManager.LoadDataFromLocal(app, "mdt"));
        JSONObject xmpp = new JSONObject(DataManager.LoadDataFromLocal(app, "xmppCredential"));
        assertFalse(xmpp.getString("jid").isEmpty());
        Integer.parseInt(xmpp.getString("xmppPort"));
        // The code is cleared after use, since a code can be exchanged only once.
        assertEquals("", WelcomeActivity.refreshToken);
    }

    @Test
    public void signedInStartAcceptsTheTermsConnectsAndShowsTheCards() throws Exception {
        // signIn stores a session, so the splash screen takes the signed-in path instead of
        // opening the welcome screen.
        TestCloud.signIn(app);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // Not yet accepted: the terms dialog comes first, and accepting it leads on to XMPP and the dashboard.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // The dashboard is built from this started intent, so it receives whatever extras the
        // splash screen passed.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup();
        RecyclerView cards = dashboard.get().findViewById(R.id.listCardAppliance);
        waitFor(() -> cards.getAdapter().getItemCount() > 0);
        // XmppManager is shared with later tests, so the connection is closed after the dashboard
        // is destroyed.
        dashboard.pause().stop().destroy();
        XmppManager.getInstance().disconnect();
    }

    @Test
    public void reSignInAfterBadPaddingClearsTheSavedSession() {
        DataManager.StoreDataToLocal(app, "mdt", "old");
        // The flag and the extra put the screen into its bad-padding case; re-sign-in must clear
        // both the stored mdt and the flag.
        SplashActivity.badPaddingDetected = true;
        Intent intent = new Intent(app, InvalidCertificateActivity.class).putExtra("BadPaddingException", true);
        InvalidCertificateActivity screen = Robolectric.buildActivity(InvalidCertificateActivity.class, intent).setup().get();

        screen.findViewById(R.id.buttonReSignin).performClick();

        assertEquals("", DataManager.LoadDataFromLocal(app, "mdt"));
        assertFalse(SplashActivity.badPaddingDetected);
        assertEquals(WelcomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushMessageIsBroadcastAndPostedAsNotification() throws Exception {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", "Preheat done").putExtra("url", "http://x.example/a");
        new GCMCustomBroadcastReceiver().onReceive(app, push);
        // The receiver hands the message to the intent service, which runs it off the main thread.
        Robolectric.buildService(GCMIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(manager).getNotification(0) != null);

        List<Intent> sent = shadowOf(app).getBroadcastIntents(); // after the push registration's
        // The last broadcast must carry the message and the link joined by a newline.
        Intent broadcast = sent.get(sent.size() - 1);
        assertEquals("NotificationData", broadcast.getAction());
        assertEquals("Preheat done\nhttp://x.example/a", broadcast.getStringExtra("Message"));
    }
}
