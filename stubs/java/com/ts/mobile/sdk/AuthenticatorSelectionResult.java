// Stands in for the closed SDK's AuthenticatorSelectionResult: the user's answer to the authenticator menu.
package com.ts.mobile.sdk;

import org.json.JSONObject;

/**
 * Holds a chosen authenticator, or a chosen escape option with its parameters; an abort request
 * holds neither.
 */
public class AuthenticatorSelectionResult {
    private final AuthenticatorDescription mSelectedAuthenticator;
    private final ActionEscapeOption mEscapeOption;
    private final JSONObject mEscapeParameters;

    private AuthenticatorSelectionResult(AuthenticatorDescription selectedAuthenticator, ActionEscapeOption escapeOption,
                                         JSONObject escapeParameters) {
        mSelectedAuthenticator = selectedAuthenticator;
        mEscapeOption = escapeOption;
        mEscapeParameters = escapeParameters;
    }

    public static AuthenticatorSelectionResult createSelectionRequest(AuthenticatorDescription authenticator) {
        return new AuthenticatorSelectionResult(authenticator, null, null);
    }

    public static AuthenticatorSelectionResult createAbortRequest() {
        return new AuthenticatorSelectionResult(null, null, null);
    }

    public static AuthenticatorSelectionResult createEscapeRequest(ActionEscapeOption option, JSONObject parameters) {
        return new AuthenticatorSelectionResult(null, option, parameters);
    }

    public AuthenticatorDescription getSelectedAuthenticator() {
        return mSelectedAuthenticator;
    }

    public ActionEscapeOption getEscapeOption() {
        return mEscapeOption;
    }

    public JSONObject getEscapeParameters() {
        return mEscapeParameters;
    }
}
