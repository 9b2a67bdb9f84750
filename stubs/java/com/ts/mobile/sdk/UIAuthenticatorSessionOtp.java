// Stands in for the closed SDK's UIAuthenticatorSessionOtp: the one-time code authenticator's screen.
package com.ts.mobile.sdk;

public interface UIAuthenticatorSessionOtp extends UIAuthenticatorSessionTargetBased<OtpInput, OtpTarget> {

    /**
     * A code was sent to the target in the given format.
     */
    void setGeneratedOtp(OtpFormat format, OtpTarget target);
}
