/*
 * Answer of getUserLocalizedInfo: user id, country and terms acceptance text.
 */
package com.ge.commonframework.https.jsonstructure;

public class UserLocalizedInformation {

    public String userId;
    public String country;
    public String termsConnectedAccepted;
}
