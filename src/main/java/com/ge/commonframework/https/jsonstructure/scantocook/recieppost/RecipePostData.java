/*
 * Plain data for posting a recipe to an appliance: every field is a string, ackTimeout included,
 * and none has a default.
 */
package com.ge.commonframework.https.jsonstructure.scantocook.recieppost;

/**
 * Body of POST /v1/appliance/{id}/recipe/{recipeId}.
 */
public class RecipePostData {
    public String userId;
    public String applianceId;
    public String applianceType;
    public String recipeId;
    public String instruction;
    public String startState;
    public String ackTimeout;
}
