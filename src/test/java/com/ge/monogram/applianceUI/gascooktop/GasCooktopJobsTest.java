package com.ge.monogram.applianceUI.gascooktop;

import static com.ge.monogram.applianceUI.CookScreens.click;
import static com.ge.monogram.applianceUI.CookScreens.idle;
import static com.ge.monogram.applianceUI.CookScreens.waitFor;
import static com.ge.monogram.applianceUI.CookScreens.waitForValue;

import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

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

/** Gas cooktop screen jobs, against the stand-in cloud's cooktop. */
@RunWith(RobolectricTestRunner.class)
public class GasCooktopJobsTest {
    private Cloud cloud;
    private String jid;
    private ActivityController<GasCooktopMainActivity> controller;
    private GasCooktopMainActivity cooktop;

    @Before
    public void setUp() throws Exception {
        cloud = CookScreens.signIn();
        jid = CookScreens.jid("0123456789ad");
        controller = Robolectric.buildActivity(GasCooktopMainActivity.class, CookScreens.intent(GasCooktopMainActivity.class, jid)).setup();
        cooktop = controller.get();
        idle();
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        CookScreens.stop(cloud);
    }

    private String text(int id) {
        return ((TextView) cooktop.findViewById(id)).getText().toString();
    }

    @Test
    public void showsBurnersAndLockThenSetsTheShutOffTimer() throws Exception {
        XmppManager.getInstance().sendErd(jid, "0x5900", "01");
        XmppManager.getInstance().sendErd(jid, "0x5520", "01000000000000000000000000");
        waitFor(() -> "ON".equals(text(R.id.burner_status_view)));
        XmppManager.getInstance().sendErd(jid, "0x5900", "02");
        waitFor(() -> cooktop.findViewById(R.id.lock_icon).getVisibility() == View.VISIBLE);

        click(cooktop.findViewById(R.id.timer_switch));
        TimePicker picker = cooktop.findViewById(R.id.time_picker);
        picker.setHour(1);
        picker.setMinute(30);
        click(cooktop.findViewById(R.id.set));
        waitForValue(jid, "0x5105", "005a");
        waitFor(() -> text(R.id.timer_view).startsWith("1 HR 30"));
    }
}
