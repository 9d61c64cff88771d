/*
 * Drives the wall oven screen against a test cloud and checks ERD traffic in both directions.
 * Pushed cavity ERDs update the circle, and the circle, editor, settings and remove controls write
 * ERDs or call the HTTP API. It also covers the Nest sign-in page and home picker, and product
 * info with and without a nickname. Several tests confirm prompts with tapPositive and wait with
 * waitForValue until the store holds the expected hex string.
 */
package com.ge.monogram.applianceUI.oven;

import static com.ge.monogram.TestCloud.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ge.commonframework.AppConfig;
import com.ge.commonframework.appliance.ApplianceStore;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.xmpp.XmppManager;
import com.ge.monogram.R;
import com.ge.monogram.appliance.ApplianceApi;
import com.ge.monogram.applianceUI.CookScreens;
import com.ge.monogram.cooking.OvenModeName;
import com.ge.monogram.viewUtility.MessageDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

/** Wall oven screen jobs, against the stand-in cloud's oven. */
@RunWith(RobolectricTestRunner.class)
public class OvenJobsTest extends CookScreens<OvenMainActivity> {
    public OvenJobsTest() {
        // The base class opens OvenMainActivity for this appliance id and provides jid, screen and
        // controller.
        super(OvenMainActivity.class, "0123456789a7");
    }

    @Test
    public void homeShowsTheCavityAndTurnsItOff() throws Exception {
        View upper = screen.findViewById(R.id.layoutUpper);
        // The oven starts baking at 350 F: the circle shows the mode and temperature.
        XmppManager.getInstance().sendErd(jid, "0x5100", "01015E0000000000000000000000");
        waitFor(() -> OvenModeName.ovenBakeText.equals(((TextView) upper.findViewById(R.id.circle_mode)).getText().toString()));
        assertEquals("350", ((TextView) upper.findViewById(R.id.circle_temp_value)).getText().toString());

        // The off button is found by tag. It asks first, and the confirmation writes "00" to
        // 0x5101, after which the circle's off section shows.
        upper.findViewWithTag("btn_turn_off").performClick();
        tapPositive();
        waitForValue(jid, "0x5101", "00");
        waitFor(() -> upper.findViewById(R.id.circle_section_off).getVisibility() == View.VISIBLE);
    }

    /** Remote control enabled on the oven: tapping the circle opens the mode and temperature editor. */
    private void openTheEditor() throws InterruptedException {
        // Sending is not enough by itself. Waiting until the store holds "01" keeps the tap from
        // racing the update.
        XmppManager.getInstance().sendErd(jid, "0x510a", "01");
        waitForValue(jid, "0x510a", "01");
        click(screen.findViewById(R.id.layoutUpper).findViewById(R.id.circle_root));
    }

    @Test
    public void setModeFromTheCircleStartsTheCavity() throws Exception {
        openTheEditor();
        // Saves the editor's choices unchanged.
        click(screen.findViewById(R.id.btn_save));
        // Passes as soon as 0x5101 leaves "00", whatever mode is written.
        waitFor(() -> !"00".equals(ApplianceStore.getInstance().getValue(jid, "0x5101")));
    }

    @Test
    public void cookTimerTravelsWithModeAndTemperature() throws Exception {
        openTheEditor();
        // The timer switch sits in the summary row; turning it on opens the 0 h 1 min pickers.
        click(screen.findViewById(R.id.switch_timer_on));
        // The detail pickers show as soon as the switch is clicked, before any save.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_timer_detail).getVisibility());
        click(screen.findViewById(R.id.btn_save));
        // The whole 0x5100 record is compared, so the mode, temperature and timer bytes must all
        // match.
        waitForValue(jid, "0x5100", "12015e00010000000000000000");
        View upper = screen.findViewById(R.id.layoutUpper);
        waitFor(() -> upper.findViewById(R.id.circle_section_on).getVisibility() == View.VISIBLE);
    }

    @Test
    public void productSettingsTurnSabbathOff() throws Exception {
        // Section 2 is product settings. Clicking the sabbath switch must write "00" to 0x0009.
        screen.switchFragment(2);
        idle();
        click(screen.findViewById(R.id.sabbathValue));
        waitForValue(jid, "0x0009", "00");
    }

    @Test
    public void productInfoShowsModelAndSerial() {
        screen.switchFragment(5);
        idle();
        // Model and serial come from the cloud's record for this oven.
        assertEquals("ZET2SMSS", text(R.id.text_model_number));
        assertEquals("AB100007", text(R.id.text_serial_number));
    }

    @Test
    public void nestSignInPageReturnsToTheOvenOnTheRedirect() {
        // The sign-in page is built on its own with the oven's jid, outside the main screen.
        OvenNestWebViewActivity web = Robolectric.buildActivity(OvenNestWebViewActivity.class,
                CookScreens.intent(OvenNestWebViewActivity.class, jid)).setup().get();
        WebView page = web.findViewById(R.id.webview_nest);
        // The loaded URL carries the appliance id in upper case as the mac parameter.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/nest/activate?mac=0123456789A7"));

        // Handing the client the redirect URI imitates the page finishing. It must start
        // OvenMainActivity for the same jid and finish the page.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, AppConfig.getMobileRedirectUri() + "?responseCode=200");
        Intent next = shadowOf(web).getNextStartedActivity();
        assertEquals(OvenMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(jid, next.getStringExtra("SelectedJid"));
        assertTrue(web.isFinishing());
    }

    @Test
    public void worksWithNestPicksTheHomeThenShowsTheControls() throws Exception {
        // The user has passed the Nest sign-in page, which links the account.
        HttpURLConnection page = (HttpURLConnection) new URL(AppConfig.getLocalServer() + "nest/activate?mobile="
                + AppConfig.getMobileRedirectUri()).openConnection();
        // Redirects are not followed, so the request stops at the server's response.
        // getResponseCode sends it.
        page.setInstanceFollowRedirects(false);
        page.getResponseCode();
        // Section 7 is the Nest screen. With no home chosen yet it shows the home picker, and Next
        // leads to the controls.
        screen.switchFragment(7);
        idle();
        // Activated account without a chosen home: the home picker comes first.
        waitFor(() -> screen.findViewById(R.id.layout_nest_structure).getVisibility() == View.VISIBLE);
        click(screen.findViewById(R.id.button_nest_structure_next));
        waitFor(() -> screen.findViewById(R.id.layout_nest_control).getVisibility() == View.VISIBLE);
    }

    @Test
    public void productInfoNamesAnUnnamedOvenAnOven() {
        // With an empty nickname, product info falls back to the R.string.oven text.
        ApplianceStore.getInstance().setNickname(jid, "");
        screen.switchFragment(5);
        idle();
        assertEquals(screen.getString(R.string.oven), text(R.id.text_nickname));
    }

    /** The oven is already gone from the account, so the remove fails: its wait dialog closes. */
    @Test
    public void aFailedRemoveClosesTheRemovingDialog() throws Exception {
        // Deleting the oven through HTTP first makes the screen's own remove fail. The blocking
        // subscribe waits for the delete to finish.
        HttpManager.getInstance().deleteAppliance(ApplianceApi.getAuthorization().toBlocking().first(), "0123456789a7").toBlocking().subscribe();
        screen.switchFragment(5);
        idle();
        click(screen.findViewById(R.id.btn_remove_appliance));
        tapPositive();
        Dialog removing = ShadowDialog.getLatestDialog();
        // Moves the clock 2.1 s past the confirmation, so the remove request is made and its
        // failure can arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // The failure shows a MessageDialog, and the wait dialog must be closed by then.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        assertFalse(removing.isShowing());
    }

    /** Closing the screen within two seconds of confirming Remove (as a tapped notification does) no longer crashes. */
    @Test
    public void leaveProductInfoRightAfterConfirmingRemove() {
        screen.switchFragment(5);
        idle();
        click(screen.findViewById(R.id.btn_remove_appliance));
        tapPositive();
        controller.pause().stop().destroy();
        controller = null;
        // Advancing 2.5 s after destroy lets any delayed remove work run. The test passes if
        // nothing throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
    }
}
