// Stands in for the SDK core's host information keys that are answered asynchronously.
package com.ts.mobile.sdkhost;

public enum AsyncHostInformationKey {
    Fido2UserVerifyingPlatformAuthenticatorAvailable
}
