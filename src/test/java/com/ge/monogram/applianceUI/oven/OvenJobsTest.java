package com.ge.monogram.applianceUI.oven;

import static com.ge.monogram.applianceUI.CookScreens.idle;
import static com.ge.monogram.applianceUI.CookScreens.tapPositive;
import static com.ge.monogram.applianceUI.CookScreens.waitFor;
import static com.ge.monogram.applianceUI.CookScreens.waitForValue;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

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
        oven.findViewById(R.id.layoutUpper).findViewById(R.id.circle_root).performClick();
        idle();
        oven.findViewById(R.id.btn_save).performClick();
        waitFor(() -> !"00".equals(ApplianceStore.getInstance().getValue(jid, "0x5101")));
    }

    @Test
    public void productSettingsTurnSabbathOff() throws Exception {
        oven.switchFragment(2);
        idle();
        oven.findViewById(R.id.sabbathValue).performClick();
        waitForValue(jid, "0x0009", "00");
    }
}
