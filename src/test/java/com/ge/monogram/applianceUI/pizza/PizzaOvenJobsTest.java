package com.ge.monogram.applianceUI.pizza;

import static com.ge.monogram.applianceUI.CookScreens.click;
import static com.ge.monogram.applianceUI.CookScreens.idle;
import static com.ge.monogram.applianceUI.CookScreens.tapPositive;
import static com.ge.monogram.applianceUI.CookScreens.waitFor;
import static com.ge.monogram.applianceUI.CookScreens.waitForValue;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.ge.commonframework.xmpp.XmppManager;
import com.ge.monogram.R;
import com.ge.monogram.applianceUI.CookScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.cloud.Cloud;

/** Pizza oven screen jobs, against the stand-in cloud's pizza oven. */
@RunWith(RobolectricTestRunner.class)
public class PizzaOvenJobsTest {
    private Cloud cloud;
    private String jid;
    private ActivityController<PizzaOvenMainActivity> controller;
    private PizzaOvenMainActivity pizza;

    @Before
    public void setUp() throws Exception {
        cloud = CookScreens.signIn();
        jid = CookScreens.jid("0123456789ac");
        controller = Robolectric.buildActivity(PizzaOvenMainActivity.class, CookScreens.intent(PizzaOvenMainActivity.class, jid)).setup();
        pizza = controller.get();
        idle();
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        CookScreens.stop(cloud);
    }

    private String text(int id) {
        return ((TextView) pizza.findViewById(id)).getText().toString();
    }

    @Test
    public void statusShowsTheCookingTimerThenTurnsOffAndTogglesDome() throws Exception {
        XmppManager.getInstance().sendErd(jid, "0x5a0e", "01");
        XmppManager.getInstance().sendErd(jid, "0x5a0c", "007D");
        XmppManager.getInstance().sendErd(jid, "0x5a09", "03");
        waitFor(() -> "2min 5sec".equals(text(R.id.cooking_time_remaining)));

        click(pizza.findViewById(R.id.button_pizza_oven_toggle));
        waitForValue(jid, "0x5a09", "00");
        waitFor(() -> pizza.getString(R.string.oven_main_off).equals(text(R.id.circle_section_display_text)));

        click(pizza.findViewById(R.id.button_dome_toggle));
        waitForValue(jid, "0x5a0a", "00");
    }

    @Test
    public void choosingAStyleSendsItsTemperaturesAndTime() throws Exception {
        click(pizza.findViewById(R.id.circle_section_display_text));
        click(pizza.findViewById(R.id.button_pizza_oven_select));
        assertEquals("1000", text(R.id.temperature_detail_dome_text).trim().split(" ")[0]);

        click(pizza.findViewById(R.id.btn_save));
        waitForValue(jid, "0x5a00", "03E803E802580258");
        waitForValue(jid, "0x5a0b", "0168");
        tapPositive();
        waitFor(() -> pizza.findViewById(R.id.button_pizza_oven_toggle) != null);
    }
}
