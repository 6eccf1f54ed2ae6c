/*
 * Contract a host implements so the scan-to-cook fragments can share state and move between steps.
 * It holds the scanned UPC-A code, the search result, the instruction list, and the selected
 * instruction and id.
 */
package com.ge.cafe.applianceUI.scanToCook;

import com.ge.commonframework.https.jsonstructure.scantocook.recipeinstructionresult.RecipeInstruction;
import com.ge.commonframework.https.jsonstructure.scantocook.recipesearch.RecipeSearchResult;

import java.util.ArrayList;

public interface ScanToCookView {
    /**
     * The fragments here pass step 2 or 3, always with next true.
     */
    void navigateTo(int step, boolean next);
    void setInstructions(ArrayList<RecipeInstruction> instructions);
    ArrayList<RecipeInstruction> getInstructions();
    void setSelectedInstruction(RecipeInstruction in);
    RecipeInstruction getSelectedInstruction();
    String getUpcA();
    void setRecipeSearchResult(RecipeSearchResult result);
    RecipeSearchResult getRecipeSearchResult();
    void setMultipleMatches(boolean multipleMatches);
    void setApplianceSelectionShown(boolean shown);
    void setSelectedInstructionId(String instructionId);
    String getSelectedInstructionId();
}
