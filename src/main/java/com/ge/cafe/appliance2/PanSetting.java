/*
 * Parses a hex string into a pan type name, a size and an id. Characters 0–2 choose the type,
 * characters 2–4 give the size and characters 4–8 give the id.
 */
package com.ge.cafe.appliance2;

import com.ge.cafe.appliance.StatusDecoder;

public class PanSetting extends StatusDecoder {

    public String id;
    public String typeName;
    public int size;

    public PanSetting(String hex) {
        // Empty input sets the NoData defaults but still runs the parse. That parse then fails,
        // and the catch resets typeName and size, leaving id as NoData.
        if (hex.isEmpty()) {
            id = "NoData";
            typeName = "NoData";
            size = -1;
        }
        try {
            String type = hex.substring(0, 2);

            switch (type.toUpperCase()) {
                case "00":
                    typeName = "BuiltIn";
                    break;
                case "01":
                    typeName = "Paragon";
                    break;
                case "02":
                    typeName = "HestanCuePan";
                    break;
                case "03":
                    typeName = "HestanCuePot";
                    break;
                default:
                    typeName = "NoData";
                    break;
            }

            size = parseHex(hex, 2, 4);
            id = hex.substring(4, 8).toUpperCase();
        } catch (Exception e) {
            typeName = "NoData";
            size = -1;
        }
    }

    /**
     * Casts the generic decode result, so decode must return a PanSetting for the given id.
     */
    public static PanSetting parse(String hex, String id) {
        return (PanSetting) StatusDecoder.decode(hex, id);
    }

}
