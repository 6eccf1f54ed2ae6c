/*
 * Request body filled by setters for applianceId, userId and name. Its data list starts empty and
 * is filled through getData, which returns the list itself rather than a copy. userId has no
 * getter and is only written.
 */
package com.ge.commonframework.https.jsonstructure.nest;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of POST /v1/appliance/{id}/db/public/nest/{name}.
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
