// Stands in for the closed SDK's UITotpGenerationSession: the screen that shows TOTP codes.
package com.ts.mobile.sdk;

import androidx.annotation.Nullable;

import com.ts.mobile.sdk.util.PromiseFuture;

import java.util.Map;

public interface UITotpGenerationSession {

    void startSession(TotpGenerationSessionServices services, PolicyAction actionContext,
                      Map<String, Object> clientContext);

    /**
     * @param ttlSeconds how long a code lives, or null
     * @param remainingSeconds how long this code has left, or null
     */
    void setTotpCode(String code, @Nullable Integer ttlSeconds, @Nullable Integer remainingSeconds);

    void setMessage(String message);

    /**
     * Asks the user for the challenge to make a code for.
     */
    PromiseFuture<InputOrControlResponse<TotpChallengeInput>, Void> promiseChallengeInput();

    void endSession();
}
