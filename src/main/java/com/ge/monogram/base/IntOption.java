package com.ge.monogram.base;

/**
 * Holds one option value as an int code.
 */
public class IntOption extends StatusDecoder{
    //this is for int value

    public int code;

    public IntOption(int code) {
        this.code = code;
    }
}
