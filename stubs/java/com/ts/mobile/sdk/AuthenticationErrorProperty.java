// Stands in for the closed SDK's AuthenticationErrorProperty: a public property an AuthenticationError may carry.
package com.ts.mobile.sdk;

public enum AuthenticationErrorProperty {
    AuthenticatorInvalidInputErrorDescription
}
