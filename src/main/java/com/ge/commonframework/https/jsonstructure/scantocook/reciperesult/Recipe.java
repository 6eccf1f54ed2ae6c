/*
 * A recipe's label, pictures, steps and instructions. Only steps has no initial list, so it stays
 * null until set.
 */
package com.ge.commonframework.https.jsonstructure.scantocook.reciperesult;

import java.util.ArrayList;

public class Recipe {
    public String label;
    public ArrayList<Media> media = new ArrayList<>();
    public ArrayList<Step> steps;
    public ArrayList<ParameterInstruction> parameterInstructions = new ArrayList<>();
}
