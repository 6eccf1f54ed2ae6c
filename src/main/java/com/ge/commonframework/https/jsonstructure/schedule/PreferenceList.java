/*
 * Holds the user's preference items; items starts as an empty list rather than null.
 */
package com.ge.commonframework.https.jsonstructure.schedule;

import com.ge.commonframework.https.jsonstructure.PreferenceItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of GET /v1/preference.
 */
public class PreferenceList {
    public List<PreferenceItem> items = new ArrayList<>();
}
