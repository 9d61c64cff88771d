package com.ge.monogram;

/**
 * Developer switches; all off in a normal build.
 */
public class DebugFlags {
    public static boolean enabled = false;
}
