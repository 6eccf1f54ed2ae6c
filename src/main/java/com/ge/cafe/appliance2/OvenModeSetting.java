/*
 * Turns an integer oven mode reported by the appliance into a display label and a flag saying
 * whether that mode needs two temperature selectors. Every label string is resolved once, at class
 * load, from the application's resources through its singleton. The application must therefore be
 * running before this class is touched. The constructor groups related mode codes onto one shared
 * label, then sets hasTwoTemps from a separate list of codes.
 */
package com.ge.cafe.appliance2;

import com.ge.cafe.CafeApplication;
import com.ge.cafe.R;
import com.ge.cafe.appliance.IntValue;

public class OvenModeSetting extends IntValue {
    /**
     * Indexed by mode number 0 to 27, as the trailing comments mark, giving 28 names. The two
     * clean stage entries append a digit to one shared string, and indexes 13–14 and 15–17 repeat
     * the same broil strings. An index outside 0..27 throws ArrayIndexOutOfBoundsException.
     */
    public static final String[] modeNames = {
            CafeApplication.getInstance().getString(R.string.oven_no_mode),          // 0: No mode
            CafeApplication.getInstance().getString(R.string.oven_preheat),          // 1: Preheat
            CafeApplication.getInstance().getString(R.string.oven_state_conv_bake),  // 2: Conv Bake
            CafeApplication.getInstance().getString(R.string.oven_state_conv_bake_multi),          // 3: Conv Bake Multi
            CafeApplication.getInstance().getString(R.string.oven_state_conv_roast_bake),          // 4: Conv Roast Bake
            CafeApplication.getInstance().getString(R.string.oven_bake),             // 5: Bake
            CafeApplication.getInstance().getString(R.string.oven_bake_two_temp),    // 6: Bake two temps
            CafeApplication.getInstance().getString(R.string.oven_convection_Bake),          // 7: Convection Bake
            CafeApplication.getInstance().getString(R.string.oven_conv_bake_two_temp),   // 8: Conv Bake Two Temps
            CafeApplication.getInstance().getString(R.string.oven_state_conv_multi_bake),           // 9: Conv Multi Bake
            CafeApplication.getInstance().getString(R.string.oven_state_conv_multi_two_bake),         // 10: Conv Multi Two Bake
            CafeApplication.getInstance().getString(R.string.oven_state_conv_roast),          // 11: Conv Roast
            CafeApplication.getInstance().getString(R.string.oven_state_conv_roast2),          // 12: Conv Roast 2
            CafeApplication.getInstance().getString(R.string.oven_state_broil),          // 13: Broil
            CafeApplication.getInstance().getString(R.string.oven_state_broil),          // 14: Broil 2
            CafeApplication.getInstance().getString(R.string.oven_state_conv_broil),          // 15: Conv Broil
            CafeApplication.getInstance().getString(R.string.oven_state_conv_broil),                    // 16: Conv Broil2
            CafeApplication.getInstance().getString(R.string.oven_state_conv_broil),                    // 17: Conv Broil3
            CafeApplication.getInstance().getString(R.string.oven_state_warm),                    // 18: Warm
            CafeApplication.getInstance().getString(R.string.oven_state_proof),                   // 19: Proof
            CafeApplication.getInstance().getString(R.string.oven_state_sabbath),                // 20: Sabbath
            CafeApplication.getInstance().getString(R.string.oven_clean_stage) + "1",       // 21: Clean Stage 1
            CafeApplication.getInstance().getString(R.string.oven_clean_stage) + "2",       // 22: Clean Stage 2
            CafeApplication.getInstance().getString(R.string.oven_clean_cool_down),         // 23: Clean Cool Down
            CafeApplication.getInstance().getString(R.string.oven_custom_clean_stage),     // 24: Custom Clean Stage
            CafeApplication.getInstance().getString(R.string.oven_steam_clean_stage),               // 25: Steam Clean Stage
            CafeApplication.getInstance().getString(R.string.oven_steam_cool_down),                    // 26: Steam Cool Down
            CafeApplication.getInstance().getString(R.string.cycle_delay)};   // 27: Delay

    /**
     * Shared labels that the constructor assigns. Several mode codes map to most of them, so
     * changing one string changes the label of every code in its group.
     */
    public static final String dashLabel = CafeApplication.getInstance().getString(R.string.status_dash);
    public static final String offLabel = CafeApplication.getInstance().getString(R.string.off);
    public static final String bakeLabel = CafeApplication.getInstance().getString(R.string.oven_bake);
    public static final String convBakeLabel = CafeApplication.getInstance().getString(R.string.oven_state_conv_bake);
    public static final String convBakeMultiLabel = CafeApplication.getInstance().getString(R.string.oven_state_conv_bake_multi);
    public static final String convRoastLabel = CafeApplication.getInstance().getString(R.string.oven_state_conv_roast);
    public static final String broilLabel = CafeApplication.getInstance().getString(R.string.oven_state_broil);
    public static final String convBroilLabel = CafeApplication.getInstance().getString(R.string.oven_state_conv_broil);
    public static final String proofLabel = CafeApplication.getInstance().getString(R.string.oven_state_proof);
    public static final String warmLabel = CafeApplication.getInstance().getString(R.string.oven_state_warm);
    public static final String selfCleanLabel = CafeApplication.getInstance().getString(R.string.oven_state_self_clean);
    public static final String steamStartLabel = CafeApplication.getInstance().getString(R.string.oven_state_steam_start);
    public static final String delayStartLabel = CafeApplication.getInstance().getString(R.string.oven_state_delay_start);
    public static final String frozenPizzaLabel = CafeApplication.getInstance().getString(R.string.oven_state_frozen_pizza);
    public static final String frozenPizzaMultiLabel = CafeApplication.getInstance().getString(R.string.oven_state_frozen_pizza_multi);
    public static final String frozenSnacksLabel = CafeApplication.getInstance().getString(R.string.oven_state_frozen_snacks);
    public static final String frozenSnacksMultiLabel = CafeApplication.getInstance().getString(R.string.oven_state_frozen_snacks_multi);
    public static final String bakedGoodsLabel = CafeApplication.getInstance().getString(R.string.oven_state_baked_goods);
    public static final String specialLabel = CafeApplication.getInstance().getString(R.string.oven_state_speical_x);

    /**
     * Always assigned by the constructor's switch, since the default branch covers every value not
     * listed.
     */
    public String label; // Rendered label based on int value
    /**
     * Derived from the value alone, independently of which label the switch picked.
     */
    public boolean hasTwoTemps; // Flag if mode requires two temp selectors

    public OvenModeSetting(int value) {
        super(value);

        // Codes fall into groups: 1, 5, 6 show bake; 2, 7, 8 convection bake; 3, 9, 10 multi-rack;
        // 4, 11, 12 roast. Each of the first four codes thus joins the group of its two higher
        // siblings. Example: value 8 gives the convection bake label.
        switch (value) {
            // -1 is the only value that shows the dash label instead of off.
            case -1:
                label = dashLabel;
                break;
            case 1:
            case 5:
            case 6:
                label = bakeLabel;
                break;
            case 2:
            case 7:
            case 8:
                label = convBakeLabel;
                break;
            case 3:
            case 9:
            case 10:
                label = convBakeMultiLabel;
                break;
            case 4:
            case 11:
            case 12:
                label = convRoastLabel;
                break;
            case 13:
            case 14:
                label = broilLabel;
                break;
            case 15:
            case 16:
            case 17:
                label = convBroilLabel;
                break;
            case 18:
                label = warmLabel;
                break;
            case 19:
                label = proofLabel;
                break;
            // All four codes from 21 to 24 share the self-clean label, even though modeNames lists
            // them as separate stages.
            case 21:
            case 22:
            case 23:
            case 24:
                label = selfCleanLabel;
                break;
            case 25:
            case 26:
                label = steamStartLabel;
                break;
            case 27:
                label = delayStartLabel;
                break;
            // From 34 to 43, codes come in even/odd pairs that share a label. The odd member of
            // each pair is the one listed as two-temp below.
            case 34:
            case 35:
                label = frozenSnacksLabel;
                break;
            case 36:
            case 37:
                label = frozenPizzaLabel;
                break;
            case 38:
            case 39:
                label = frozenSnacksMultiLabel;
                break;
            case 40:
            case 41:
                label = frozenPizzaMultiLabel;
                break;
            case 42:
            case 43:
                label = bakedGoodsLabel;
                break;
            // Every code from 44 to 59 shows the special label, and the odd ones among them also
            // set hasTwoTemps.
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
                label = specialLabel;
                break;
            // 0, 20, 28–33, anything from 60 up and any negative other than -1 show off. Example:
            // 20 and 30 both render as off.
            default:
                label = offLabel;
        }

        // True for codes 1–4 and every odd code from 35 to 59. Every other value leaves it false,
        // including 5–12 and the even codes in 34–58. Example: 35 gives the frozen snacks label
        // with hasTwoTemps true, while 34 gives the same label with false.
        if (value == 1 ||   // Bake (2 Temp)
            value == 2 ||   // Conv Bake (2 Temp)
            value == 3 ||   // Conv Multi (2 Temp)
            value == 4 ||   // Conv Roast (2 Temp)
            value == 37 ||  // Frozen Pizza (2 Temp)
            value == 41 ||  // Frozen Pizza Multi (2 Temp)
            value == 35 ||  // Frozen Snacks (2 Temp)
            value == 39 ||  // Frozen Snacks Multi (2 Temp)
            value == 43 ||  // Baked Goods (2 Temp)
            value == 45 ||  // Special
            value == 47 ||  // Special
            value == 49 ||  // Special
            value == 51 ||  // Special
            value == 53 ||  // Special
            value == 55 ||  // Special
            value == 57 ||  // Special
            value == 59) {  // Special
            hasTwoTemps = true;
        } else {
            hasTwoTemps = false;
        }
    }
}
