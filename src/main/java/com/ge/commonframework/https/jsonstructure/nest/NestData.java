/*
 * A key and value pair used in NestItems and NestPostData. Both fields are set only by the
 * constructor and are never changed.
 */
package com.ge.commonframework.https.jsonstructure.nest;

public class NestData {

    private String key;
    private String value;

    public NestData(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
