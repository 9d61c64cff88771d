package com.ge.monogram.applianceUI.oven;

import static com.ge.monogram.applianceUI.CookScreens.idle;
import static com.ge.monogram.applianceUI.CookScreens.tapPositive;
import static com.ge.monogram.applianceUI.CookScreens.waitFor;
import static com.ge.monogram.applianceUI.CookScreens.waitForValue;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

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

import standin.cloud.Cloud;

/** Wall oven screen jobs, against the stand-in cloud's oven. */
@RunWith(RobolectricTestRunner.class)
public class OvenJobsTest {
    private Cloud cloud;
    private String jid;
    private OvenMainActivity oven;

    @Before
    public void setUp() throws Exception {
        cloud = CookScreens.signIn();
        jid = CookScreens.jid("0123456789a7");
        oven = Robolectric.buildActivity(OvenMainActivity.class, CookScreens.intent(OvenMainActivity.class, jid)).setup().get();
        idle();
    }

    @After
    public void tearDown() throws Exception {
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
}
