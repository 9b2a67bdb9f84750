// Stands in for the closed SDK's AuthenticationErrorPropertySymbol: the symbolic values of AuthenticationError properties.
package com.ts.mobile.sdk;

public enum AuthenticationErrorPropertySymbol {
    AuthenticatorExternalConfigErrorReasonBiometricsOsLockTemporary,
    AuthenticatorExternalConfigErrorReasonBiometricsOsLockPermanent
}
