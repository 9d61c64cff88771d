/*
 * Records a single enabled flag, copied from its constructor argument.
 */
package com.ge.monogram.cooking;

import com.ge.monogram.base.StatusDecoder;

public class OvenLightFlag extends StatusDecoder{

    public boolean enabled;

    public OvenLightFlag(boolean enabler) {

        this.enabled = enabler;
    }
}
