/*
 * XML root appliance; strict = false ignores unmapped elements and attributes.
 */
package com.ge.commonframework.https.xmlstructure;

import org.simpleframework.xml.Root;

@Root(name = "appliance", strict = false)
public class Appliance {
}
