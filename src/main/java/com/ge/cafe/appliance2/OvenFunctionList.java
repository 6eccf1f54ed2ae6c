/*
 * Builds the list of oven cooking functions an appliance supports from a map of feature bytes
 * keyed by index. Each supported function adds a localized label to labels and its numeric code to
 * codes at the same position. The two lists therefore stay parallel, in the fixed order of the
 * tests below. An empty map yields bake alone.
 */
package com.ge.cafe.appliance2;

import com.ge.cafe.CafeApplication;
import com.ge.cafe.R;
import com.ge.cafe.appliance.StatusDecoder;

import java.util.ArrayList;
import java.util.HashMap;

public class OvenFunctionList extends StatusDecoder {
    public ArrayList<String> labels = new ArrayList<String>();
    public ArrayList<Integer> codes = new ArrayList<Integer>();

    /**
     * A non-empty map must hold keys 9, 7, 6, 5 and 2, because each value is unboxed for its bit
     * test. Example: key 2 mapped to 0x05 adds frozen snacks (56) and frozen pizza (58), but not
     * their multi-rack variants.
     */
    public OvenFunctionList(HashMap<Integer, Integer> featureArray) {
        if (featureArray.size() == 0) {
            // If indexed array of features is empty, just add plain bake.
            labels.add(CafeApplication.getInstance().getString(R.string.oven_bake));
            // Code 1 matches the code added when the bake bit is set, so both paths report bake
            // the same way.
            codes.add(1);
            return;
        }

        // Plain bake
        if ((featureArray.get(9) & 0x02) != 0) {
            labels.add(CafeApplication.getInstance().getString(R.string.oven_bake));
            codes.add(1);
        }

        // Convection bake
        if ((featureArray.get(7) & 0x04) != 0) {
            labels.add(CafeApplication.getInstance().getString(R.string.oven_state_conv_bake));
            codes.add(18);
        }

        // Convection bake on multiple racks
        if ((featureArray.get(6) & 0x08) != 0) {
            labels.add(CafeApplication.getInstance().getString(R.string.oven_state_conv_bake_multi));
            codes.add(27);
        }

        // Convection roast
        if ((featureArray.get(5) & 0x10) != 0) {
            labels.add(CafeApplication.getInstance().getString(R.string.oven_state_conv_roast));
            codes.add(36);
        }

        // Frozen snacks
        if ((featureArray.get(2) & 0x01) != 0) {
            labels.add(CafeApplication.getInstance().getString(R.string.oven_state_frozen_snacks));
            codes.add(56);
        }
        // Frozen snacks, multiple racks
        if ((featureArray.get(2) & 0x02) != 0) {
            labels.add(CafeApplication.getInstance().getString(R.string.oven_state_frozen_snacks_multi));
            codes.add(57);
        }
        // Frozen pizza
        if ((featureArray.get(2) & 0x04) != 0) {
            labels.add(CafeApplication.getInstance().getString(R.string.oven_state_frozen_pizza));
            codes.add(58);
        }
        // Frozen pizza multi-rack
        if ((featureArray.get(2) & 0x08) != 0) {
            labels.add(CafeApplication.getInstance().getString(R.string.oven_state_frozen_pizza_multi));
            codes.add(59);
        }
        // Baked Oven Goods
        if ((featureArray.get(2) & 0x10) != 0) {
            labels.add(CafeApplication.getInstance().getString(R.string.oven_state_baked_goods));
            codes.add(60);
        }
    }
}
