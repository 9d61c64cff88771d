/*
 * Holds two integers, min and max, stored as given without any ordering check.
 */
package com.ge.monogram.compartment;

import com.ge.monogram.base.StatusDecoder;

public class IntPair extends StatusDecoder{
    public int min;
    public int max;

    public IntPair(int m, int n) {
        min = m;
        max = n;
    }
}
