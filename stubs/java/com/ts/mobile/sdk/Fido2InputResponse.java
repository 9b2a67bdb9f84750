// Stands in for the closed SDK's Fido2InputResponse: the display name of a new FIDO2 credential.
package com.ts.mobile.sdk;

public class Fido2InputResponse implements InputResponseType {
    private final String mDisplayName;

    private Fido2InputResponse(String displayName) {
        mDisplayName = displayName;
    }

    public static Fido2InputResponse create(String displayName) {
        return new Fido2InputResponse(displayName);
    }

    public String getDisplayName() {
        return mDisplayName;
    }
}
