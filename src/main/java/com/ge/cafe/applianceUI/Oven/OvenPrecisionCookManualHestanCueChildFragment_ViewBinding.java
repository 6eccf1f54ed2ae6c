package com.ge.cafe.applianceUI.Oven;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ge.cafe.R;

/**
 * Binds the recipe views of the child fragment. unbind releases them.
 */
public class OvenPrecisionCookManualHestanCueChildFragment_ViewBinding implements Unbinder {
    private OvenPrecisionCookManualHestanCueChildFragment target;

    public OvenPrecisionCookManualHestanCueChildFragment_ViewBinding(OvenPrecisionCookManualHestanCueChildFragment target, View source) {
        this.target = target;

        target.proteinArea = Utils.a(source, R.id.proteinArea, "field 'proteinArea'", LinearLayout.class);
        // The layout id is vegetablesArea but the field is vegetableArea, so a rename must keep
        // the layout id in step.
        target.vegetableArea = Utils.a(source, R.id.vegetablesArea, "field 'vegetableArea'", LinearLayout.class);
        // Element order is ingredient, cooking type, food, context, and positions in the list
        // follow this array. The vegetable list below uses the same order.
        target.proteinRecipeViewList = Utils.listOf(new TextView[]{
                Utils.a(source, R.id.proteinTxtIngredient, "field 'proteinRecipeViewList'", TextView.class),
                Utils.a(source, R.id.proteinTxtCookingType, "field 'proteinRecipeViewList'", TextView.class),
                Utils.a(source, R.id.proteinTxtFood, "field 'proteinRecipeViewList'", TextView.class),
                Utils.a(source, R.id.proteinTxtContext, "field 'proteinRecipeViewList'", TextView.class)});
        target.vegetableRecipeViewList = Utils.listOf(new TextView[]{
                Utils.a(source, R.id.vegetableTxtIngredient, "field 'vegetableRecipeViewList'", TextView.class),
                Utils.a(source, R.id.vegetableTxtCookingType, "field 'vegetableRecipeViewList'", TextView.class),
                Utils.a(source, R.id.vegetableTxtFood, "field 'vegetableRecipeViewList'", TextView.class),
                Utils.a(source, R.id.vegetableTxtContext, "field 'vegetableRecipeViewList'", TextView.class)});
    }

    @Override
    public void unbind() {
        OvenPrecisionCookManualHestanCueChildFragment target = this.target;
        // The target is cleared first, so a second unbind throws instead of running twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.proteinArea = null;
        target.vegetableArea = null;
        target.proteinRecipeViewList = null;
        target.vegetableRecipeViewList = null;
    }
}
