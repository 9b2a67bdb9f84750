// Stands in for the closed SDK's AuthenticationErrorCode: the kind of an AuthenticationError.
package com.ts.mobile.sdk;

public enum AuthenticationErrorCode {
    UserCanceled,
    AllAuthenticatorsLocked,
    AuthenticatorLocked,
    SessionRequired,
    ControlFlowExpired,
    Communication,
    InvalidInput,
    PolicyRejection,
    DeviceNotFound,
    ApprovalWrongState,
    ApprovalExpired,
    ApprovalDenied,
    AuthenticatorExternalConfigError,
    InvalidDeviceBinding,
    NoRegisteredAuthenticator,
    RegisteredSecretAlreadyInHistory,
    AuthenticatorInvalidated,
    TotpNotProvisioned,
    AppImplementation,
    Internal
}
