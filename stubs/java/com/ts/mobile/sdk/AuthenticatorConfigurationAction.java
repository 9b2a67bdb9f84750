// Stands in for the closed SDK's AuthenticatorConfigurationAction: what the user may do with an authenticator.
package com.ts.mobile.sdk;

public enum AuthenticatorConfigurationAction {
    Register,
    Reregister,
    Unregister
}
