package com.ge.commonframework.systemUtility;

/**
 * convert the temperature between Fahrenheit and Celsius
 * throw NumberFormatException when the temperature is "out of range"
 * <p>
 * Temperature units:
 * 00 - Fahrenheit
 * 01 - Celsius
 */

public class UnitConverter {

    /**
     * Method for temperature value conversion from Fahrenheit to Celsius.
     *
     * @param temp Temperature value in Fahrenheit
     * @return Temperature value in Celsius
     */
    public static int fahrenheitToCelsius(int temp) {
        // Input is limited to ±10000, and anything outside throws NumberFormatException. For
        // example, 212 gives 100, and 0 gives -17.78, which rounds to -18.
        if (temp <= 10000 && temp >= -10000) {
            int retTemp;
            retTemp = (int) Math.round(((temp - 32) / 1.8));
            return retTemp;
        } else {
            throw new NumberFormatException("Integer Out of range - Max value: "
                    + 10000 + ", actual value: " + temp);
        }
    }

    /**
     * Method for temperature value conversion from Celsius to Fahrenheit.
     *
     * @param temp Temperature value in Celsius
     * @return Temperature value in Fahrenheit
     */
    public static int celsiusToFahrenheit(int temp) {
        // These bounds keep the result inside ±10000: 5538 gives 10000.4, which rounds to 10000,
        // and -5573 gives -9999.4, which rounds to -9999. Example: 100 gives 212.
        if (temp > 5538 || temp < -5573) {
            throw new NumberFormatException("Integer Out of range - Max value: "
                    + 5538 + ", actual value: " + temp);
        } else {
            return (int) Math.round(1.8 * temp + 32);
        }
    }

    public static int toCelsiusIfUnit(String unit, int temperature) {
        if (unit == null) {
            throw new NullPointerException("tempWithCurrentUnit - Unit is null");
        }

        // Unit "01" runs fahrenheitToCelsius; any other unit returns the value unchanged. A null
        // unit throws.
        return unit.equals("01") ? fahrenheitToCelsius(temperature) : temperature;
    }

    public static int toFahrenheitIfNeeded(boolean isFahrenheitUnit, int temperature) {
        // Any non-Fahrenheit value is taken as Celsius and converted.
        return !isFahrenheitUnit ? celsiusToFahrenheit(temperature) : temperature;
    }

    /**
     * For unit "01" the value is converted from Fahrenheit, e.g. 212 gives "100 °C". For "00" it
     * is shown as is with " °F", and any other unit gives "-". A null unit throws
     * NullPointerException.
     */
    public static String formatTemperature(String unit, int temperature) {
        String temp = "-";
        String tempInt = String.valueOf(temperature);

        //01 for Celsius and 00 for Fahrenheit
        if (unit.equals("01") || unit.equals("00")) {
            //return either the fahrenheit or celsius
            temp = unit.equals("01") ? fahrenheitToCelsius(temperature) + " \u00B0C" : tempInt + " \u00B0F";

        } else if (!(unit.equals("01") || unit.equals("00"))) {
            //Suggesting that this is an unacceptable state and should force ui to send request.
            //return the app managed "unknown" state to show on ui as "-".
            temp = "-";
        }

        return temp;
    }

    /**
     * Returns the temperature in fahrenheit: converted when unit is 01 (celsius),
     * unchanged when unit is 00, and 0 for any other unit.
     *
     * @param unit        temperature unit from appliance
     * @param temperature temperature from appliance
     * @return temperature in fahrenheit
     */
    public static int normalizeTemperature(String unit, int temperature) {
        // Here "01" is taken as Celsius and converted, e.g. 100 gives 212. "00" passes through
        // unchanged, and any other unit gives 0. A null unit throws.
        int condition = 0;

        //determine if we have what we need
        if (unit.equals("01") || unit.equals("00")) {
            //condition managed
            condition = 1;
        }

        int newTemperature = condition == 1 ? temperature : 0;

		/* represents a paranoid check for whether or not we have a good requirements to determine
        * a good celsius temperature or fahrenheit temperature
		 */
        if (condition == 1) {
            //if unit is celsius convert temperature.
            if (unit.equals("01")) {
                newTemperature = celsiusToFahrenheit(temperature);
            }
        }

        return newTemperature;
    }

    /**
     * The first two hex digits are a byte count, followed by that many bytes. Output stops at the
     * first 00 byte, e.g. "03414200" gives "AB". A string that is too short or not hex returns ""
     * and drops any partial text.
     */
    public static String hexToAsciiNullTerminated(String hexString) {
        StringBuilder sb = new StringBuilder();
        try {
            String lengthByteStr = hexString.substring(0, 2);
            int d = Integer.parseInt(lengthByteStr, 16);
            for (int i = 2; i < (d * 2 + 2); i += 2) {
                String str = hexString.substring(i, i + 2);
                int output = Integer.parseInt(str, 16);
                if (output == 0) break;
                sb.append((char) output);
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String hexToAsciiRaw(String hexString) {
        StringBuilder sb = new StringBuilder();

        try {
            String lengthByteStr = hexString.substring(0, 2);
            int d = Integer.parseInt(lengthByteStr, 16);
            for (int i = 2; i < (d * 2 + 2); i += 2) {
                String str = hexString.substring(i, i + 2);
                int output = Integer.parseInt(str, 16);
                sb.append((char) output);
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Two lowercase hex digits per byte in the default charset, e.g. "A" gives "41". Masking first
     * keeps negative bytes from sign-extending.
     */
    public static String toHexString(String input) {
        String hexString = "";
        for (byte b : input.getBytes()) {
            int msn = (b & 0xF0) >> 4;
            int lsn = b & 0x0F;
            hexString += Integer.toString(msn, 16);
            hexString += Integer.toString(lsn, 16);
        }
        return hexString;
    }

    /**
     * A null ch pads with "0", e.g. ("5", 2, null) gives "05". A multi-character ch can overshoot
     * n.
     */
    public static String padLeft(String s, int n, String ch) {
        if (ch == null) {
            while (s.length() < n) s = "0" + s;
        } else {
            while (s.length() < n) s = ch + s;
        }
        return s;
    }

    public static String toLengthPrefixedHex(String hexString) {
        // A two-digit byte-count prefix, then zeros on the right up to 64 characters, e.g. "4142"
        // gives "024142" followed by 58 zeros. Output already 64 or longer is not padded.
        String output = padLeft(Integer.toHexString(hexString.length() / 2), 2, null) + hexString;

        int currentLen = output.length();

        for (int i = 0; i < (64 - currentLen); i++) {
            output += "0";
        }
        return output;
    }

    public static String toDecimalList(String hexString, String delim) {
        String output = "";
        if (hexString.length() > 0) {
            // Expects an even length; an odd length throws StringIndexOutOfBoundsException. Every
            // value is followed by delim, e.g. ("0a10", ",") gives "10,16,".
            for (int i = 0; i < hexString.length(); i += 2) {
                String str = hexString.substring(i, i + 2);
                int d = Integer.parseInt(str, 16);
                output += Integer.toString(d) + delim;
            }
        }
        return output;
    }

    public static String hexToSignedByteString(String value) {
        int decValue = Integer.parseInt(value.trim(), 16);
        // Reads the value as a signed byte, e.g. "ff" gives -1 and "7f" gives 127.
        if (decValue >= 0x80) {
            decValue = decValue - 0x100;
        }
        return decValue + "";
    }

    public static String hexToIntString(String value) {
        String ret = "";
        try {
            // Null or non-hex input gives "" rather than throwing.
            ret = String.valueOf(Integer.parseInt(value.trim(), 16));
        } catch (Exception e) {
            // Do nothing, return "".
        }
        return ret;
    }
}
