/*
 * Cooktop model whose single status row is either the offline text, a dash placeholder, or on/off
 * taken from the zone mask decoded for attribute 0x5520.
 */
package com.ge.cafe.applianceUI.dashboard.model;

import com.ge.cafe.CafeApplication;
import com.ge.cafe.R;
import com.ge.cafe.appliance.StatusDecoder;
import com.ge.cafe.appliance2.ZoneMap;

import java.util.ArrayList;

public class CooktopModel extends ApplianceModel {
    CooktopModel(String applianceId, String imageUrl, int theme, int flag, int color, String name, String presence,
                 Class<?> activityClazz
    ) {
        super(applianceId, imageUrl, theme, flag, color, name, presence, activityClazz);
    }

    @Override
    public boolean update(boolean isNew, String name, String presence) {
        boolean changed = false;
        ArrayList<String> fields = new ArrayList<>();
        // A change in presence alone marks the model changed, even when the rows come out the
        // same.
        if (!status.equals(presence)) {
            changed = true;
            status = presence;
        }
        if (status.equals("unavailable")) {
            fields.add(CafeApplication.getInstance().getString(R.string.offline));
        } else if (!isNew) {

            fields.add(CafeApplication.getInstance().getString(R.string.status_dash));
        } else {
            ZoneMap zoneMap = (ZoneMap) StatusDecoder.decode(applianceId, "0x5520");
            // A mask of 1 shows on and 0 shows off; any other value, such as 3, shows the dash.
            if(zoneMap.zoneMask == 1)
            {
                fields.add(CafeApplication.getInstance().getString(R.string.on));
            }else
            if(zoneMap.zoneMask == 0)
            {
                fields.add(CafeApplication.getInstance().getString(R.string.off));
            }else {
                fields.add(CafeApplication.getInstance().getString(R.string.status_dash));
            }
        }

        if (!nickName.equals(name)) {
            changed = true;
            nickName = name;
        }

        // ArrayList.equals compares the lists element by element, so a rebuilt list with the same
        // strings is not counted as a change.
        if (!fieldTexts.equals(fields)) {
            changed = true;
            fieldTexts = fields;
        }

        return changed;
    }
}
