/*
 * Forwards one integer code to IntOption and adds nothing.
 */
package com.ge.monogram.cooking;

import com.ge.monogram.base.IntOption;

public class OvenModeCode extends IntOption{

    public OvenModeCode(int code) {
        super(code);
    }
}
