/*
 * An IntOption built from one code, with no extra members.
 */
package com.ge.monogram.cooking;

import com.ge.monogram.base.IntOption;

public class OvenFanCode extends IntOption{


    public OvenFanCode(int code) {
        super(code);
    }
}
