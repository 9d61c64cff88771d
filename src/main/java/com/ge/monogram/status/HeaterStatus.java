/*
 * Decodes a heater level from the first two-character field of a reading and flags levels 2 and 3
 * as locked.
 */
package com.ge.monogram.status;

import com.ge.monogram.base.StatusDecoder;

public class HeaterStatus extends StatusDecoder
{

    public final int level;
    public final boolean locked;

    public HeaterStatus(String input){


        int result;
        if (null != input && !input.isEmpty())
        {
            result = parseHex(input, 0, 2);
        } else
        {
            // Null or empty input yields level 5, which is not locked.
            result = 5;
        }

        level = result;
        locked = level == 2 || level == 3;
    }


    public static HeaterStatus parseSensor(String input){

        HeaterStatus result;
        result = (HeaterStatus) StatusDecoder.parse(input, "0x5900");

        return result;
    }
}
