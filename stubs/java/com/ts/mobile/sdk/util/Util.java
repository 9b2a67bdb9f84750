// Stands in for the closed SDK's Util: hex encoding of byte arrays.
package com.ts.mobile.sdk.util;

public final class Util {
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private Util() {
    }

    /**
     * Lower-case hex, two digits a byte.
     */
    public static String hexStringFromByteArray(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0xf];
            chars[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0xf];
        }
        return new String(chars);
    }

    /**
     * Reads hex digits of either case; an odd length or another character throws
     * IllegalArgumentException.
     */
    public static byte[] byteArrayFromHexString(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Odd length of hex string: " + hex.length());
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) ((digit(hex.charAt(i * 2)) << 4) | digit(hex.charAt(i * 2 + 1)));
        }
        return bytes;
    }

    private static int digit(char c) {
        int value = Character.digit(c, 16);
        if (value < 0) {
            throw new IllegalArgumentException("Not a hex digit: " + c);
        }
        return value;
    }
}
