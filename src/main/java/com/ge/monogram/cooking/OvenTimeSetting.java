package com.ge.monogram.cooking;

import com.ge.monogram.base.StatusDecoder;

public class OvenTimeSetting extends StatusDecoder {

    public int mode;
    public int temperature;
    public int probeTemperature;

    /**
     * Values are stored unchanged; mode, temperature and probeTemperature are not range-checked or
     * normalized.
     */
    public OvenTimeSetting(int mode, int temperature, int probeTemperature) {
        this.mode = mode;
        this.temperature = temperature;
        this.probeTemperature = probeTemperature;
    }
}
