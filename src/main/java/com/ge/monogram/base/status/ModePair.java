/*
 * Result of decodeMode, where primary holds the mode text and decodeMode sets secondary to NA.
 */
package com.ge.monogram.base.status;

public class ModePair extends ApplianceStatusDecoder {
    public String primary;
    public String secondary;

    public ModePair(String primary, String secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }
}
