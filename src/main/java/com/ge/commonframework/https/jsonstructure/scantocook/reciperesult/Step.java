package com.ge.commonframework.https.jsonstructure.scantocook.reciperesult;

/**
 * One recipe step. A step with an empty type is drawn as a blank card.
 */
public class Step {
    public String id;
    public String type = "";
    public String directions = "";
}
