// Stands in for the closed SDK's UIAuthenticatorSession: the app's screen for one authenticator.
package com.ts.mobile.sdk;

import com.ts.mobile.sdk.util.PromiseFuture;

import java.util.List;
import java.util.Map;

/**
 * The SDK starts the session, asks it for input as often as it needs, asks it how to go on after
 * an error, and ends it.
 */
public interface UIAuthenticatorSession<T extends InputResponseType> {

    /**
     * @param clientContext the client context of the policy run, a map from String to Object
     */
    @SuppressWarnings("rawtypes")
    void startSession(AuthenticatorDescription description, AuthenticatorSessionMode mode, PolicyAction actionContext,
                      Map clientContext);

    void endSession();

    /**
     * The registered secret has expired: the session now registers a new one.
     */
    void changeSessionModeToRegistrationAfterExpiration();

    PromiseFuture<InputOrControlResponse<T>, Void> promiseInput();

    /**
     * @param validRecoveries the {@link AuthenticationErrorRecovery} values the user may choose from
     * @return a future of the chosen {@link AuthenticationErrorRecovery}
     */
    @SuppressWarnings("rawtypes")
    PromiseFuture promiseRecoveryForError(AuthenticationError error, List validRecoveries,
                                          AuthenticationErrorRecovery defaultRecovery);
}
