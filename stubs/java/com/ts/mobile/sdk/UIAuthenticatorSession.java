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

    void startSession(AuthenticatorDescription description, AuthenticatorSessionMode mode, PolicyAction actionContext,
                      Map<String, Object> clientContext);

    void endSession();

    /**
     * The registered secret has expired: the session now registers a new one.
     */
    void changeSessionModeToRegistrationAfterExpiration();

    PromiseFuture<InputOrControlResponse<T>, Void> promiseInput();

    /**
     * @return a future of the {@link AuthenticationErrorRecovery} the user chose
     */
    PromiseFuture<?, ?> promiseRecoveryForError(AuthenticationError error, List<AuthenticationErrorRecovery> validRecoveries,
                                                AuthenticationErrorRecovery defaultRecovery);
}
