/*
 * One named entry with its list of key and value pairs.
 */
package com.ge.commonframework.https.jsonstructure.nest;

import java.util.ArrayList;
import java.util.List;

public class NestItems {

    public String name;
    public List<NestData> data = new ArrayList<>();
}
