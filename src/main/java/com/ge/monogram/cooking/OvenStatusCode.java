/*
 * Forwards an integer code to IntOption, adding nothing of its own.
 */
package com.ge.monogram.cooking;

import com.ge.monogram.base.IntOption;

public class OvenStatusCode extends IntOption{
    public OvenStatusCode(int code) {
        super(code);
    }
}
