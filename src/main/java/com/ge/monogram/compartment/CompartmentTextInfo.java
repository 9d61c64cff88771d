/*
 * Passes a single name to TextOption and declares nothing further.
 */
package com.ge.monogram.compartment;

import com.ge.monogram.base.TextOption;

public class CompartmentTextInfo extends TextOption{

    public CompartmentTextInfo(String name) {
        super(name);
    }
}
