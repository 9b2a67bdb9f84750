// Stands in for the closed SDK's AuthenticatorFallbackAction: the choices offered when an authenticator can't be used.
package com.ts.mobile.sdk;

public enum AuthenticatorFallbackAction {
    Retry,
    Fallback,
    AuthMenu,
    Cancel
}
