package com.ts.common.internal.core.encryption.pre18;

/**
 * Base64 taking android.util.Base64's flags. Decoding skips white space only and refuses any other
 * character outside the alphabet, so text that is not Base64 is told apart from text that is.
 */
public final class Base64 {

    public static final int DEFAULT = 0;
    public static final int NO_PADDING = 1;
    public static final int NO_WRAP = 2;
    public static final int CRLF = 4;
    public static final int URL_SAFE = 8;

    private static final int LINE_LENGTH = 76;

    private Base64() {
    }

    /**
     * @throws IllegalArgumentException when str is not Base64
     */
    public static byte[] decode(String str, int flags) {
        String compact = str.replaceAll("\\s", "");
        return ((flags & URL_SAFE) != 0 ? java.util.Base64.getUrlDecoder() : java.util.Base64.getDecoder()).decode(compact);
    }

    /**
     * Without NO_WRAP, lines of 76 characters, each ending with a line break (CRLF with that flag).
     */
    public static String encodeToString(byte[] input, int flags) {
        java.util.Base64.Encoder encoder = (flags & URL_SAFE) != 0 ? java.util.Base64.getUrlEncoder() : java.util.Base64.getEncoder();
        if ((flags & NO_PADDING) != 0) {
            encoder = encoder.withoutPadding();
        }
        String encoded = encoder.encodeToString(input);
        if ((flags & NO_WRAP) != 0 || encoded.isEmpty()) {
            return encoded;
        }
        String lineEnd = (flags & CRLF) != 0 ? "\r\n" : "\n";
        StringBuilder wrapped = new StringBuilder();
        for (int i = 0; i < encoded.length(); i += LINE_LENGTH) {
            wrapped.append(encoded, i, Math.min(encoded.length(), i + LINE_LENGTH)).append(lineEnd);
        }
        return wrapped.toString();
    }
}
