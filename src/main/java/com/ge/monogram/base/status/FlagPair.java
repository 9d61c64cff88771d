/*
 * Result of decodeRefill, where primary holds the refill text and decodeRefill sets secondary to
 * NA.
 */
package com.ge.monogram.base.status;

public class FlagPair extends ApplianceStatusDecoder {
    public String primary;
    public String secondary;

    public FlagPair(String primary, String secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }
}
