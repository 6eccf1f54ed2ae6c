package com.ge.commonframework.https.jsonstructure;

import java.util.List;

/**
 * Body of GET /v1/model/{model}.
 */
public class ModelInformation {
    public boolean valid;
    public List<String> capabilities;
}
