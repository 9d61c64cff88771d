/*
 * Wraps an integer code in IntOption with no added behaviour.
 */
package com.ge.monogram.cooking;

import com.ge.monogram.base.IntOption;

public class OvenLevelCode extends IntOption{


    public OvenLevelCode(int code) {
        super(code);
    }
}
