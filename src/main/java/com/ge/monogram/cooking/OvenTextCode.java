/*
 * Wraps one name in TextOption and declares nothing further.
 */
package com.ge.monogram.cooking;

import com.ge.monogram.base.TextOption;

public class OvenTextCode extends TextOption{


    public OvenTextCode(String name) {
        super(name);
    }
}
