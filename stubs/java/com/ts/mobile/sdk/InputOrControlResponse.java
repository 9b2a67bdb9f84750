// Stands in for the closed SDK's InputOrControlResponse: the user's answer to an authenticator step.
package com.ts.mobile.sdk;

import org.json.JSONObject;

/**
 * Holds one of three answers: an input, a control request, or a chosen escape option with its
 * parameters.
 */
public class InputOrControlResponse<T extends InputResponseType> {
    private final T mResponse;
    private final ControlRequest mControlRequest;
    private final ActionEscapeOption mEscapeOption;
    private final JSONObject mEscapeParameters;

    private InputOrControlResponse(T response, ControlRequest controlRequest, ActionEscapeOption escapeOption,
                                   JSONObject escapeParameters) {
        mResponse = response;
        mControlRequest = controlRequest;
        mEscapeOption = escapeOption;
        mEscapeParameters = escapeParameters;
    }

    public static <T extends InputResponseType> InputOrControlResponse<T> createInputResponse(T input) {
        return new InputOrControlResponse<>(input, null, null, null);
    }

    public static <T extends InputResponseType> InputOrControlResponse<T> createControlResponse(ControlRequest request) {
        return new InputOrControlResponse<>(null, request, null, null);
    }

    public static <T extends InputResponseType> InputOrControlResponse<T> createEscapeResponse(ActionEscapeOption option,
                                                                                            JSONObject parameters) {
        return new InputOrControlResponse<>(null, null, option, parameters);
    }

    /**
     * The input, or null when the answer is a control request or an escape.
     */
    public T getResponse() {
        return mResponse;
    }

    public ControlRequest getControlRequest() {
        return mControlRequest;
    }

    public ActionEscapeOption getEscapeOption() {
        return mEscapeOption;
    }

    public JSONObject getEscapeParameters() {
        return mEscapeParameters;
    }
}
