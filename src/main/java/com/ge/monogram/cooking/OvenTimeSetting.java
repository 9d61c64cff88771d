package com.ge.monogram.cooking;

import com.ge.monogram.base.StatusDecoder;

public class OvenTimeSetting extends StatusDecoder {

    public int hours;
    public int minutes;
    public int seconds;

    /**
     * Values are stored unchanged; hours, minutes and seconds are not range-checked or normalized.
     */
    public OvenTimeSetting(int h, int m, int s) {
        hours = h;
        minutes = m;
        seconds = s;
    }
}
