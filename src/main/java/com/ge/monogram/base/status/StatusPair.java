/*
 * Result of decodePhase, where primary holds the phase text and decodePhase sets secondary to NA.
 */
package com.ge.monogram.base.status;

public class StatusPair extends ApplianceStatusDecoder {
    public String primary;
    public String secondary;

    public StatusPair(String primary, String secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }
}
