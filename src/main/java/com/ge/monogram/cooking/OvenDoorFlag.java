/*
 * Records a single locked flag, copied straight from its constructor argument.
 */
package com.ge.monogram.cooking;

import com.ge.monogram.base.StatusDecoder;

public class OvenDoorFlag extends StatusDecoder {

    public boolean locked;

    public OvenDoorFlag(boolean enabler) {


        this.locked = enabler;
    }
}
