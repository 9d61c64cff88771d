package com.ge.commonframework.https.jsonstructure.schedule;

/**
 * A time zone: its id and a name such as "GMT-05:00 Eastern Time".
 */
public class TimeZoneItemData {

    public String timezone;
    public String name;
}
