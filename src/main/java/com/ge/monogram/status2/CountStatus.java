/*
 * Reads a count from the first four characters of a status string into value, using parseHex.
 */
package com.ge.monogram.status2;

import com.ge.monogram.base.StatusDecoder;

/**
 * One four-character hex encoding.
 *
 */
public class CountStatus extends StatusDecoder {

    public int value;

    public CountStatus(String statusData) {
        value = parseHex( statusData, 0, 4 );
    }
}
