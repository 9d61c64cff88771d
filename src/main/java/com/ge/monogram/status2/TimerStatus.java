/*
 * Maps the first two characters of a status string to a timer state and a localized label: 0 is
 * paused or stopped, 1 is running and 2 is expired.
 */
package com.ge.monogram.status2;

import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.base.StatusDecoder;

public class TimerStatus extends StatusDecoder {

    public int state;
    public String label;


    public TimerStatus(String statusData) {
        state = parseHex( statusData, 0, 2 );
        // Codes other than 0, 1 and 2 match no case and leave label null.
        switch (state) {
            case 0:
                label = MonogramApplication.getInstance().getString(R.string.pizza_oven_timer_pause_stopped);
                break;
            case 1:
                label = MonogramApplication.getInstance().getString(R.string.pizza_oven_timer_running);
                break;
            case 2:
                label = MonogramApplication.getInstance().getString(R.string.pizza_oven_timer_expired);
                break;
        }
    }
}
