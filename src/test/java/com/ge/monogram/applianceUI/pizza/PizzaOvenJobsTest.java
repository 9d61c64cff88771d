/*
 * Drives the pizza oven screen against a test cloud. It checks that pushed ERDs drive the cooking
 * timer text, that the toggles write 0x5a09 and 0x5a0a, and that a chosen style sends its
 * temperatures and time. A Celsius pick must still reach the oven in Fahrenheit. It also checks
 * the product info name fallback and leaving right after Remove.
 */
package com.ge.monogram.applianceUI.pizza;

import static com.ge.monogram.TestCloud.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.NumberPicker;

import com.ge.commonframework.appliance.ApplianceStore;
import com.ge.commonframework.xmpp.XmppManager;
import com.ge.monogram.R;
import com.ge.monogram.applianceUI.CookScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Pizza oven screen jobs, against the stand-in cloud's pizza oven. */
@RunWith(RobolectricTestRunner.class)
public class PizzaOvenJobsTest extends CookScreens<PizzaOvenMainActivity> {
    public PizzaOvenJobsTest() {
        // The base class opens PizzaOvenMainActivity for this appliance id and provides jid,
        // screen and controller.
        super(PizzaOvenMainActivity.class, "0123456789ac");
    }

    @Test
    public void statusShowsTheCookingTimerThenTurnsOffAndTogglesDome() throws Exception {
        XmppManager.getInstance().sendErd(jid, "0x5a0e", "01");
        // 0x007D is 125 seconds, shown as "2min 5sec".
        XmppManager.getInstance().sendErd(jid, "0x5a0c", "007D");
        XmppManager.getInstance().sendErd(jid, "0x5a09", "03");
        waitFor(() -> "2min 5sec".equals(text(R.id.cooking_time_remaining)));

        // The toggle writes "00" to 0x5a09, and the circle then shows the off text.
        click(screen.findViewById(R.id.button_pizza_oven_toggle));
        waitForValue(jid, "0x5a09", "00");
        waitFor(() -> screen.getString(R.string.oven_main_off).equals(text(R.id.circle_section_display_text)));

        // The dome toggle writes "00" to 0x5a0a.
        click(screen.findViewById(R.id.button_dome_toggle));
        waitForValue(jid, "0x5a0a", "00");
    }

    @Test
    public void choosingAStyleSendsItsTemperaturesAndTime() throws Exception {
        // Opens the style list, then selects the style whose dome reads 1000.
        click(screen.findViewById(R.id.circle_section_display_text));
        click(screen.findViewById(R.id.button_pizza_oven_select));
        assertEquals("1000", text(R.id.temperature_detail_dome_text).trim().split(" ")[0]);

        click(screen.findViewById(R.id.btn_save));
        // 0x03E8 is 1000, written in both of the first two fields.
        waitForValue(jid, "0x5a00", "03E803E802580258");
        waitForValue(jid, "0x5a0b", "0168");
        // The save is followed by a prompt. Once it is confirmed the screen returns to the status
        // view with its toggle.
        tapPositive();
        waitFor(() -> screen.findViewById(R.id.button_pizza_oven_toggle) != null);
    }

    @Test
    public void aDomeTemperaturePickedInCelsiusIsSentInFahrenheit() throws Exception {
        // Switching the unit ERD to "01" makes the editor show Celsius, as the 532 reading below
        // confirms. The wait keeps the editor from opening before the change.
        XmppManager.getInstance().sendErd(jid, "0x0007", "01");
        waitForValue(jid, "0x0007", "01");
        click(screen.findViewById(R.id.circle_section_display_text));
        click(screen.findViewById(R.id.button_pizza_oven_select));
        // New York's 1000 F dome sits on row 102 (27 C + 102 * 5); one row down is 532 C, 989 F.
        NumberPicker dome = screen.findViewById(R.id.temperature_detail_dome_picker);
        dome.setValue(101);
        // NumberPicker.setValue does not notify its listener, so the test calls it by hand with
        // old value 102 and new value 101.
        shadowOf(dome).getOnValueChangeListener().onValueChange(dome, 102, 101);
        // 27 + 101 × 5 = 532 °C.
        assertEquals("532", text(R.id.temperature_detail_dome_text).trim().split(" ")[0]);

        click(screen.findViewById(R.id.btn_save));
        // 532 °C is sent as 989 °F, which is 0x03DD, in both dome fields.
        waitForValue(jid, "0x5a00", "03DD03DD02580258");
    }

    @Test
    public void productInfoNamesAnUnnamedOvenAPizzaOven() {
        // With an empty nickname, product info falls back to the R.string.pizza_oven text.
        ApplianceStore.getInstance().setNickname(jid, "");
        screen.showFragment(5);
        idle();
        assertEquals(screen.getString(R.string.pizza_oven), text(R.id.text_nickname));
    }

    /** Closing the screen within two seconds of confirming Remove (as a tapped notification does) no longer crashes. */
    @Test
    public void leaveProductInfoRightAfterConfirmingRemove() {
        screen.showFragment(5);
        idle();
        click(screen.findViewById(R.id.btn_remove_appliance));
        tapPositive();
        // The activity is destroyed right after confirming, before the delayed remove work runs.
        controller.pause().stop().destroy();
        controller = null;
        // Advancing 2.5 s lets that work fire with the screen gone. The test passes if nothing
        // throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
    }
}
