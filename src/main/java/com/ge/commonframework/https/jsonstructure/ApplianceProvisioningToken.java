package com.ge.commonframework.https.jsonstructure;

/**
 * The token the Wi-Fi module sends to the cloud to join the account.
 */
public class ApplianceProvisioningToken {

    public String apt;
}
