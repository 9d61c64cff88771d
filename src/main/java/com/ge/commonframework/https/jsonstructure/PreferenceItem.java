package com.ge.commonframework.https.jsonstructure;

/**
 * One user preference, e.g. name "appliance.<jid>.name" with the nickname as value.
 */
public class PreferenceItem {

    public String userId;
    public String name;
    public String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
