/*
 * Binds OvenMainFragment's views to its fields by resource id and wires the precision cooking
 * header to onPrecisionCookingClicked. The constructor must run after the fragment's layout
 * exists, since each lookup needs its view in source; unbind then clears every field it set and
 * the click listener. A binding can be unbound only once: the first unbind clears target and a
 * second call throws.
 */
package com.ge.cafe.applianceUI.Oven;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.ge.cafe.R;

// Butterknife view binding for OvenMainFragment
public class OvenMainFragment_ViewBinding implements Unbinder {

    /**
     * Non-null from construction until unbind; unbind uses the null to detect a second call.
     */
    private OvenMainFragment target;

    // region PRIVATE
    private View precisionHeaderView;


    // endregion

    public OvenMainFragment_ViewBinding(final OvenMainFragment target, View source)
    {
        this.target = target;

        // Use utility class to assign

        target.progressBar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
        // findRequiredViewAsType throws if the id is not found in source or the view is not of the
        // given class; the quoted field name goes into that error message.
        target.progressArea = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.progressArea, "field 'progressArea'", RelativeLayout.class);

        target.labelCooktopStauts = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.label_cooktop_status, "field 'labelCooktopStauts'", TextView.class);
        target.layoutCooktopTitleBar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.layoutCooktopTitlebar, "field 'layoutCooktopTitleBar'", RelativeLayout.class);
        target.layoutCooktopPanel = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.layoutCooktopPanel, "field 'layoutCooktopPanel'", RelativeLayout.class);

        target.layoutUpperRoot = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.layoutUpper, "field 'layoutUpperRoot'", RelativeLayout.class);
        target.layoutLowerRoot = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.layoutLower, "field 'layoutLowerRoot'", RelativeLayout.class);

        target.lowerCircleContainerArea = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.lower_circle_container, "field 'lowerCircleContainerArea'", LinearLayout.class);
        target.upperCircleContainerArea = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.upper_circle_container, "field 'upperCircleContainerArea'", LinearLayout.class);
        target.cooktopPanelContainerArea = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.cooktopPanel_container, "field 'cooktopPanelContainerArea'", LinearLayout.class);

        target.precisionCookingCircleStatusContainerArea = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.precision_cooking_circle_status_container, "field 'precisionCookingCircleStatusContainerArea'", LinearLayout.class);

        target.buttonTurnOffUpper = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.btn_turn_off_upper, "field 'buttonTurnOffUpper'", Button.class);
        target.buttonTurnOffLower = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.btn_turn_off_lower, "field 'buttonTurnOffLower'", Button.class);

        target.labelLowerStatus = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.label_lower_status, "field 'labelLowerStatus'", TextView.class);
        target.labelUpperStatus = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.label_upper_status, "field 'labelUpperStatus'", TextView.class);

        target.cookTopDivider = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.cook_top_divider, "field 'cookTopDivider'", ImageView.class);

        target.precisionCookingContainer = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.precision_cooking_container, "field 'precisionCookingContainer'", RelativeLayout.class);
        target.precisionCookingStatus = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.label_precision_cooking_status, "field 'precisionCookingStatus'", TextView.class);
        target.precisionCookingBatteryStatus = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.precision_cooking_battery_status, "field 'precisionCookingBatteryStatus'", ImageView.class);
        target.precisionCookingDivider = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.precision_cooking_divider, "field 'precisionCookingDivider'", ImageView.class);

        // findRequiredView without a class is used where the field is a plain View.
        target.dividerView = butterknife.internal.Utils.findRequiredView(source, R.id.divider, "field 'dividerView'");
        target.spacerView = butterknife.internal.Utils.findRequiredView(source, R.id.layout_spacer, "field 'spacerView'");

        // Kept in a field only so unbind can remove its click listener; the description names the
        // method the click calls.
        precisionHeaderView = butterknife.internal.Utils.findRequiredView(source, R.id.precision_cooking_header, "method 'onPrecisionCookingClicked'");
        // DebouncingOnClickListener ignores repeated clicks that arrive together, so one quick
        // double tap calls onPrecisionCookingClicked once.
        precisionHeaderView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener()
        {
            @Override
            public void doClick(View view)
            {
                // Calls the fragment passed to the constructor, not the field, which unbind sets
                // to null.
                target.onPrecisionCookingClicked();
            }
        });
    }

    @Override
    public void unbind() {
        OvenMainFragment target = this.target;
        // The first unbind nulled target, so a second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling each field lets the fragment drop its references to views of a layout that is
        // going away.
        target.progressBar = null;
        target.progressArea = null;
        target.labelCooktopStauts = null;
        target.layoutCooktopTitleBar = null;
        target.layoutCooktopPanel = null;
        target.layoutUpperRoot = null;
        target.layoutLowerRoot = null;

        target.lowerCircleContainerArea = null;
        target.upperCircleContainerArea = null;
        target.cooktopPanelContainerArea = null;
        target.precisionCookingCircleStatusContainerArea = null;

        target.buttonTurnOffUpper = null;
        target.buttonTurnOffLower = null;

        target.labelLowerStatus = null;
        target.labelUpperStatus = null;

        target.cookTopDivider = null;

        target.precisionCookingContainer = null;
        target.precisionCookingStatus = null;
        target.precisionCookingBatteryStatus = null;
        target.precisionCookingDivider = null;

        target.dividerView = null;
        target.spacerView = null;

        // The listener is removed before the field is cleared, since it holds the fragment through
        // the captured target.
        precisionHeaderView.setOnClickListener(null);
        precisionHeaderView = null;
    }
}
