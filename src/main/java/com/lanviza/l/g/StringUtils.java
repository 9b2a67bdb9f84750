/*
 * Turns strings and bytes into text: joins collections or arrays with a delimiter, comma by
 * default, decodes and encodes URL text as UTF-8, renders bytes as lowercase zero-padded hex with
 * or without colons, and checks e-mail syntax. Every method is static and no state is kept.
 */
package com.lanviza.l.g;

import android.text.TextUtils;
import android.util.Patterns;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class StringUtils {

    public static String join(Collection<String> array) {
        return join(array, ',');
    }

    public static String join(Collection<String> array, Character delim) {
        StringBuilder out = new StringBuilder();
        boolean isFirst = true;
        for (String i : array) {
            // A null delim means no separator, so [a, b] gives "ab".
            if (!isFirst && delim != null) {
                out.append(delim);
            }
            out.append(i);
            isFirst = false;
        }
        return out.toString();
    }

    public static String join(String[] array) {
        return join((Collection<String>) Arrays.asList(array));
    }

    public static String join(String[] array, Character delim) {
        return join(Arrays.asList(array), delim);
    }

    public static String urlDecode(String data) {
        try {
            // Each \xHH escape becomes %HH so URLDecoder decodes it as well; if this throws, data
            // keeps its input value.
            data = URLDecoder.decode(data.replaceAll("\\\\x([0-9a-fA-F][0-9a-fA-F])", "%$1"), "UTF-8");
        } catch (Exception e) {

        }
        return data;
    }

    public static String urlEncode(String data) {
        try {
            return URLEncoder.encode(data, "UTF-8");
        } catch (Throwable ignored) {
            // Callers get null, not an exception, if encoding fails.
            return null;
        }
    }

    public static String join(List res) {
        StringBuilder str = new StringBuilder();
        boolean isFirst = true;
        for (Object aRes : res) {
            if (!isFirst) {
                str.append(',');
            }
            isFirst = false;
            str.append(aRes);
        }
        return str.toString();
    }

    public static String toHex(byte[] data) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            // Adding 0x100 forces three hex digits, and substring(1) keeps the zero-padded pair:
            // 0x0A gives 266, then "10a", then "0a"; -1 gives 511, then "1ff", then "ff".
            sb.append(Integer.toString((data[i] & 0xff) + 0x100, 16).substring(1));
        }
        return sb.toString();
    }

    public static String toHexWithColons(byte[] data) {
        String hexText = toHex(data);

        char[] textChars = new char[hexText.length() + (hexText.length() / 2)];

        int j = 0;
        for (int i = 0; i != hexText.length(); i += 2) {
            textChars[j] = hexText.charAt(i);
            textChars[j + 1] = hexText.charAt(i + 1);
            textChars[j + 2] = ':';

            j += 3;
        }

        // Dropping the last char removes the trailing colon, so "abcd" becomes "ab:cd:" and then
        // "ab:cd"; for no bytes, Math.max keeps the length at 0.
        return new String(textChars, 0, Math.max(0, textChars.length - 1));
    }

    public static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }
}
