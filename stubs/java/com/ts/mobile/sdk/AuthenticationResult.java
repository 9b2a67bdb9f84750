// Stands in for the closed SDK's AuthenticationResult: the outcome of a policy that passed.
package com.ts.mobile.sdk;

public class AuthenticationResult {
    private final String mToken;

    public AuthenticationResult(String token) {
        mToken = token;
    }

    /**
     * The token the server issued for the session.
     */
    public String getToken() {
        return mToken;
    }
}
