package com.ge.commonframework.https.jsonstructure.scantocook.reciperesult;

import java.util.ArrayList;

/**
 * An instruction of a recipe: the ids of its steps, in order.
 */
public class ParameterInstruction {
    public String id;
    public ArrayList<String> steps = new ArrayList<>();
}
