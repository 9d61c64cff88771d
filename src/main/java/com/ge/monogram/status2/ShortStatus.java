/*
 * Reads a value from the first four characters of a status string via parseHex.
 */
package com.ge.monogram.status2;

import com.ge.monogram.base.StatusDecoder;

/**
 * One four-character hex encoding.
 *
 */
public class ShortStatus extends StatusDecoder {

    public int value;

    public ShortStatus(String statusData) {
        value = parseHex( statusData, 0, 4 );
    }
}
