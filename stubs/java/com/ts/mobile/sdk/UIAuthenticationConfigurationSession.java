// Stands in for the closed SDK's UIAuthenticationConfigurationSession: the screen that configures the user's authenticators.
package com.ts.mobile.sdk;

import java.util.List;
import java.util.Map;

public interface UIAuthenticationConfigurationSession {

    void startSession(AuthenticationConfigurationSessionServices services, PolicyAction actionContext,
                      Map<String, Object> clientContext);

    void setAuthenticatorsList(List<ConfigurableAuthenticator> authenticators);

    void endSession();
}
