// Stands in for the closed SDK's AuthenticationErrorRecovery: what the user chooses to do after an authenticator error.
package com.ts.mobile.sdk;

public enum AuthenticationErrorRecovery {
    RetryAuthenticator,
    SelectAuthenticator,
    ChangeAuthenticator,
    Fail
}
