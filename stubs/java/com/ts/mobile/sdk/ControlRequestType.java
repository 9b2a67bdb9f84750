// Stands in for the closed SDK's ControlRequestType: the requests a user may make instead of giving input.
package com.ts.mobile.sdk;

public enum ControlRequestType {
    CancelAuthenticator,
    AbortAuthentication,
    RetryAuthenticator,
    ChangeMethod,
    SelectMethod
}
