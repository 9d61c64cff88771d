/*
 * Holds a key string and a value string, assigned directly from the two constructor arguments.
 */
package com.ge.monogram.compartment;

import com.ge.monogram.base.StatusDecoder;

public class LabelPair extends StatusDecoder{
    public String key;
    public String value;
    public LabelPair(String m, String n) {
        key = m;
        value = n;
    }
}
