/*
 * Reads a start time and an end time from a status string of at least sixteen characters via
 * parseHex.
 */
package com.ge.monogram.status2;

import com.ge.monogram.base.StatusDecoder;

public class ScheduleSettings extends StatusDecoder {

    public int startHour;
    public int startMinute;
    public int endHour;
    public int endMinute;

    public ScheduleSettings(String statusData) {
        // The characters at index 4, 8 and 12 are skipped
        startHour = parseHex( statusData, 0, 4 );
        startMinute = parseHex( statusData, 5, 8 );
        endHour = parseHex( statusData, 9, 12 );
        endMinute = parseHex( statusData, 13, 16 );
    }
}
