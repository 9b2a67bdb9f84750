// Stands in for the closed SDK's UIPromotionSession: the screens that offer the user to register authenticators.
package com.ts.mobile.sdk;

import com.ts.mobile.sdk.util.PromiseFuture;

import java.util.List;
import java.util.Map;

public interface UIPromotionSession {

    void startSession(Map<String, Object> clientContext, PolicyAction actionContext);

    void endSession();

    PromiseFuture<PromotionInput, Void> promptIntroduction(String title, String text, String continueText,
                                                           String cancelText);

    PromiseFuture<PromotionInput, Void> setPromotedAuthenticators(List<AuthenticatorDescription> options);
}
