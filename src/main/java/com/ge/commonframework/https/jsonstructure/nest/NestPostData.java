/*
 * Request body of postNestUserFeature: the appliance id, user id, feature name and key and value
 * data. The data list has no setter, so callers add pairs to the live list that getData returns.
 */
package com.ge.commonframework.https.jsonstructure.nest;

import java.util.ArrayList;
import java.util.List;

/**
 * A Nest feature setting of the user for one appliance.
 */
public class NestPostData {

    private String applianceId;
    private String userId;
    private String name;
    private List<NestData> data = new ArrayList<>();

    public String getApplianceId() {
        return applianceId;
    }

    public void setApplianceId(String applianceId) {
        this.applianceId = applianceId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<NestData> getData() {
        return data;
    }
}
