package com.ge.commonframework.update;

import static org.junit.Assert.assertEquals;

import com.ge.commonframework.appliance.ApplianceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
        assertEquals(Arrays.asList("onAcmUpdateAvailable", "onApplianceUpdateAvailable", "onImageError"), calls);
    }
}
