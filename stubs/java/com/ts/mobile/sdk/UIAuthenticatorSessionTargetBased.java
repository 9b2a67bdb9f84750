// Stands in for the closed SDK's UIAuthenticatorSessionTargetBased: an authenticator screen with targets to choose.
package com.ts.mobile.sdk;

import java.util.List;

public interface UIAuthenticatorSessionTargetBased<I extends InputResponseType, T extends AuthenticatorTarget>
        extends UIAuthenticatorSession<TargetBasedAuthenticatorInput<I, T>> {

    void setAvailableTargets(List<T> targets);
}
