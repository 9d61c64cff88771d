/*
 * Records five independent feature flags, light, fan, steam, convection and grill, each copied
 * from the matching constructor argument with no combination checked.
 */
package com.ge.monogram.cooking;

import com.ge.monogram.base.StatusDecoder;

public class OvenOptions extends StatusDecoder {

    public boolean light;
    public boolean fan;
    public boolean steam;
    public boolean convection;
    public boolean grill;

    public OvenOptions(boolean lightOptions, boolean fanOptions, boolean steamOptions, boolean convectionOptions, boolean grillOptions) {


        this.light = lightOptions;
        this.fan = fanOptions;
        this.steam = steamOptions;
        this.convection = convectionOptions;
        this.grill = grillOptions;
    }
}
