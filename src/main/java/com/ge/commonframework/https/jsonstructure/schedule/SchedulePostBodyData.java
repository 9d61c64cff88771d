package com.ge.commonframework.https.jsonstructure.schedule;

/**
 * A schedule as posted: the item with the user and appliance it belongs to.
 */
public class SchedulePostBodyData {

    public String userId;
    public String applianceId;
    public String name;
    public ScheduleItemData schedule;

    public SchedulePostBodyData(String userId, String applianceId, ScheduleItemData schedule) {
        this.userId = userId;
        this.applianceId = applianceId;
        this.name = schedule.name;
        this.schedule = schedule;
    }
}
