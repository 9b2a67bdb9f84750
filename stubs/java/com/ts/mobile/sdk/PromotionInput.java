// Stands in for the closed SDK's PromotionInput: the user's answer to an authenticator promotion.
package com.ts.mobile.sdk;

import org.json.JSONObject;

/**
 * Holds one of three answers: an authenticator to register, a control request, or a chosen escape
 * option with its parameters.
 */
public class PromotionInput {
    private final AuthenticatorDescription mSelectedAuthenticator;
    private final PromotionControlRequest mControlRequest;
    private final ActionEscapeOption mEscapeOption;
    private final JSONObject mEscapeParameters;

    private PromotionInput(AuthenticatorDescription selectedAuthenticator, PromotionControlRequest controlRequest,
                           ActionEscapeOption escapeOption, JSONObject escapeParameters) {
        mSelectedAuthenticator = selectedAuthenticator;
        mControlRequest = controlRequest;
        mEscapeOption = escapeOption;
        mEscapeParameters = escapeParameters;
    }

    public static PromotionInput createAuthenticatorDescription(AuthenticatorDescription authenticator) {
        return new PromotionInput(authenticator, null, null, null);
    }

    public static PromotionInput createControlResponse(PromotionControlRequest request) {
        return new PromotionInput(null, request, null, null);
    }

    public static PromotionInput createEscapeRequest(ActionEscapeOption option, JSONObject parameters) {
        return new PromotionInput(null, null, option, parameters);
    }

    public AuthenticatorDescription getSelectedAuthenticator() {
        return mSelectedAuthenticator;
    }

    /**
     * The control request, or null when the answer is another kind.
     */
    public PromotionControlRequest getControlRequest() {
        return mControlRequest;
    }

    public ActionEscapeOption getEscapeOption() {
        return mEscapeOption;
    }

    public JSONObject getEscapeParameters() {
        return mEscapeParameters;
    }
}
