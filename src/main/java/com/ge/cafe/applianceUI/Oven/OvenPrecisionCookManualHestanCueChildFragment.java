/*
 * Shows suggested protein and vegetable recipes for a chosen oven temperature in Fahrenheit.
 * onCreateView inflates the suggestion layout, binds two section layouts and their fixed rows of
 * text views, and loads string-array resources into two SparseArrays keyed by temperature. A
 * caller then passes a temperature to showRecipesForTemperature, which fills each section's rows
 * from the list for that key and hides a section that has no list for it. The vegetable map has no
 * 250 entry, so at 250 only proteins show.
 */
package com.ge.cafe.applianceUI.Oven;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ge.cafe.R;
import com.ge.cafe.firebase.ScreenTrackingFragment;

import java.util.Arrays;
import java.util.List;

public class OvenPrecisionCookManualHestanCueChildFragment extends ScreenTrackingFragment {

    /**
     * Keys for both recipe maps, in degrees Fahrenheit as showRecipesForTemperature expects.
     */
    private final int temp250 = 250;
    private final int temp300 = 300;
    private final int temp325 = 325;
    private final int temp350 = 350;
    private final int temp375 = 375;
    private final int temp400 = 400;
    private final int temp425 = 425;
    private final int temp450 = 450;

    private Unbinder unbinder = null;

    // recipe lists for each category
    SparseArray<List<String>> proteinRecipes;
    SparseArray<List<String>> vegetableRecipes;

    // Layout areas
    @BindView(R.id.proteinArea) LinearLayout proteinArea;
    @BindView(R.id.vegetablesArea) LinearLayout vegetableArea;

    // View arrays
    @BindViews(
            {R.id.protein_1, R.id.protein_2, R.id.protein_3, R.id.protein_4, R.id.protein_5,
                    R.id.protein_6, R.id.protein_7, R.id.protein_8, R.id.protein_9, R.id.protein_10,
                    R.id.protein_11, R.id.protein_12, R.id.protein_13, R.id.protein_14}
    ) List<TextView> proteinRecipeViewList;
    /**
     * Entry i of a recipe list is written into row i of the matching view list: seven rows here
     * and fourteen for proteins.
     */
    @BindViews(
            {R.id.vegetables_1, R.id.vegetables_2, R.id.vegetables_3, R.id.vegetables_4, R.id.vegetables_5,
                    R.id.vegetables_6, R.id.vegetables_7}
    ) List<TextView> vegetableRecipeViewList;

    private String logTag = this.getClass().toString();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup recommendationContainer = (ViewGroup)inflater.inflate(R.layout.include_hestan_cue_recomendation, container, false);
        unbinder = ButterKnife.bind(this, recommendationContainer);
        // Must run after bind. showRecipesForTemperature reads these maps, so it can be called
        // only after onCreateView.
        loadRecipeLists();
        return recommendationContainer;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(unbinder != null){
            unbinder.unbind();
        }
    }

    /*
    show list of recipes for input temp
     */
    public void showRecipesForTemperature(int tempInF) {
        // indexOfKey is negative for an absent key, so only exact keys match. For example, 330
        // hides both sections and 250 shows only proteins.
        if (proteinRecipes.indexOfKey(tempInF) >= 0) {
            proteinArea.setVisibility(View.VISIBLE);
            List<String> recipes = proteinRecipes.get(tempInF);
            // Only the first recipes.size() rows are written, so rows beyond that keep any text
            // from an earlier call.
            for (int index = 0; index < recipes.size(); index++) {
                proteinRecipeViewList.get(index).setText(recipes.get(index));

            }
        } else {proteinArea.setVisibility(View.GONE);}

        if (vegetableRecipes.indexOfKey(tempInF) >= 0) {
            vegetableArea.setVisibility(View.VISIBLE);
            List<String> recipes = vegetableRecipes.get(tempInF);
            for (int index = 0; index < recipes.size(); index++) {
                vegetableRecipeViewList.get(index).setText(recipes.get(index));

            }
        } else {vegetableArea.setVisibility(View.GONE);}
    }

    private void loadRecipeLists() {
        proteinRecipes = new SparseArray<>();
        // Keys are appended in increasing order, which lets SparseArray.append add each one at the
        // end without a search.
        proteinRecipes.append(temp250, Arrays.asList(getResources().getStringArray(R.array.protein_250)));
        proteinRecipes.append(temp300, Arrays.asList(getResources().getStringArray(R.array.protein_300)));
        proteinRecipes.append(temp325, Arrays.asList(getResources().getStringArray(R.array.protein_325)));
        proteinRecipes.append(temp350, Arrays.asList(getResources().getStringArray(R.array.protein_350)));
        proteinRecipes.append(temp375, Arrays.asList(getResources().getStringArray(R.array.protein_375)));
        proteinRecipes.append(temp400, Arrays.asList(getResources().getStringArray(R.array.protein_400)));
        proteinRecipes.append(temp425, Arrays.asList(getResources().getStringArray(R.array.protein_425)));
        proteinRecipes.append(temp450, Arrays.asList(getResources().getStringArray(R.array.protein_450)));
        vegetableRecipes = new SparseArray<>();
        vegetableRecipes.append(temp300, Arrays.asList(getResources().getStringArray(R.array.vegetables_300)));
        vegetableRecipes.append(temp350, Arrays.asList(getResources().getStringArray(R.array.vegetables_350)));
        vegetableRecipes.append(temp375, Arrays.asList(getResources().getStringArray(R.array.vegetables_375)));
        vegetableRecipes.append(temp400, Arrays.asList(getResources().getStringArray(R.array.vegetables_400)));
        vegetableRecipes.append(temp425, Arrays.asList(getResources().getStringArray(R.array.vegetables_425)));
        vegetableRecipes.append(temp450, Arrays.asList(getResources().getStringArray(R.array.vegetables_450)));
    }
}
