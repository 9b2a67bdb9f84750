// Stands in for the closed SDK's AuthenticatorRegistrationStatus: whether an authenticator is registered.
package com.ts.mobile.sdk;

public enum AuthenticatorRegistrationStatus {
    Registered
}
