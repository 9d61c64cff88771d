/*
 * Body of changeNickname: name and value written as child elements of a preference root.
 */
package com.ge.commonframework.https.xmlstructure;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "preference")
public class Preference {

    @Element
    public String name;

    @Element
    public String value;

    public Preference(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
