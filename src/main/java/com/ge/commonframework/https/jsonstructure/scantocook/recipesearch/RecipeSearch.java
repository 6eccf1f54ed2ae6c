package com.ge.commonframework.https.jsonstructure.scantocook.recipesearch;

import java.util.ArrayList;

/**
 * Body of POST /v1/recipesearch: the recipes matching a UPC-A.
 */
public class RecipeSearch {
    public ArrayList<RecipeSearchResult> result = new ArrayList<>();
}
