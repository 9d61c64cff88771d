/*
 * A TextOption holding one name, with nothing beyond its superclass.
 */
package com.ge.monogram.cooking;

import com.ge.monogram.base.TextOption;

public class OvenModeList extends TextOption{

    public OvenModeList(String name) {
        super(name);
    }
}
