/*
 * Checks DataManager's local store. A stored value reads back, and a key that was never stored
 * reads as "". A value loaded after the device's ANDROID_ID has changed comes back as the string
 * "BadPaddingException" instead of the value.
 */
package com.ge.commonframework.systemUtility;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DataManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void storedValueReadsBackAndMissingReadsEmpty() {
        DataManager.StoreDataToLocal(context, "mdt", "token-1");
        assertEquals("token-1", DataManager.LoadDataFromLocal(context, "mdt"));
        assertEquals("", DataManager.LoadDataFromLocal(context, "apt"));
    }

    @Test
    public void valueSavedUnderAnotherSeedGivesBadPaddingMarker() {
        // Changing ANDROID_ID between the store and the load is the only difference from the first
        // test, so the marker result comes from that change.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-a");
        DataManager.StoreDataToLocal(context, "mdt", "token-1");
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-b");
        assertEquals("BadPaddingException", DataManager.LoadDataFromLocal(context, "mdt"));
    }
}
