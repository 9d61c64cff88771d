package com.ge.commonframework.https.jsonstructure.notification;

/**
 * One notification setting of an appliance type: its preference name (may hold "{jid}"), order,
 * group description, label and default on/off value.
 */
public class NotificationData {

    private String name;
    private String sequence;
    private String description;
    private String displayName;
    private boolean defaultValue;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSequence() {
        return sequence;
    }

    public String getDescription() {
        return description;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(boolean defaultValue) {
        this.defaultValue = defaultValue;
    }
}
