package com.ge.commonframework.https.jsonstructure;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of GET /v1/appliance: the account's appliances.
 */
public class ApplianceList {
    private List<ApplianceItem> items = new ArrayList<>();

    public List<ApplianceItem> getItems() {
        return items;
    }
}
