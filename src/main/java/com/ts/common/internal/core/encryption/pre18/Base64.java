package com.ts.common.internal.core.encryption.pre18;

/**
 * Base64 codec of the SDK's common code; the flags are those of {@link android.util.Base64}
 * (0 = DEFAULT, 2 = NO_WRAP, ...).
 */
public final class Base64 {

    private Base64() {
    }

    public static byte[] decode(String str, int flags) {
        return android.util.Base64.decode(str, flags);
    }

    public static String encodeToString(byte[] input, int flags) {
        return android.util.Base64.encodeToString(input, flags);
    }
}
