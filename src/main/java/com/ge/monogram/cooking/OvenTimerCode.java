package com.ge.monogram.cooking;

import com.ge.monogram.base.IntOption;

/**
 * Passes its integer code to IntOption and adds no behaviour.
 */
public class OvenTimerCode extends IntOption{


    public OvenTimerCode(int code) {
        super(code);
    }
}
