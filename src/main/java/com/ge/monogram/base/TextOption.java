package com.ge.monogram.base;

/**
 * Holds one option value as plain text.
 */
public class TextOption extends StatusDecoder{
    //this is for text value

    public String text;

    public TextOption(String text) {
        this.text = text;
    }
}
