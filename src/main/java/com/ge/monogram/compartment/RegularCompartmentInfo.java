/*
 * A TextOption for one name string, with nothing added beyond it.
 */
package com.ge.monogram.compartment;

import com.ge.monogram.base.TextOption;

public class RegularCompartmentInfo extends TextOption{

    public RegularCompartmentInfo(String name) {
        super(name);
    }
}
