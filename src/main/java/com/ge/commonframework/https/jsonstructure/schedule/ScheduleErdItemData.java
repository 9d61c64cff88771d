/*
 * One ERD and the value a schedule writes to it, both held as text.
 */
package com.ge.commonframework.https.jsonstructure.schedule;

public class ScheduleErdItemData {

    public String erd;
    public String value;

    public ScheduleErdItemData(String erd, String value) {
        this.erd = erd;
        this.value = value;
    }
}
