/*
 * Hands an integer code to IntOption and adds nothing else.
 */
package com.ge.monogram.cooking;

import com.ge.monogram.base.IntOption;

public class OvenDoorCode extends IntOption{


    public OvenDoorCode(int code) {
        super(code);
    }
}
