/*
 * Reads six alarm bits from three two-character fields, taking bits 0 and 1 of each, and sets
 * hasAlarm when any of them is set.
 */
package com.ge.monogram.status;

import com.ge.monogram.base.StatusDecoder;

public class StatusFlags extends StatusDecoder
{

    public final boolean alarmOne;
    public final boolean alarmTwo;

    public final boolean alarmThree;
    public final boolean alarmFour;

    public final boolean alarmFive;
    public final boolean alarmSix;

    public final boolean hasAlarm;

    public StatusFlags(String input){
        // Take "030001" as an example: the first field, 3, sets alarmOne and alarmTwo, the middle
        // field, 0, sets neither, and the last field, 1, sets only alarmFive.
        int left = parseHex(input, 0, 2);

        alarmOne = (left & 1) == 1;
        alarmTwo = (left >>> 1 & 1) == 1;

        int middle = parseHex(input, 2, 4);

        alarmThree = (middle & 1) == 1;
        alarmFour = (middle >>> 1 & 1) == 1;

        int right = parseHex(input, 4, 6);

        alarmFive = (right & 1) == 1;
        alarmSix = (right >>> 1 & 1) == 1;

        hasAlarm = alarmOne || alarmTwo || alarmThree || alarmFour || alarmFive || alarmSix;

    }

    public static StatusFlags parseSensor(String input){

        StatusFlags result;
        result = (StatusFlags) StatusDecoder.parse(input, "0x5020");

        return result;
    }
}
