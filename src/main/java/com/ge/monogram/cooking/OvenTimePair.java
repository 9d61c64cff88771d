package com.ge.monogram.cooking;

import com.ge.monogram.base.StatusDecoder;

public class OvenTimePair extends StatusDecoder {

    public int hours;
    public int minutes;

    /**
     * Values are stored unchanged; hours and minutes are not range-checked or normalized.
     */
    public OvenTimePair(int h, int m) {
        hours = h;
        minutes = m;
    }
}
