/*
 * Maps an appliance category code to its theme style and primary color resources; codes 03, 07 and
 * 06 each have their own entry, and any other code gets the default.
 */
package com.ge.cafe.applianceUI;

import android.content.Context;
import android.content.res.Resources;

import com.ge.cafe.R;

public class ApplianceThemeHelper {

    /**
     * Looks the style up by name at runtime; an unmatched code skips every case, and getIdentifier
     * returns 0 whenever no style of the looked-up name exists, so callers get 0 rather than an
     * exception. A null code throws NullPointerException at the switch.
     */
    public static int getThemeStyle(Context context, String categoryId) {
        String styleName = "";
        switch (categoryId){
            case "03": {
                styleName = "fridgeTheme";
                break;
            }
            case "07": {
                styleName = "ovenTheme";
                break;
            }
            case "06": {
                styleName = "dwTheme";
                break;
            }
        }
        Resources resources= context.getResources();
        int id = resources.getIdentifier(styleName,
                "style", context.getPackageName());
        return id;
    }

    /**
     * Unlike getThemeStyle, returns compile-time R color IDs, starting from colorPrimary so that
     * unmatched codes keep that default.
     */
    public static int getPrimaryColor(String categoryId){
        int colorId = R.color.colorPrimary;
        switch (categoryId){
            case "03": {
                colorId = R.color.colorFridgePrimary;
                break;
            }
            case "07": {
                colorId = R.color.colorOvensPrimary;
                break;
            }
            case "06": {
                colorId = R.color.colorDWPrimary;
                break;
            }
        }
        return colorId;
    }


}
