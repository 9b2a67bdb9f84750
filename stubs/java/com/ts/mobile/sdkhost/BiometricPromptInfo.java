// Stands in for the SDK core's texts of a system biometric prompt.
package com.ts.mobile.sdkhost;

public class BiometricPromptInfo {

    private final String title;
    private final String subtitle;
    private final String cancelButtonText;

    public BiometricPromptInfo(String title, String subtitle, String cancelButtonText) {
        this.title = title;
        this.subtitle = subtitle;
        this.cancelButtonText = cancelButtonText;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getCancelButtonText() {
        return cancelButtonText;
    }
}
