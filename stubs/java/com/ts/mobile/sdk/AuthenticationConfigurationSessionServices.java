// Stands in for the closed SDK's AuthenticationConfigurationSessionServices: what the configuration screen may ask.
package com.ts.mobile.sdk;

import com.ts.mobile.sdk.util.PromiseFuture;

import java.util.Map;

public interface AuthenticationConfigurationSessionServices {

    UIContext getUiContext();

    void finishSession();

    /**
     * Asks the SDK to hand the session a fresh list of authenticators.
     */
    void requestRefreshAuthenticators();

    PromiseFuture<Boolean, AuthenticationError> setDefaultAuthenticator(ConfigurableAuthenticator authenticator);

    PromiseFuture<Boolean, AuthenticationError> registerAuthenticator(ConfigurableAuthenticator authenticator,
                                                                      Map<String, Object> clientContext);

    PromiseFuture<Boolean, AuthenticationError> reregisterAuthenticator(ConfigurableAuthenticator authenticator,
                                                                        Map<String, Object> clientContext);

    PromiseFuture<Boolean, AuthenticationError> unregisterAuthenticator(ConfigurableAuthenticator authenticator,
                                                                        Map<String, Object> clientContext);
}
