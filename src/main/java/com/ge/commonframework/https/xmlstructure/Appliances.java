/*
 * Root element appliances, read leniently because strict = false skips unknown content.
 */
package com.ge.commonframework.https.xmlstructure;

import org.simpleframework.xml.Root;

@Root(name = "appliances", strict = false)
public class Appliances {
}
