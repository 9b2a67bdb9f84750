// Stands in for the closed SDK's AuthenticationErrorImpl: an AuthenticationError built from its values.
package com.ts.mobile.sdk.impl;

import com.ts.mobile.sdk.AuthenticationError;
import com.ts.mobile.sdk.AuthenticationErrorCode;
import com.ts.mobile.sdk.AuthenticationErrorProperty;
import com.ts.mobile.sdk.AuthenticationErrorPropertySymbol;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.EnumMap;
import java.util.Map;

public class AuthenticationErrorImpl extends AuthenticationError {
    private final AuthenticationErrorCode mErrorCode;
    private JSONObject mData;
    private final Map<AuthenticationErrorProperty, AuthenticationErrorPropertySymbol> mSymbolicProperties =
            new EnumMap<>(AuthenticationErrorProperty.class);

    public AuthenticationErrorImpl(AuthenticationErrorCode errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    /**
     * Wraps a failure of the host as an Internal error with the failure's message; the failure is
     * kept as the cause.
     */
    public AuthenticationErrorImpl(Throwable hostError) {
        this(AuthenticationErrorCode.Internal, hostError.getMessage());
        initCause(hostError);
    }

    /**
     * Adds an entry to the error's data, which is created by the first call.
     */
    public void addErrorData(String key, Object value) {
        if (mData == null) {
            mData = new JSONObject();
        }
        try {
            mData.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Can't add error data " + key, e);
        }
    }

    public void setPublicSymbolicProperty(AuthenticationErrorProperty property, AuthenticationErrorPropertySymbol symbol) {
        mSymbolicProperties.put(property, symbol);
    }

    @Override
    public AuthenticationErrorCode getErrorCode() {
        return mErrorCode;
    }

    @Override
    public JSONObject getData() {
        return mData;
    }

    @Override
    public AuthenticationErrorPropertySymbol getPublicSymbolicProperty(AuthenticationErrorProperty property) {
        return mSymbolicProperties.get(property);
    }

    @Override
    public String toString() {
        return "AuthenticationError{" + mErrorCode + ": " + getMessage() + (mData != null ? ", " + mData : "") + "}";
    }
}
