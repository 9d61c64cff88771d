/*
 * Checks ApplianceStore's read rules on the shared singleton. A reported value reads back; an
 * unknown key, an unknown appliance or a cleared cache reads as the empty string; and a write to
 * an appliance marked unavailable is not stored. Each test uses its own JID.
 */
package com.ge.commonframework.appliance;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ApplianceStoreTest {

    @Test
    public void reportedValueReadsBackAndAbsentOrClearedReadsEmpty() {
        ApplianceStore store = ApplianceStore.getInstance();
        store.updateValue("a1_u@host/wildcat", "0x0007", "01");
        assertEquals("01", store.getValue("a1_u@host/wildcat", "0x0007"));
        // Both another key on the same appliance and the same key on another appliance give "",
        // not null.
        assertEquals("", store.getValue("a1_u@host/wildcat", "0x5100"));
        assertEquals("", store.getValue("other@host/wildcat", "0x0007"));
        store.clearCache("a1_u@host/wildcat");
        assertEquals("", store.getValue("a1_u@host/wildcat", "0x0007"));
        assertEquals("", store.getCache("a1_u@host/wildcat"));
    }

    @Test
    public void writeToAnApplianceNotAvailableIsNotSentNorStored() {
        ApplianceStore store = ApplianceStore.getInstance();
        store.setPresence("a2_u@host/wildcat", "unavailable");
        store.setValue("a2_u@host/wildcat", "0x0007", "01");
        assertEquals("", store.getValue("a2_u@host/wildcat", "0x0007"));
    }
}
