/*
 * Mutable data for one feature row: on/off state, title, description and tag.
 */
package com.ge.monogram.viewUtility;

public class NestFeature {
    public boolean enabled;
    public String title;
    public String description;
    public String tag;
}
