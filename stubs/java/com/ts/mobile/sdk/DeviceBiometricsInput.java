// Stands in for the closed SDK's DeviceBiometricsInput: the texts of the system's biometric prompt.
package com.ts.mobile.sdk;

public class DeviceBiometricsInput implements InputResponseType {
    private final String mTitle;
    private final String mIntroductions;
    private final String mPrompt;
    private final String mCancelCta;

    private DeviceBiometricsInput(String title, String introductions, String prompt, String cancelCta) {
        mTitle = title;
        mIntroductions = introductions;
        mPrompt = prompt;
        mCancelCta = cancelCta;
    }

    public static DeviceBiometricsInput createFull(String title, String introductions, String prompt, String cancelCta) {
        return new DeviceBiometricsInput(title, introductions, prompt, cancelCta);
    }

    public String getTitle() {
        return mTitle;
    }

    public String getIntroductions() {
        return mIntroductions;
    }

    public String getPrompt() {
        return mPrompt;
    }

    public String getCancelCta() {
        return mCancelCta;
    }
}
