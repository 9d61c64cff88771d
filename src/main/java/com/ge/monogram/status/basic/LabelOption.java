/*
 * Text option that hands its text unchanged to TextOption.
 */
package com.ge.monogram.status.basic;

import com.ge.monogram.base.TextOption;

public class LabelOption extends TextOption {
    public LabelOption(String text) {
        super(text);
    }
}
