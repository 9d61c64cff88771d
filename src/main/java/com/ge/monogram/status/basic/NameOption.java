/*
 * Text option identical to LabelOption, which keeps its value in TextOption's text.
 */
package com.ge.monogram.status.basic;

import com.ge.monogram.base.TextOption;

public class NameOption extends TextOption {
    public NameOption(String text) {
        super(text);
    }
}
