// Stands in for the closed SDK's PatternInput: the pattern the user drew.
package com.ts.mobile.sdk;

public class PatternInput implements InputResponseType {
    private final String mPattern;

    private PatternInput(String pattern) {
        mPattern = pattern;
    }

    public static PatternInput create(String pattern) {
        return new PatternInput(pattern);
    }

    public String getPattern() {
        return mPattern;
    }
}
