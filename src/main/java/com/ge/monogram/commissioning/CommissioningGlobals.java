/*
 * Holds two mutable static values shared across the commissioning code.
 */
package com.ge.monogram.commissioning;

public class CommissioningGlobals {

    public static String flashFailedSource = "";

    public static boolean sessionFlag = false;
}
