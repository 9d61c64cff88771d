/*
 * Holds shared, mutable static strings for a schedule name and its create and delete actions.
 */
package com.ge.monogram.base2;

public class ScheduleConstants {
    public static String snackScheduleName = "NightTime Snack Schedule";
    public static String createAction = "Create";
    public static String deleteAction = "Delete";
}
