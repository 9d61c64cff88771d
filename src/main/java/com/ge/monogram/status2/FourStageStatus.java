/*
 * Splits a status string of at least sixteen characters into four consecutive four-character
 * fields at offsets 0, 4, 8 and 12, each parsed by parseHex into one stage value.
 */
package com.ge.monogram.status2;

import com.ge.monogram.base.StatusDecoder;

/**
 * Four four-character hex encodings.
 *
 */
public class FourStageStatus extends StatusDecoder {

    public int stageOne;
    public int stageTwo;
    public int stageThree;
    public int stageFour;

    public FourStageStatus(String statusData) {

        stageOne = parseHex( statusData, 0, 4 );
        stageTwo = parseHex( statusData, 4, 8 );
        stageThree = parseHex( statusData, 8, 12 );
        stageFour = parseHex( statusData, 12, 16 );
    }
}
