// Stands in for the closed SDK's AuthenticatorSessionMode: whether an authenticator session registers or authenticates.
package com.ts.mobile.sdk;

public enum AuthenticatorSessionMode {
    Authentication,
    Registration
}
