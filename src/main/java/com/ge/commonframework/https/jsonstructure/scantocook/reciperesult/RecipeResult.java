package com.ge.commonframework.https.jsonstructure.scantocook.reciperesult;

/**
 * Body of GET /v1/recipe/{id}.
 */
public class RecipeResult {
    public Recipe recipe;
}
