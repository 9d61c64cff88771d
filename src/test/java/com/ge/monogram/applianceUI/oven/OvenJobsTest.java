package com.ge.monogram.applianceUI.oven;

import static com.ge.monogram.applianceUI.CookScreens.click;
import static com.ge.monogram.applianceUI.CookScreens.idle;
import static com.ge.monogram.applianceUI.CookScreens.tapPositive;
import static com.ge.monogram.applianceUI.CookScreens.waitFor;
import static com.ge.monogram.applianceUI.CookScreens.waitForValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ge.commonframework.AppConfig;
import com.ge.commonframework.appliance.ApplianceStore;
import com.ge.commonframework.xmpp.XmppManager;
import com.ge.monogram.R;
import com.ge.monogram.applianceUI.CookScreens;
import com.ge.monogram.cooking.OvenModeName;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.cloud.Cloud;

/** Wall oven screen jobs, against the stand-in cloud's oven. */
@RunWith(RobolectricTestRunner.class)
public class OvenJobsTest {
    private Cloud cloud;
    private String jid;
    private ActivityController<OvenMainActivity> controller;
    private OvenMainActivity oven;

    @Before
    public void setUp() throws Exception {
        cloud = CookScreens.signIn();
        jid = CookScreens.jid("0123456789a7");
        controller = Robolectric.buildActivity(OvenMainActivity.class, CookScreens.intent(OvenMainActivity.class, jid)).setup();
        oven = controller.get();
        idle();
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        CookScreens.stop(cloud);
    }

    @Test
    public void homeShowsTheCavityAndTurnsItOff() throws Exception {
        View upper = oven.findViewById(R.id.layoutUpper);
        // The oven starts baking at 350 F: the circle shows the mode and temperature.
        XmppManager.getInstance().sendErd(jid, "0x5100", "01015E0000000000000000000000");
        waitFor(() -> OvenModeName.ovenBakeText.equals(((TextView) upper.findViewById(R.id.circle_mode)).getText().toString()));
        assertEquals("350", ((TextView) upper.findViewById(R.id.circle_temp_value)).getText().toString());

        upper.findViewWithTag("btn_turn_off").performClick();
        tapPositive();
        waitForValue(jid, "0x5101", "00");
        waitFor(() -> upper.findViewById(R.id.circle_section_off).getVisibility() == View.VISIBLE);
    }

    @Test
    public void setModeFromTheCircleStartsTheCavity() throws Exception {
        // Remote control enabled on the oven: tapping the circle opens the mode and temperature editor.
        XmppManager.getInstance().sendErd(jid, "0x510a", "01");
        waitForValue(jid, "0x510a", "01");
        click(oven.findViewById(R.id.layoutUpper).findViewById(R.id.circle_root));
        click(oven.findViewById(R.id.btn_save));
        waitFor(() -> !"00".equals(ApplianceStore.getInstance().getValue(jid, "0x5101")));
    }

    @Test
    public void cookTimerTravelsWithModeAndTemperature() throws Exception {
        XmppManager.getInstance().sendErd(jid, "0x510a", "01");
        waitForValue(jid, "0x510a", "01");
        click(oven.findViewById(R.id.layoutUpper).findViewById(R.id.circle_root));
        // The timer switch sits in the summary row; turning it on opens the 0 h 1 min pickers.
        click(oven.findViewById(R.id.switch_timer_on));
        assertEquals(View.VISIBLE, oven.findViewById(R.id.layout_timer_detail).getVisibility());
        click(oven.findViewById(R.id.btn_save));
        waitForValue(jid, "0x5100", "12015e00010000000000000000");
        View upper = oven.findViewById(R.id.layoutUpper);
        waitFor(() -> upper.findViewById(R.id.circle_section_on).getVisibility() == View.VISIBLE);
    }

    @Test
    public void productSettingsTurnSabbathOff() throws Exception {
        oven.switchFragment(2);
        idle();
        click(oven.findViewById(R.id.sabbathValue));
        waitForValue(jid, "0x0009", "00");
    }

    @Test
    public void productInfoShowsModelAndSerial() {
        oven.switchFragment(5);
        idle();
        assertEquals("ZET2SMSS", ((TextView) oven.findViewById(R.id.text_model_number)).getText().toString());
        assertEquals("AB100007", ((TextView) oven.findViewById(R.id.text_serial_number)).getText().toString());
    }

    @Test
    public void nestSignInPageReturnsToTheOvenOnTheRedirect() {
        OvenNestWebViewActivity web = Robolectric.buildActivity(OvenNestWebViewActivity.class,
                CookScreens.intent(OvenNestWebViewActivity.class, jid)).setup().get();
        WebView page = web.findViewById(R.id.webview_nest);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/nest/activate?mac=0123456789A7"));

        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, AppConfig.getMobileRedirectUri() + "?responseCode=200");
        Intent next = shadowOf(web).getNextStartedActivity();
        assertEquals(OvenMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(jid, next.getStringExtra("SelectedJid"));
        assertTrue(web.isFinishing());
    }

    @Test
    public void worksWithNestPicksTheHomeThenShowsTheControls() throws Exception {
        oven.switchFragment(7);
        idle();
        // Activated account without a chosen home: the home picker comes first.
        waitFor(() -> oven.findViewById(R.id.layout_nest_structure).getVisibility() == View.VISIBLE);
        click(oven.findViewById(R.id.button_nest_structure_next));
        waitFor(() -> oven.findViewById(R.id.layout_nest_control).getVisibility() == View.VISIBLE);
    }
}
