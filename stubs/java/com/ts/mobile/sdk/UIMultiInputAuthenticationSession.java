// Stands in for the closed SDK's UIMultiInputAuthenticationSession: an authenticator screen that takes input in steps.
package com.ts.mobile.sdk;

public interface UIMultiInputAuthenticationSession<I extends InputResponseType, S extends MultiInputStepDescription>
        extends UIAuthenticatorSession<I> {

    /**
     * Shows the next step; the description is of type S.
     */
    void setInputStep(Integer stepNumber, Integer maxStepNumber, MultiInputStepDescription description);
}
