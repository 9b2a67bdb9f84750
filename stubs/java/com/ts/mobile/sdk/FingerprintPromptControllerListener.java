// Stands in for the closed SDK's FingerprintPromptControllerListener: hears the user cancel the fingerprint prompt.
package com.ts.mobile.sdk;

public interface FingerprintPromptControllerListener {
    void onCancel();
}
