/*
 * An IntOption subclass that only forwards its code to the superclass.
 */
package com.ge.monogram.cooking;

import com.ge.monogram.base.IntOption;

public class OvenLightCode extends IntOption{


    public OvenLightCode(int code) {
        super(code);
    }
}
