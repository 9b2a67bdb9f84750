// Stands in for the closed SDK's UIAuthenticatorSessionTotp: the TOTP authenticator's screen.
package com.ts.mobile.sdk;

import java.util.List;

public interface UIAuthenticatorSessionTotp extends UIAuthenticatorSessionTargetBased<TotpInput, TotpTarget> {

    /**
     * The devices whose codes are accepted.
     */
    void setTargetDevices(List<TotpTarget> targets);

    /**
     * The challenge the code must answer, or null for a plain code.
     */
    void setChallenge(TotpChallenge challenge);
}
