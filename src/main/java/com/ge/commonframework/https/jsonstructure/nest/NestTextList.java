/*
 * A feature's display texts, one NestTextItem each; items starts empty.
 */
package com.ge.commonframework.https.jsonstructure.nest;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of GET {nest}/v1/features/{id}.
 */
public class NestTextList {
    public List<NestTextItem> items = new ArrayList<>();
}
