// Stands in for the closed SDK's FingerprintInput: the text of the fingerprint prompt.
package com.ts.mobile.sdk;

public class FingerprintInput implements InputResponseType {
    private final String mPrompt;

    private FingerprintInput(String prompt) {
        mPrompt = prompt;
    }

    public static FingerprintInput create(String prompt) {
        return new FingerprintInput(prompt);
    }

    public String getPrompt() {
        return mPrompt;
    }
}
