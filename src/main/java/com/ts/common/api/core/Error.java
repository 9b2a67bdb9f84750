package com.ts.common.api.core;

/**
 * A failure reported by the SDK's native services, carrying one of the codes below.
 */
public class Error extends Exception {

    /** The key store could not carry out a key operation. */
    public static final int KEYSTORE_ERROR = 9;
    /** Biometrics are locked out until the device credential is used. */
    public static final int BIOMETRIC_LOCKOUT_PERMANENT = 47;
    /** Biometrics are locked out for a while after too many attempts. */
    public static final int BIOMETRIC_LOCKOUT = 48;
    /** No biometric is enrolled on the device. */
    public static final int BIOMETRIC_NOT_ENROLLED = 80;
    /** The presented biometric did not match. */
    public static final int BIOMETRIC_NOT_RECOGNIZED = 81;
    /** The key was invalidated by a change of the enrolled biometrics. */
    public static final int KEY_INVALIDATED = 84;

    private final int mErrorCode;
    private final int mUnderlyingFailureCount;

    public Error(int errorCode, String message) {
        this(errorCode, message, 0);
    }

    public Error(int errorCode, String message, int underlyingFailureCount) {
        super(message);
        mErrorCode = errorCode;
        mUnderlyingFailureCount = underlyingFailureCount;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * How many failed attempts led to this error, e.g. unmatched biometrics before a lockout.
     */
    public int getUnderlyingFailureCount() {
        return mUnderlyingFailureCount;
    }

    @Override
    public String toString() {
        return "Error " + mErrorCode + ": " + getMessage();
    }
}
