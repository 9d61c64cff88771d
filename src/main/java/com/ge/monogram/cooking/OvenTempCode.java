/*
 * An IntOption for one code, with no added members.
 */
package com.ge.monogram.cooking;

import com.ge.monogram.base.IntOption;

public class OvenTempCode extends IntOption{


    public OvenTempCode(int code) {
        super(code);
    }
}
