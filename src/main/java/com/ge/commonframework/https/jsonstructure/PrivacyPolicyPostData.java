/*
 * Holds a user id and whether the connected-services terms were accepted.
 */
package com.ge.commonframework.https.jsonstructure;

public class PrivacyPolicyPostData {

    public String userId;
    public boolean termsConnectedAccepted;
}
