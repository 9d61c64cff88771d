/*
 * Answer of getWasherUsage for a start and end query; declares no fields.
 */
package com.ge.commonframework.https.jsonstructure.laundry;

public class WasherUsage {
}
