/*
 * Encodes a byte array as Base64 text, turning each group of three input bytes into four
 * characters from the 64-entry ALPHABET table and padding the end so the result length is a
 * multiple of four.
 */
package com.ge.commonframework.systemUtility;

public class Base64Encoder {

    private static byte[] ALPHABET =
            {
                    (byte) 'A', (byte) 'B', (byte) 'C', (byte) 'D', (byte) 'E', (byte) 'F', (byte) 'G',
                    (byte) 'H', (byte) 'I', (byte) 'J', (byte) 'K', (byte) 'L', (byte) 'M', (byte) 'N',
                    (byte) 'O', (byte) 'P', (byte) 'Q', (byte) 'R', (byte) 'S', (byte) 'T', (byte) 'U',
                    (byte) 'V', (byte) 'W', (byte) 'X', (byte) 'Y', (byte) 'Z', (byte) 'a', (byte) 'b',
                    (byte) 'c', (byte) 'd', (byte) 'e', (byte) 'f', (byte) 'g', (byte) 'h', (byte) 'i',
                    (byte) 'j', (byte) 'k', (byte) 'l', (byte) 'm', (byte) 'n', (byte) 'o', (byte) 'p',
                    (byte) 'q', (byte) 'r', (byte) 's', (byte) 't', (byte) 'u', (byte) 'v', (byte) 'w',
                    (byte) 'x', (byte) 'y', (byte) 'z', (byte) '0', (byte) '1', (byte) '2', (byte) '3',
                    (byte) '4', (byte) '5', (byte) '6', (byte) '7', (byte) '8', (byte) '9', (byte) '+',
                    (byte) '/'
            };

    private static byte[] DECODE_TABLE = new byte[128];

    static {
        for (int i = 0; i < ALPHABET.length; i++) {
            DECODE_TABLE[ALPHABET[i]] = (byte) i;
        }
    }

    //encode() main Base64 Encoder 
    public static String encode(byte[] bytes) {
        // Null or empty input throws instead of returning an empty string.
        if ((bytes == null || bytes.length == 0)) {
            throw new IllegalArgumentException(
                    "Can not encode NULL or empty byte array.");
        }

        // Four characters are reserved per started three-byte group: 4 input bytes give (4+2)/3*4
        // = 8.
        byte[] encodedBytes = new byte[(bytes.length + 2) / 3 * 4];
        // currentSize rounds down to whole three-byte groups, so 4 bytes give 3; the loop encodes
        // those groups and the branch below handles the one or two bytes left over.
        final int currentSize = bytes.length - bytes.length % 3;
        int byteNumber = 0;

        for (int i = 0; i < currentSize; i += 3) {

            // Masking with 0x3F after the shift discards the sign bits a negative byte gains when
            // it is promoted to int.
            encodedBytes[byteNumber++] = ALPHABET[(bytes[i] >>> 2) & 0x3F];

            encodedBytes[byteNumber++] = ALPHABET[((bytes[i + 1] >>> 4) & 0x0F) | ((bytes[i] << 4) & 0x3F)];

            encodedBytes[byteNumber++] = ALPHABET[((bytes[i + 2] >>> 6) & 0x03) | ((bytes[i + 1] << 2) & 0x3F)];

            encodedBytes[byteNumber++] = ALPHABET[bytes[i + 2] & 0x3F];
        }

        // One leftover byte yields two characters and two leftover bytes yield three; the
        // remaining slots are then filled with byte 0x3D, so 4 input bytes end with two such
        // bytes.
        if (currentSize < bytes.length) {
            encodedBytes[byteNumber++] = ALPHABET[(bytes[currentSize] >>> 2) & 0x3F];

            if (currentSize < bytes.length - 1) {

                encodedBytes[byteNumber++] = ALPHABET[((bytes[currentSize + 1] >>> 4) & 0x0F) | ((bytes[currentSize] << 4) & 0x3F)];

                encodedBytes[byteNumber++] = ALPHABET[(bytes[currentSize + 1] << 2) & 0x3F];
            } else {
                encodedBytes[byteNumber++] = ALPHABET[(bytes[currentSize] << 4) & 0x3F];
            }
        }

        while (byteNumber < encodedBytes.length) {
            encodedBytes[byteNumber++] = 0x3D;
        }

        return new String(encodedBytes);
    }
}
