package com.ge.commonframework.systemUtility;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Utility class is used to help developer to easily read the data from local storage through SharedPreference
 * and write data to local storage through SharedPreference
 * <p>
 * The sensitive data will be encrypted with a key built from a random seed kept in SharedPreference
 */

public class DataManager {
    private static String algorithm = "AES";
    private static SecureRandom secureRandom = new SecureRandom();
    private static final String SECURE_KEY_SEED = "SECURE_KEY_SEED";
    private static final String ALPHA_NUMERIC_VALUES = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    /**
     * generate a random string to the be used as the Key from SecureRandom java class.
     * This key seed will be stored through the SharePreference
     */
    private static String generateKeySeed(Context context) {
        // 16 characters, each drawn from 62 ASCII letters and digits, so the seed's getBytes gives
        // 16 bytes, the length an AES-128 key needs.
        int keyLength = 16;
        StringBuilder sb = new StringBuilder(keyLength);
        for (int i = 0; i < keyLength; i++) {
            // generate a random number between 0 and ALPHA_NUMERIC_VALUES.length()
            int ndx = secureRandom.nextInt(ALPHA_NUMERIC_VALUES.length());
            // add character to StringBuilder
            sb.append(ALPHA_NUMERIC_VALUES.charAt(ndx));
        }

        // Committed synchronously so the next getStoredKeySeed sees this seed. Replacing the seed
        // makes every value stored under the old one undecryptable.
        SharedPreferences sharedPreferences = context.getSharedPreferences("save", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(SECURE_KEY_SEED, sb.toString());
            editor.commit();
        }
        return sb.toString();
    }

    /**
     * This key seed is stored in SharePreference
     */
    private static String getStoredKeySeed(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("save", Context.MODE_PRIVATE);
        if (sharedPreferences != null)
            return sharedPreferences.getString(SECURE_KEY_SEED, "");
        else
            return "";
    }

    /**
     * This will return a Key built from the stored seed, generating and storing
     * a new seed first when none is stored yet
     */
    private static Key generateKey(Context context) throws Exception {
        String keyString = getStoredKeySeed(context);
        // An empty seed means none is stored yet. The first call creates and saves one, and later
        // calls reuse it.
        if (keyString.length() == 0) {
            keyString = generateKeySeed(context);
        }
        return new SecretKeySpec(keyString.getBytes(), algorithm);
    }

    /**
     * This will convert a hex string to a binary array
     */
    public static byte[] hexToByteArray(String hexedString) {
        if (hexedString == null || hexedString.length() == 0) {
            return null;
        }
        // Two hex digits per byte, e.g. "0aff" gives {0x0a, 0xff}. A trailing odd digit is
        // dropped, and non-hex characters throw NumberFormatException. Null or empty input returns
        // null.
        byte[] ba = new byte[hexedString.length() / 2];
        for (int i = 0; i < ba.length; i++) {
            ba[i] = (byte) Integer.parseInt(hexedString.substring(2 * i, 2 * i + 2), 16);
        }
        return ba;
    }

    /**
     * This will store the data and will be encrypted to local storage through SharePreference
     */
    public static String StoreDataToLocal(Context context, String prefKey, String value) {
        // Any failure, including a null value, is swallowed here. Nothing is then stored and "" is
        // returned.
        byte[] encryptedString = null;
        String ret = "";
        try {
            Key key = generateKey(context);
            Cipher c = Cipher.getInstance(algorithm);
            c.init(Cipher.ENCRYPT_MODE, key);
            encryptedString = c.doFinal(value.getBytes());
        } catch (Exception ignored) {
        }
        if (encryptedString != null) {
            StringBuffer hexedEncryptedString = new StringBuffer(encryptedString.length * 2);
            String s;
            for (int i = 0; i < encryptedString.length; i++) {
                // Prepend a zero and keep the last two characters so every byte is exactly two
                // digits, e.g. 0x05 gives "05" and 0xab gives "ab".
                s = "0" + Integer.toHexString((0xFF & encryptedString[i]));
                hexedEncryptedString.append(s.substring(s.length() - 2));
            }
            SharedPreferences sharedPreferences = context.getSharedPreferences("save", Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(prefKey, hexedEncryptedString.toString());
                editor.commit();
            }
            ret = hexedEncryptedString.toString();
        }
        return ret;
    }

    /**
     * Returns the decrypted text or a marker string: "null" when preferences are unavailable,
     * "BadPaddingException" when decryption fails on padding (e.g. the seed changed), and "" on
     * any other failure. A missing key also gives "", because hexToByteArray returns null and
     * doFinal rejects it. A stored value equal to a marker cannot be told apart from it.
     */
    public static String LoadDataFromLocal(Context context, String prefKey) {
        // load from SharePreference
        SharedPreferences sharedPreferences = context.getSharedPreferences("save", Context.MODE_PRIVATE);
        String stringToDecrypt;
        if (sharedPreferences != null) {
            stringToDecrypt = sharedPreferences.getString(prefKey, "");
        } else {
            return "null";
        }
        byte[] mUnhexedString = null;
        try {
            // Creates and stores a seed if none exists, even on a read.
            Key key = generateKey(context);
            Cipher c = null;
            c = Cipher.getInstance(algorithm);
            c.init(Cipher.DECRYPT_MODE, key);
            mUnhexedString = c.doFinal(hexToByteArray(stringToDecrypt));
            if (mUnhexedString == null) {
                return "null";
            } else {
                return new String(mUnhexedString);
            }
        } catch (BadPaddingException ignored) {
            return "BadPaddingException";
        } catch (Exception ignored) {
        }
        return "";
    }
}
