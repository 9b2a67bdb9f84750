// Stands in for the closed SDK's FormInput: what the user submits in a form, or a cancellation.
package com.ts.mobile.sdk;

import org.json.JSONObject;

public class FormInput {
    private final JSONObject mFormInput;

    private FormInput(JSONObject formInput) {
        mFormInput = formInput;
    }

    public static FormInput createFormInputSubmissionRequest(JSONObject formInput) {
        return new FormInput(formInput);
    }

    public static FormInput createFormCancellationRequest() {
        return new FormInput(null);
    }

    /**
     * The submitted values, or null when the user cancelled the form.
     */
    public JSONObject getFormInput() {
        return mFormInput;
    }
}
