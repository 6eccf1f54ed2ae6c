/*
 * Refrigerator model whose rows are "label\nvalue" strings, which the legacy card splits into key
 * and value. It reads four registry attributes plus one pair decoded by appliance id. It then
 * builds an optional first row for the dispenser or ice bucket, followed by water filter and
 * door-space rows.
 */
package com.ge.cafe.applianceUI.dashboard.model;

import com.ge.cafe.CafeApplication;
import com.ge.cafe.R;
import com.ge.cafe.appliance.StatusDecoder;
import com.ge.cafe.appliance.model.FlagInfo;
import com.ge.cafe.appliance.model.KCupStatus;
import com.ge.cafe.appliance.model.ProductInfo;
import com.ge.cafe.appliance.model.StringPair;
import com.ge.cafe.appliance.model.TextValue;
import com.ge.commonframework.appliance.ApplianceRegistry;

import java.util.ArrayList;

public class FridgeModel extends ApplianceModel {
    FridgeModel(String applianceId, String imageUrl, int theme, int flag, int color, String name, String presence,
                Class<?> activityClazz
    ) {
        super(applianceId, imageUrl, theme, flag, color, name, presence, activityClazz);
    }

    @Override
    public boolean update(boolean isNew, String name, String presence) {
        boolean changed = false;
        ArrayList<String> fields = new ArrayList<>();
        // Status is replaced without setting changed; only nickname and row changes are reported.
        status = presence;


        if (status.equals("unavailable")) {
            fields.add(CafeApplication.getInstance().getString(R.string.offline));
        } else if (!isNew) {

            fields.add(CafeApplication.getInstance().getString(R.string.status_dash));
        } else {

            String dispenserStatus = ApplianceRegistry.getInstance().getAttribute(applianceId, "0x1010");
            String waterFilterStatus = ApplianceRegistry.getInstance().getAttribute(applianceId, "0x1009");
            String twoTempDrawerStatus = ApplianceRegistry.getInstance().getAttribute(applianceId, "0x1016");
            String iceMakerMode = ApplianceRegistry.getInstance().getAttribute(applianceId, "0x1007");
            // decodeByType interprets raw values already read from the registry, while the decode
            // call below fetches its attribute by appliance id itself.
            KCupStatus kCup = (KCupStatus) StatusDecoder.decodeByType("0x1010", dispenserStatus);
            TextValue wf = (TextValue) StatusDecoder.decodeByType("0x1009", waterFilterStatus);
            ProductInfo pi = (ProductInfo) StatusDecoder.decodeByType("0x1016", twoTempDrawerStatus);
            FlagInfo iTi = (FlagInfo) StatusDecoder.decodeByType("0x1007", iceMakerMode);
            StringPair tds = (StringPair) StatusDecoder.decode(applianceId, "0x100a");
            // A dash dispenser value gives a row with a dash key and empty value. A not-applicable
            // value gives an ice-bucket row only when either half of the pair applies, and
            // otherwise no first row, which makes the water filter row 0. Any other value gives a
            // hot-water row.
            if (kCup.name.equalsIgnoreCase(StatusDecoder.statusDash)) {
                fields.add(StatusDecoder.statusDash + "\n");
            } else if (kCup.name.equalsIgnoreCase(StatusDecoder.fridgeNotApplicable)) {

                if(!tds.first.equals(StatusDecoder.fridgeNotApplicable) || !tds.second.equals(StatusDecoder.fridgeNotApplicable)) {
                    fields.add(CafeApplication.getInstance().getString(R.string.fridge_ice_bucket) + "\n" + iTi.note);
                }

            } else  {
                fields.add(CafeApplication.getInstance().getString(R.string.fridge_hot_water) + "\n" + kCup.name);
            }

            // The water filter and door-space rows are always present while the fridge is
            // available and new.
            fields.add(CafeApplication.getInstance().getString(R.string.fridge_water_filter) + "\n" + wf.value);

            fields.add(CafeApplication.getInstance().getString(R.string.fridge_door_space) + "\n" + pi.firmware);
        }

        if (!nickName.equals(name)) {
            changed = true;
            nickName = name;
        }

        if (!fieldTexts.equals(fields)) {
            changed = true;
            fieldTexts = fields;
        }

        return changed;
    }
}
