// Stands in for the closed SDK's AuthenticationError: why an SDK operation failed.
package com.ts.mobile.sdk;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public abstract class AuthenticationError extends Exception {

    protected AuthenticationError(String message) {
        super(message);
    }

    /**
     * The description of the error; empty when it has none.
     */
    @NonNull
    @Override
    public String getMessage() {
        String message = super.getMessage();
        return message != null ? message : "";
    }

    public abstract AuthenticationErrorCode getErrorCode();

    /**
     * Details of the error, or null when it has none.
     */
    public abstract JSONObject getData();

    /**
     * The symbolic value of the given property, or null when the error doesn't carry it.
     */
    public abstract AuthenticationErrorPropertySymbol getPublicSymbolicProperty(AuthenticationErrorProperty property);
}
