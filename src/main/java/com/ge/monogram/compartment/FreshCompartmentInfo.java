/*
 * Wraps one name in a TextOption, with no extra state or behaviour.
 */
package com.ge.monogram.compartment;

import com.ge.monogram.base.TextOption;

public class FreshCompartmentInfo extends TextOption{

    public FreshCompartmentInfo(String name) {
        super(name);
    }
}
