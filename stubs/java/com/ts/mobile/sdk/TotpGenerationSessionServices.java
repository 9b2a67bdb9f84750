// Stands in for the closed SDK's TotpGenerationSessionServices: what the TOTP screen may ask of the SDK.
package com.ts.mobile.sdk;

public interface TotpGenerationSessionServices {

    UIContext getUiContext();

    /**
     * Asks for codes to be made and handed to the session.
     */
    void startCodeGeneration();

    void finishSession();
}
