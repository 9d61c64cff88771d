/*
 * Holds four integers, start, end, step and count, stored exactly as passed with no consistency
 * check between them.
 */
package com.ge.monogram.compartment;

import com.ge.monogram.base.StatusDecoder;

public class IntQuad extends StatusDecoder {
    public int start;
    public int end;
    public int step;
    public int count;

    public IntQuad(int s, int e, int t, int c) {
        start = s;
        end = e;
        step = t;
        count = c;
    }
}
