/*
 * Answer of getSchedules: the schedules of one appliance.
 */
package com.ge.commonframework.https.jsonstructure.schedule;

import java.util.ArrayList;
import java.util.List;

public class ScheduleListData {

    public List<ScheduleItemData> items = new ArrayList<>();
}
