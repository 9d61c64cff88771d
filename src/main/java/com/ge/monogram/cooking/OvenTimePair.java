package com.ge.monogram.cooking;

import com.ge.monogram.base.StatusDecoder;

public class OvenTimePair extends StatusDecoder {

    public int lowTemperature;
    public int highTemperature;

    /**
     * Values are stored unchanged; lowTemperature and highTemperature are not range-checked or
     * normalized.
     */
    public OvenTimePair(int lowTemperature, int highTemperature) {
        this.lowTemperature = lowTemperature;
        this.highTemperature = highTemperature;
    }
}
