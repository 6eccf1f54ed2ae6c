/*
 * The ways a recipe can be cooked; instructions starts empty rather than null.
 */
package com.ge.commonframework.https.jsonstructure.scantocook.recipeinstructionresult;

import java.util.ArrayList;

/**
 * Body of GET /v1/appliances/recipe/{id}/instructions.
 */
public class RecipeInstructionsResult {
    public ArrayList<RecipeInstruction> instructions = new ArrayList<>();
}
