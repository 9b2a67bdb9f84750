// Stands in for the closed SDK's ConfirmationInput: the user's answer to a confirmation or information.
package com.ts.mobile.sdk;

import org.json.JSONObject;

public class ConfirmationInput {
    private final int mUserChoice;
    private final ActionEscapeOption mEscapeOption;
    private final JSONObject mEscapeParameters;

    private ConfirmationInput(int userChoice, ActionEscapeOption escapeOption, JSONObject escapeParameters) {
        mUserChoice = userChoice;
        mEscapeOption = escapeOption;
        mEscapeParameters = escapeParameters;
    }

    /**
     * @param userChoice 0 to continue, 1 to reject, -1 to cancel
     */
    public static ConfirmationInput create(int userChoice) {
        return new ConfirmationInput(userChoice, null, null);
    }

    /**
     * The user took an escape option; the choice is -1.
     */
    public static ConfirmationInput createEscapeRequest(ActionEscapeOption option, JSONObject parameters) {
        return new ConfirmationInput(-1, option, parameters);
    }

    public int getUserChoice() {
        return mUserChoice;
    }

    public ActionEscapeOption getEscapeOption() {
        return mEscapeOption;
    }

    public JSONObject getEscapeParameters() {
        return mEscapeParameters;
    }
}
