/*
 * Receives one appliance result, identified by jid, as a key and value pair.
 */
package com.ge.monogram.applianceUI.gascooktop;

public interface ApplianceResultCallback {
    public void onResult(String jid, String key, String value);
}
