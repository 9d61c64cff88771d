/*
 * Carries a door's label, detail and active texts along with enabled and active flags, each stored
 * unchanged; the constructor takes the two booleans first, then the three strings.
 */
package com.ge.monogram.compartment;

import com.ge.monogram.base.StatusDecoder;

public class DoorState extends StatusDecoder {

    public String label;
    public boolean enabled;
    public boolean active;
    public String detail;
    public String activeText;


    public DoorState(boolean enabler, boolean activator, String labelText, String detailText, String activeTxt) {

        this.label = labelText;
        this.enabled = enabler;
        this.active = activator;
        this.detail = detailText;
        this.activeText = activeTxt;
    }
}
