// Stands in for the closed SDK's TSColor: a colour of a UIStyle.
package com.ts.mobile.sdk;

public class TSColor {
    private final String mHexValue;

    /**
     * @param hexValue "#RRGGBB" or "#AARRGGBB"
     */
    public TSColor(String hexValue) {
        mHexValue = hexValue;
    }

    public String getHexValue() {
        return mHexValue;
    }
}
