/*
 * Integer option identical to CodeOption, which keeps its value in IntOption's code.
 */
package com.ge.monogram.status.basic;

import com.ge.monogram.base.IntOption;

public class LevelOption extends IntOption {
    public LevelOption(int code) {
        super(code);
    }
}
