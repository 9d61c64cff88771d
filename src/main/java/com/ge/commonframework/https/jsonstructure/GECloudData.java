/*
 * A single key and value pair carried in the data list of GECloudFormat.
 */
package com.ge.commonframework.https.jsonstructure;

public class GECloudData {

    public String key;
    public String value;

    public GECloudData(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
