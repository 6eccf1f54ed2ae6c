/*
 * Holds one recipe search hit: a recipe identifier and a recipe name.
 */
package com.ge.commonframework.https.jsonstructure.scantocook.recipesearch;

@SuppressWarnings("unused")
public class RecipeSearchResult {
    public String recipeID;
    public String recipeName;
}
