/*
 * A plain holder whose six strings are set only through the constructor. Its data list starts
 * empty, and callers add GECloudData pairs to it.
 */
package com.ge.commonframework.https.jsonstructure;

import java.util.ArrayList;
import java.util.List;

/**
 * A cloud list entry with its key/value data.
 */
public class GECloudFormat {

    public String kind;
    public String name;
    public String value;
    public String access;
    public String namespace;
    public String ownership;
    /**
     * Created here, so the list is not null even when no pairs are added.
     */
    public List<GECloudData> data = new ArrayList<>();

    public GECloudFormat(String kind, String name, String value, String access, String namespace, String ownership) {
        this.kind = kind;
        this.name = name;
        this.value = value;
        this.access = access;
        this.namespace = namespace;
        this.ownership = ownership;
    }
}
