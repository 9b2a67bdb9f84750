// Stands in for the closed SDK's AuthenticatorDescription: an authenticator as the policy offers it.
package com.ts.mobile.sdk;

public class AuthenticatorDescription {
    private final String mAuthenticatorId;
    private final AuthenticatorType mType;
    private final boolean mSupportedOnDevice;
    private final boolean mRegistered;
    private final AuthenticatorRegistrationStatus mRegistrationStatus;
    private final boolean mLocked;
    private final boolean mDefaultAuthenticator;
    private final ActionEscapeOption mCredentialRecoveryEscapeOption;

    /**
     * @param registrationStatus null when the authenticator isn't registered
     * @param credentialRecoveryEscapeOption the way to recover a forgotten secret, or null
     */
    public AuthenticatorDescription(String authenticatorId, AuthenticatorType type, boolean supportedOnDevice,
                                    boolean registered, AuthenticatorRegistrationStatus registrationStatus,
                                    boolean locked, boolean defaultAuthenticator,
                                    ActionEscapeOption credentialRecoveryEscapeOption) {
        mAuthenticatorId = authenticatorId;
        mType = type;
        mSupportedOnDevice = supportedOnDevice;
        mRegistered = registered;
        mRegistrationStatus = registrationStatus;
        mLocked = locked;
        mDefaultAuthenticator = defaultAuthenticator;
        mCredentialRecoveryEscapeOption = credentialRecoveryEscapeOption;
    }

    public String getAuthenticatorId() {
        return mAuthenticatorId;
    }

    public AuthenticatorType getType() {
        return mType;
    }

    public boolean getSupportedOnDevice() {
        return mSupportedOnDevice;
    }

    public boolean getRegistered() {
        return mRegistered;
    }

    public AuthenticatorRegistrationStatus getRegistrationStatus() {
        return mRegistrationStatus;
    }

    public boolean getLocked() {
        return mLocked;
    }

    public boolean getDefaultAuthenticator() {
        return mDefaultAuthenticator;
    }

    public ActionEscapeOption getCredentialRecoveryEscapeOption() {
        return mCredentialRecoveryEscapeOption;
    }
}
