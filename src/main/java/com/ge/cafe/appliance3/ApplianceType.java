/*
 * Lists the appliance kinds a user can pick. Each constant carries a display label read from the
 * app's string resources, and toString returns that label, so anything that prints a constant
 * shows the localized text rather than the constant name.
 */
package com.ge.cafe.appliance3;

import com.ge.cafe.CafeApplication;
import com.ge.cafe.R;

public enum ApplianceType {
    /**
     * Labels are read once, when the enum class is first loaded, so the application instance must
     * already exist by then, and a later locale change does not refresh them.
     */
    FridgeLCD(CafeApplication.getInstance().getString(R.string.select_appliance_fridge_lcd)),
    FridgeCapTouch(CafeApplication.getInstance().getString(R.string.select_appliance_fridge_cap_touch)),
    FridgeConnectPlus(CafeApplication.getInstance().getString(R.string.select_appliance_fridge_connect_plus)),
    Dishwasher(CafeApplication.getInstance().getString(R.string.select_appliance_dishwasher)),
    OvenLCD(CafeApplication.getInstance().getString(R.string.select_appliance_wall_oven_lcd)),
    Knob(CafeApplication.getInstance().getString(R.string.select_appliance_wall_oven_knob)),
    Touch(CafeApplication.getInstance().getString(R.string.select_appliance_wall_oven_touch_pad)),
    Range(CafeApplication.getInstance().getString(R.string.select_appliance_range)),
    Hood(CafeApplication.getInstance().getString(R.string.select_appliance_hood)),
    Microwave(CafeApplication.getInstance().getString(R.string.select_appliance_microwave)),
    CookTop(CafeApplication.getInstance().getString(R.string.select_appliance_induction_cooktop)),
    ;

    private final String label;

    ApplianceType(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
