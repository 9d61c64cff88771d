/*
 * Checks that the gas cooktop screen follows ERDs pushed over XMPP, namely burner status, lock
 * icon and shut-off timer. It also checks that the troubleshooting remove button hands off to
 * ReInstallConnectPlus instead of removing in place.
 */
package com.ge.monogram.applianceUI.gascooktop;

import static com.ge.monogram.TestCloud.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import com.ge.commonframework.xmpp.XmppManager;
import com.ge.monogram.R;
import com.ge.monogram.applianceUI.ReInstallConnectPlus;
import com.ge.monogram.applianceUI.CookScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Gas cooktop screen jobs, against the stand-in cloud's cooktop. */
@RunWith(RobolectricTestRunner.class)
public class GasCooktopJobsTest extends CookScreens<GasCooktopMainActivity> {
    public GasCooktopJobsTest() {
        // The base class opens GasCooktopMainActivity for this appliance id and exposes its jid.
        super(GasCooktopMainActivity.class, "0123456789ad");
    }

    @Test
    public void showsBurnersAndLockThenSetsTheShutOffTimer() throws Exception {
        // The burner row shows ON once both ERDs have arrived. Resending 0x5900 as 02 is what
        // makes the lock icon visible.
        XmppManager.getInstance().sendErd(jid, "0x5900", "01");
        XmppManager.getInstance().sendErd(jid, "0x5520", "01000000000000000000000000");
        waitFor(() -> "ON".equals(text(R.id.burner_status_view)));
        XmppManager.getInstance().sendErd(jid, "0x5900", "02");
        waitFor(() -> screen.findViewById(R.id.lock_icon).getVisibility() == View.VISIBLE);

        // Turning the timer switch on shows the time picker and the Set button used next.
        click(screen.findViewById(R.id.timer_switch));
        TimePicker picker = screen.findViewById(R.id.time_picker);
        picker.setHour(1);
        picker.setMinute(30);
        click(screen.findViewById(R.id.set));
        // 1 h 30 min is 90 minutes, 0x005a. The timer text then starts with "1 HR 30".
        waitForValue(jid, "0x5105", "005a");
        waitFor(() -> text(R.id.timer_view).startsWith("1 HR 30"));
    }

    /** On troubleshooting, the button named Remove Appliance opens the remove screen, which asks first. */
    @Test
    public void troubleshootingRemoveButtonAsksFirst() throws Exception {
        // Page 3 is troubleshooting. Idling lets its layout and button appear.
        screen.showPage(3);
        idle();
        Button remove = screen.findViewById(R.id.remove_appliance_button);
        assertEquals("Remove Appliance", remove.getText().toString());
        click(remove);
        // Robolectric records the intent started by the click. Its target must be
        // ReInstallConnectPlus.
        assertEquals(ReInstallConnectPlus.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
