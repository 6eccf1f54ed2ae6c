package com.ge.commonframework.https.jsonstructure.nest;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of GET /v1/appliance/{mac}/db/public/nest: the user's saved Nest documents.
 */
public class NestUserDataList {
    public List<NestItems> items = new ArrayList<>();
}
