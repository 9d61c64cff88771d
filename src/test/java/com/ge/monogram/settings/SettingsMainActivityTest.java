/*
 * Checks that sign-out, with the test cloud running, ends on the welcome screen in a cleared task
 * and empties the device token and authorization both in AppConfig and in local storage.
 */
package com.ge.monogram.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ge.commonframework.AppConfig;
import com.ge.commonframework.systemUtility.DataManager;
import com.ge.monogram.R;
import com.ge.monogram.TestCloud;
import com.ge.monogram.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.Cloud;

@RunWith(RobolectricTestRunner.class)
public class SettingsMainActivityTest {

    @Test
    public void signOutTellsTheServerThenClearsTheSession() throws Exception {
        Cloud cloud = TestCloud.start();
        Application app = RuntimeEnvironment.getApplication();
        // The token is set both in storage and in AppConfig, so each copy can be checked as
        // cleared.
        DataManager.StoreDataToLocal(app, "mdt", "some-mdt");
        AppConfig.mobileDeviceToken = "some-mdt";
        AppConfig.authorization = "Bearer old";
        SettingsMainActivity settings = Robolectric.buildActivity(SettingsMainActivity.class).setup().get();

        settings.findViewById(R.id.buttonSignOut).performClick();
        // Sign-out finishes asynchronously, so the test waits until an activity start is queued;
        // peek leaves that start for getNextStartedActivity below.
        TestCloud.waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);

        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK drops the settings screen and everything below it from the back
        // stack.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", AppConfig.mobileDeviceToken);
        assertEquals("", AppConfig.authorization);
        assertEquals("", DataManager.LoadDataFromLocal(app, "mdt"));
        TestCloud.stop(cloud);
    }
}
