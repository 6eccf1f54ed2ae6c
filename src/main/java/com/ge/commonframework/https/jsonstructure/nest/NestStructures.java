package com.ge.commonframework.https.jsonstructure.nest;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of GET /v1/db/public/neststructures: one item per Nest structure.
 */
public class NestStructures {
    public List<NestItems> items = new ArrayList<>();
}
