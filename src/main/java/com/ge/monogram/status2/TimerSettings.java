/*
 * Splits a status string of at least six characters into hours, minutes and seconds, two
 * characters each, via parseHex.
 */
package com.ge.monogram.status2;

import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.base.StatusDecoder;

public class TimerSettings extends StatusDecoder {

    /**
     * These static labels are loaded from resources once, when the class is initialized, and are
     * not used by the constructor.
     */
    public static String disabledLabel = MonogramApplication.getInstance().getString(R.string.pizza_oven_timer_Disabled);
    public static String enabledLabel = MonogramApplication.getInstance().getString(R.string.pizza_oven_timer_Enabled);

    public int hours;
    public int minutes;
    public int seconds;


    public TimerSettings(String statusData) {
        hours = parseHex( statusData, 0, 2 );
        minutes = parseHex( statusData, 2, 4 );
        seconds = parseHex( statusData, 4, 6 );
    }
}
