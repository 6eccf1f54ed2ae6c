package com.ge.commonframework.https.jsonstructure.nest;

import java.util.ArrayList;
import java.util.List;

/**
 * One named Nest document with its key/value entries.
 */
public class NestItems {
    public String name;
    public List<NestData> data = new ArrayList<>();
}
