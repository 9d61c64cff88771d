/*
 * Passes one name to TextOption and defines nothing of its own.
 */
package com.ge.monogram.cooking;

import com.ge.monogram.base.TextOption;

public class OvenLabelList extends TextOption{

    public OvenLabelList(String name) {
        super(name);
    }
}
