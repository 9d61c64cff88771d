/*
 * Result of decodeFlags, which puts the critical, steam and sanitize LED texts in first, second
 * and third.
 */
package com.ge.monogram.base.status;

public class StatusTriple extends ApplianceStatusDecoder {
    public String first;
    public String second;
    public String third;

    public StatusTriple(String first, String second, String third) {
        this.first = first;
        this.third = third;
        this.second = second;
    }
}
