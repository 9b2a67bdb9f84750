// Stands in for the closed SDK's FingerprintPromptController: the app's prompt shown while a fingerprint is read.
package com.ts.mobile.sdk;

public interface FingerprintPromptController {

    void setTitle(String title);

    void setPrompt(String prompt, boolean isError);

    void show();

    void hide();

    /**
     * The listener to tell when the user cancels the prompt.
     */
    void setListener(FingerprintPromptControllerListener listener);

    /**
     * Whether a lock of the fingerprint sensor by the system is reported as its own error.
     */
    boolean shouldReportOsLockAsSpecificError();
}
