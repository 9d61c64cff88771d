/*
 * Integer option that hands its code unchanged to IntOption.
 */
package com.ge.monogram.status.basic;

import com.ge.monogram.base.IntOption;

public class CodeOption extends IntOption {
    public CodeOption(int code) {
        super(code);
    }
}
