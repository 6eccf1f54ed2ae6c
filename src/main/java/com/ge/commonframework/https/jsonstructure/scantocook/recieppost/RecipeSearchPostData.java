package com.ge.commonframework.https.jsonstructure.scantocook.recieppost;

/**
 * Body of POST /v1/recipesearch.
 */
public class RecipeSearchPostData {
    public String userId;
    public String upcA;
}
