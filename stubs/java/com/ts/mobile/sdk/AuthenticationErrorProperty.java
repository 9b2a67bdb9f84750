// Stands in for the closed SDK's AuthenticationErrorProperty: the names of the public properties an AuthenticationError may carry.
package com.ts.mobile.sdk;

public enum AuthenticationErrorProperty {
    AuthenticatorInvalidInputErrorDescription
}
