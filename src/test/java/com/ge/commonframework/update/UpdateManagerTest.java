/*
 * Checks what UpdateManager reports to its listener. Each test replaces the listener with a
 * dynamic proxy that records, in order, the names of the UpdateListener methods called. The first
 * test sets the update statuses directly in ApplianceStore; the second gets the offer from a
 * connected Cloud under the app's own Application class.
 */
package com.ge.commonframework.update;

import static com.ge.monogram.TestCloud.waitFor;
import static org.junit.Assert.assertEquals;

import com.ge.commonframework.appliance.ApplianceStore;
import com.ge.commonframework.xmpp.XmppDataResponse;
import com.ge.commonframework.xmpp.XmppListener;
import com.ge.commonframework.xmpp.XmppManager;
import com.ge.commonframework.xmpp.XmppRosterResponse;
import com.ge.monogram.MonogramApplication;
import com.ge.monogram.TestCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.cloud.Cloud;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UpdateManagerTest {

    @Test
    public void eachStateIsToldOnceAndLaterOffersTheNextStep() {
        String jid = "a1_u@host/wildcat";
        List<String> calls = new ArrayList<>();
        UpdateManager manager = UpdateManager.getInstance();
        manager.setListener((UpdateListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{UpdateListener.class}, (proxy, method, args) -> calls.add(method.getName())));
        ApplianceStore.getInstance().setAcmUpdateStatus(jid, "available");
        ApplianceStore.getInstance().setAppUpdateStatus(jid, "available");
        manager.checkForUpdate(jid);
        manager.checkForUpdate(jid);
        manager.postponeUpdate();
        ApplianceStore.getInstance().setAppUpdateStatus(jid, "imageError");
        manager.checkForUpdate(jid);
        // The three checks must give exactly three calls in this order (the ACM offer, the
        // appliance offer, then the image error set after Later), so no state is reported twice.
        assertEquals(Arrays.asList("onAcmUpdateAvailable", "onApplianceUpdateAvailable", "onImageError"), calls);
    }

    @Test
    @Config(application = MonogramApplication.class)
    public void aScreenThatIsGoneIsNotOfferedTheUpdateAgain() throws Exception {
        // The test never calls connect itself; it relies on startConnected, and the rosters it
        // waits for come over that connection.
        Cloud cloud = TestCloud.startConnected();
        UpdateManager manager = UpdateManager.getInstance();
        List<String> updates = new ArrayList<>();
        XmppListener seen = new XmppListener() {
            @Override
            public void onReceivedData(XmppDataResponse response) {
                // Only "update" messages are recorded, by JID, so a wait on this list ends once
                // the appliance's update offer has arrived.
                if ("update".equals(response.getMethod())) updates.add(response.getJid());
            }
        };
        XmppManager.getInstance().addListener(seen);
        try {
            // Five roster entries match the five appliances the cloud lists, so the cooktop's JID
            // is present before the search.
            waitFor(() -> XmppManager.getInstance().getRosters().size() == 5);
            String jid = "";
            for (XmppRosterResponse r : XmppManager.getInstance().getRosters())
                if (r.getJid().startsWith("0123456789ad")) jid = r.getJid();   // the gas cooktop, which offers an update
            XmppManager.getInstance().requestCache(jid);
            // The recording listener is installed only after this first offer, so it records only
            // the calls made by the steps below.
            waitFor(() -> !updates.isEmpty());
            List<String> calls = new ArrayList<>();
            manager.setListener((UpdateListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{UpdateListener.class}, (proxy, method, args) -> calls.add(method.getName())));
            manager.checkForUpdate(jid);
            manager.postponeUpdate();   // Later
            manager.reset();            // the screen's onDestroy
            updates.clear();
            XmppManager.getInstance().requestCache(jid);   // the dashboard's; the answer offers the update again
            waitFor(() -> !updates.isEmpty());
            // After reset, the repeated offer brings no second onApplianceUpdateAvailable; the
            // only further call is onNoUpdate.
            assertEquals(Arrays.asList("onApplianceUpdateAvailable", "onNoUpdate"), calls);
        } finally {
            // XmppManager is a shared singleton, so the listener is removed in finally even when a
            // wait has failed.
            XmppManager.getInstance().removeListener(seen);
            TestCloud.stopConnected(cloud);
        }
    }
}
