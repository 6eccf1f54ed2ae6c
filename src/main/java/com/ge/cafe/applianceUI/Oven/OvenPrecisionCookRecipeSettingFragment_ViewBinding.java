/*
 * Connects the recipe-setting fragment to its layout. The constructor looks up each view by id,
 * stores it in the fragment's fields, and wires the favorite and start buttons to the fragment's
 * click methods through ButterKnife's debouncing listener. unbind reverses this by nulling those
 * fields and removing both listeners. It can run only once, since a second call finds target null
 * and throws.
 */
package com.ge.cafe.applianceUI.Oven;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.ge.cafe.R;

public class OvenPrecisionCookRecipeSettingFragment_ViewBinding implements Unbinder
{
    private OvenPrecisionCookRecipeSettingFragment target;

    private View favoriteClickView;
    private View startClickView;

    public OvenPrecisionCookRecipeSettingFragment_ViewBinding(final OvenPrecisionCookRecipeSettingFragment
                                                                      target, View source)
    {
        this.target = target;

        View view;
        // Required lookups throw if the id is missing from the layout or the view has another
        // type, so layout ids and field types must stay in step.
        target.currentThicknessView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.precision_cooking_thickness_value, "field 'currentThicknessView'", TextView.class);
        target.targetCookingTimeView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.precision_cooking_cook_time, "field 'targetCookingTimeView'", TextView.class);
        target.currentDonenessView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.precision_cooking_doness_value, "field 'currentDonenessView'", TextView.class);
        target.targetCookingTemperatureView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.precision_cooking_target_temperature, "field 'targetCookingTemperatureView'", TextView.class);
        target.donessTitleView = butterknife.internal.Utils.findRequiredView(source, R.id.precision_cooking_doness_title, "field 'donessTitleView'");
        target.thicknessTitleView = butterknife.internal.Utils.findRequiredView(source, R.id.precision_cooking_thickness_title, "field 'thicknessTitleView'");
        target.thicknessSlider = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.thickness_slider, "field 'thicknessSlider'", SeekBar.class);
        target.donessSlider = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.doness_slider, "field 'donessSlider'", SeekBar.class);
        view = butterknife.internal.Utils.findRequiredView(source, R.id.favorite, "method 'onFavoriteButtonClicked'");
        // The clicked views are kept so unbind can remove their listeners.
        favoriteClickView = view;
        // The debouncing listener filters rapid repeated taps before calling the fragment method.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.onFavoriteButtonClicked();
            }
        });
        view = butterknife.internal.Utils.findRequiredView(source, R.id.btn_start, "method 'onStartButtonClicked'");
        startClickView = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.onStartButtonClicked();
            }
        });
    }

    @Override
    public void unbind()
    {
        OvenPrecisionCookRecipeSettingFragment
                target = this.target;
        if (null == target)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first makes any later unbind call throw instead of clearing the fields
        // again.
        this.target = null;

        target.currentThicknessView = null;
        target.targetCookingTimeView = null;
        target.currentDonenessView = null;
        target.targetCookingTemperatureView = null;
        target.donessTitleView = null;
        target.thicknessTitleView = null;
        target.thicknessSlider = null;
        target.donessSlider = null;

        // The listeners are removed as well as the fields, so the buttons can no longer call into
        // the fragment.
        favoriteClickView.setOnClickListener(null);
        favoriteClickView = null;
        startClickView.setOnClickListener(null);
        startClickView = null;
    }
}
