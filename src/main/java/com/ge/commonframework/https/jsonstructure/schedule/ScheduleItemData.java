package com.ge.commonframework.https.jsonstructure.schedule;

import java.util.ArrayList;
import java.util.List;

/**
 * A weekly schedule of an appliance: at weeklyTime ("HH:00") in timezone, on the chosen days, the
 * ERD values are written.
 */
public class ScheduleItemData {

    public String name;
    public boolean active;
    public List<ScheduleErdItemData> erds = new ArrayList<>();
    public String timezone;
    public String weeklyTime;
    public boolean weeklyMonday;
    public boolean weeklyTuesday;
    public boolean weeklyWednesday;
    public boolean weeklyThursday;
    public boolean weeklyFriday;
    public boolean weeklySaturday;
    public boolean weeklySunday;
}
