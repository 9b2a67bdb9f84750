// Stands in for the closed SDK's UIStyle: the look of one element. Each value is null when unset.
package com.ts.mobile.sdk;

public interface UIStyle {
    Boolean getFontBold();

    Boolean getMaskInput();

    TSColor getBackgroundColor();

    String getFontName();

    Integer getFontSize();

    TSColor getIconColor();

    String getImageUrl();

    TSColor getLineColor();

    TSColor getTintColor();
}
