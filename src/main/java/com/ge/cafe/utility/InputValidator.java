/*
 * Returns true only for non-empty text that contains a character other than '0': "007" passes,
 * while "000" and "" fail.
 */
package com.ge.cafe.utility;

import java.util.regex.Pattern;

public class InputValidator {

    public static boolean isNonZeroValue(String number) {
        boolean invalidNumberFound = Pattern.compile("^[0-0]*$").matcher(number).find();
        return (!invalidNumberFound && !number.isEmpty());
    }
}
