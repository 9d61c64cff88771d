/*
 * Reads power state from the first two characters of a status string. A code of 0 means on, and
 * any other value means off, each with the matching localized label.
 */
package com.ge.monogram.status2;

import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.base.StatusDecoder;

public class PowerStatus extends StatusDecoder {

    public int state;
    public boolean isOn;
    public String label;


    public PowerStatus(String statusData) {
        state = parseHex( statusData, 0, 2 );
        isOn = state == 0;
        label = isOn ? MonogramApplication.getAppContext().getString(R.string.dashboard_status_oven_on) : MonogramApplication.getAppContext().getString(R.string.oven_main_off);
    }
}
