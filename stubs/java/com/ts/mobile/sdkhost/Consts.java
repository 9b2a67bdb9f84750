// Stands in for the SDK core's constants shared with the host: feature codes the host offers and
// the internal error codes it attaches to key failures.
package com.ts.mobile.sdkhost;

public final class Consts {

    public static final int FeatureCodeAutoRequestForSignContent = 1;

    public static final int InternalErrorBiometricInvalidated = 1;
    public static final int InternalErrorBiometricKeyStoreError = 2;
    public static final int InternalErrorBiometricNotConfigured = 3;
    public static final int InternalErrorBiometricOsLockPermanent = 4;
    public static final int InternalErrorBiometricOsLockTemporary = 5;
    public static final int InternalErrorWrongBiometric = 6;

    private Consts() {
    }
}
