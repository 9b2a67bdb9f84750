// Stands in for the closed SDK's JsonDataProcessingResult: the app's answer to JSON data a policy sent it.
package com.ts.mobile.sdk;

public class JsonDataProcessingResult {
    private final boolean mContinueProcessing;

    private JsonDataProcessingResult(boolean continueProcessing) {
        mContinueProcessing = continueProcessing;
    }

    /**
     * @param continueProcessing whether the app took the data and the policy may go on
     */
    public static JsonDataProcessingResult create(boolean continueProcessing) {
        return new JsonDataProcessingResult(continueProcessing);
    }

    public boolean getContinueProcessing() {
        return mContinueProcessing;
    }
}
