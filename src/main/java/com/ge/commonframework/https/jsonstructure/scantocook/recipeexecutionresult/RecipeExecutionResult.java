/*
 * Data of a running recipe: execution holds its steps, and currentStepIndex points at the one in
 * progress.
 */
package com.ge.commonframework.https.jsonstructure.scantocook.recipeexecutionresult;

import com.ge.commonframework.https.jsonstructure.scantocook.reciperesult.Step;

import java.util.ArrayList;

/**
 * Body of GET /v1/recipe/execution/{id}.
 */
public class RecipeExecutionResult {
    public Execution execution;
    /**
     * Index into execution.executionSteps.
     */
    public int currentStepIndex;

    public static class Execution {
        public ArrayList<Step> executionSteps;
    }
}
