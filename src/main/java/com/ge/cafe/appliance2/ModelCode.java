package com.ge.cafe.appliance2;

import com.ge.cafe.appliance.StatusDecoder;

/**
 *  A model code of the first 4 characters of the value.
 *
 *  Format: XXXX
 */
public class ModelCode extends StatusDecoder {

    public String code;

    public ModelCode(String hex) {
        // A null string or one under four characters lands in the catch and leaves an empty code.
        try {
            code = hex.substring(0, 4);
        } catch (Exception e) {
            code = "";
        }
    }

}
