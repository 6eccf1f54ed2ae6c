/*
 * Looks up the child fragment's protein and vegetable containers and their recipe text views in an
 * inflated layout, stores them in the fragment's fields, and clears those fields again on unbind.
 * The constructor does every lookup at once, so all four fields are set as soon as it returns. If
 * any id is missing, construction fails and the fragment is left partly filled. Calling unbind a
 * second time finds target already null and throws, so each binding must be unbound at most once.
 */
package com.ge.cafe.applianceUI.Oven;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ge.cafe.R;

public class OvenPrecisionCookManualHestanCueChildFragment_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and nulled by unbind; a null value marks the binding as already
     * cleared.
     */
    private OvenPrecisionCookManualHestanCueChildFragment target;

    /**
     * findRequiredViewAsType throws if the id is absent from source or its view is not of the
     * given class, and the quoted field text goes into that error message.
     */
    public OvenPrecisionCookManualHestanCueChildFragment_ViewBinding(OvenPrecisionCookManualHestanCueChildFragment target, View source) {
        this.target = target;

        target.proteinArea = Utils.findRequiredViewAsType(source, R.id.proteinArea, "field 'proteinArea'", LinearLayout.class);
        // The layout id is vegetablesArea while the field is vegetableArea, so renaming either
        // side must keep this pairing.
        target.vegetableArea = Utils.findRequiredViewAsType(source, R.id.vegetablesArea, "field 'vegetableArea'", LinearLayout.class);
        // One view per entry of the recipe arrays, in array order: protein_1 to protein_14 and
        // vegetables_1 to vegetables_7.
        target.proteinRecipeViewList = Utils.listOf(new TextView[]{
                Utils.findRequiredViewAsType(source, R.id.protein_1, "field 'proteinRecipeViewList'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.protein_2, "field 'proteinRecipeViewList'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.protein_3, "field 'proteinRecipeViewList'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.protein_4, "field 'proteinRecipeViewList'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.protein_5, "field 'proteinRecipeViewList'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.protein_6, "field 'proteinRecipeViewList'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.protein_7, "field 'proteinRecipeViewList'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.protein_8, "field 'proteinRecipeViewList'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.protein_9, "field 'proteinRecipeViewList'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.protein_10, "field 'proteinRecipeViewList'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.protein_11, "field 'proteinRecipeViewList'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.protein_12, "field 'proteinRecipeViewList'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.protein_13, "field 'proteinRecipeViewList'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.protein_14, "field 'proteinRecipeViewList'", TextView.class)});
        // listOf wraps the seven found views as a list in the same order, which the fragment
        // relies on when matching them to recipe entries.
        target.vegetableRecipeViewList = Utils.listOf(new TextView[]{
                Utils.findRequiredViewAsType(source, R.id.vegetables_1, "field 'vegetableRecipeViewList'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.vegetables_2, "field 'vegetableRecipeViewList'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.vegetables_3, "field 'vegetableRecipeViewList'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.vegetables_4, "field 'vegetableRecipeViewList'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.vegetables_5, "field 'vegetableRecipeViewList'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.vegetables_6, "field 'vegetableRecipeViewList'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.vegetables_7, "field 'vegetableRecipeViewList'", TextView.class)});
    }

    /**
     * Copies target to a local before clearing this.target, so the fields can still be nulled and
     * the fragment no longer holds views from a destroyed layout.
     */
    @Override
    public void unbind() {
        OvenPrecisionCookManualHestanCueChildFragment target = this.target;
        // A repeated unbind throws rather than silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.proteinArea = null;
        target.vegetableArea = null;
        target.proteinRecipeViewList = null;
        target.vegetableRecipeViewList = null;
    }
}
