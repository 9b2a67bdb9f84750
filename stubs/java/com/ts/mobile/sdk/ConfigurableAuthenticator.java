// Stands in for the closed SDK's ConfigurableAuthenticator: an authenticator in the configuration session.
package com.ts.mobile.sdk;

import java.util.List;

public class ConfigurableAuthenticator {
    private final AuthenticatorDescription mDescription;
    private final List<AuthenticatorConfigurationAction> mAvailableActions;

    public ConfigurableAuthenticator(AuthenticatorDescription description,
                                     List<AuthenticatorConfigurationAction> availableActions) {
        mDescription = description;
        mAvailableActions = availableActions;
    }

    public AuthenticatorDescription getDescription() {
        return mDescription;
    }

    public List<AuthenticatorConfigurationAction> getAvailableActions() {
        return mAvailableActions;
    }
}
