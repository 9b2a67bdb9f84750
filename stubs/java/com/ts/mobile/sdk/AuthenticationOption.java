// Stands in for the closed SDK's AuthenticationOption: an authenticator the user may choose.
package com.ts.mobile.sdk;

public class AuthenticationOption {
    private final AuthenticatorDescription mAuthenticator;

    public AuthenticationOption(AuthenticatorDescription authenticator) {
        mAuthenticator = authenticator;
    }

    public AuthenticatorDescription getAuthenticator() {
        return mAuthenticator;
    }
}
