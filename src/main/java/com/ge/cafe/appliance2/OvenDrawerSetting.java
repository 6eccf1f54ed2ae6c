/*
 * Maps an integer drawer setting from 0 to 3 to a localized label. The four label strings are
 * resolved once from the application's resources when the class loads.
 */
package com.ge.cafe.appliance2;

import com.ge.cafe.CafeApplication;
import com.ge.cafe.R;
import com.ge.cafe.appliance.IntValue;

public class OvenDrawerSetting extends IntValue {

    /**
     * Resolved at class load through the application singleton, so that instance must exist before
     * this class is first used.
     */
    public static final String offLabel = CafeApplication.getInstance().getString(R.string.off);
    public static final String lowLabel = CafeApplication.getInstance().getString(R.string.oven_drawer_low);
    public static final String mediumLabel = CafeApplication.getInstance().getString(R.string.oven_drawer_medium);
    public static final String highLabel = CafeApplication.getInstance().getString(R.string.oven_drawer_high);

    public String label = offLabel;

    public OvenDrawerSetting(int value) {
        super(value);

        switch (value) {
            case 0:
                label = offLabel;
                break;
            case 1:
                label = lowLabel;
                break;
            case 2:
                label = mediumLabel;
                break;
            case 3:
                label = highLabel;
                break;
            // Negative values and anything above 3 show the off label, the same as 0.
            default:
                label = offLabel;
                break;
        }
    }
}
