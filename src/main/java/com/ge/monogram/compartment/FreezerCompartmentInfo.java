/*
 * A TextOption built from one name, adding nothing to its superclass.
 */
package com.ge.monogram.compartment;

import com.ge.monogram.base.TextOption;

public class FreezerCompartmentInfo extends TextOption{

    public FreezerCompartmentInfo(String name) {
        super(name);
    }
}
