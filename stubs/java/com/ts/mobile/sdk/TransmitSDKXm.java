// Stands in for the closed SDK's TransmitSDKXm: the SDK's API to the app.
package com.ts.mobile.sdk;

import com.ts.mobile.sdk.util.ObservableFuture;
import com.ts.mobile.sdk.util.PromiseFuture;
import com.ts.mobile.sdk.util.defaults.DefaultTransportProvider;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * Each clientContext is handed back to the {@link UIHandler} calls that a policy run makes.
 */
public interface TransmitSDKXm {

    // Set up

    void installPlugin(String name, JSONObject config);

    void setConnectionSettings(SDKConnectionSettings settings);

    void setUiHandler(UIHandler uiHandler);

    void setTransportProvider(DefaultTransportProvider transportProvider);

    PromiseFuture<Boolean, AuthenticationError> initialize();

    void setPushToken(String token);

    // Users and their data

    boolean isBoundForUser(String userId);

    List<String> getBoundUserIds();

    PromiseFuture<Boolean, AuthenticationError> logout();

    void clearAllData();

    void clearDataForUser(String userId);

    // Policies

    ObservableFuture<AuthenticationResult, AuthenticationError> bind(String userId, JSONObject additionalParams,
                                                                     Map<String, Object> clientContext);

    /**
     * @param policyId the policy, or null for the default authentication policy
     */
    ObservableFuture<AuthenticationResult, AuthenticationError> authenticate(String userId, String policyId,
                                                                             JSONObject additionalParams,
                                                                             Map<String, Object> clientContext);

    ObservableFuture<AuthenticationResult, AuthenticationError> invokePolicy(String policyId, JSONObject additionalParams,
                                                                             Map<String, Object> clientContext);

    ObservableFuture<AuthenticationResult, AuthenticationError> invokeAnonymousPolicy(String policyId,
                                                                                      JSONObject additionalParams,
                                                                                      Map<String, Object> clientContext);

    // Sessions

    /**
     * @param generatorName the TOTP generator, or null for the default one
     */
    boolean isTotpProvisionedForUser(String userId, String generatorName);

    /**
     * @param withChallenge whether the codes answer a challenge the user gives
     */
    ObservableFuture<Boolean, AuthenticationError> startTotpSessionForUser(String userId, boolean withChallenge,
                                                                           String generatorName,
                                                                           Map<String, Object> clientContext);

    TotpGenerationRequest totpGenerationRequestForUserFromCanonicalString(String userId, String canonicalString);

    ObservableFuture<Boolean, AuthenticationError> startTotpSessionWithRequest(TotpGenerationRequest request,
                                                                               Map<String, Object> clientContext);

    ObservableFuture<Boolean, AuthenticationError> startAuthenticationConfiguration(Map<String, Object> clientContext);

    ObservableFuture<Boolean, AuthenticationError> startDeviceManagementSession(Map<String, Object> clientContext);

    ObservableFuture<Boolean, AuthenticationError> startApprovalsSessionForCurrentSession(Map<String, Object> clientContext);

    ObservableFuture<Boolean, AuthenticationError> startApprovalsSessionForPushedRequest(
            MobileApprovePushRequestPayload payload, Map<String, Object> clientContext);

    // Push messages

    /**
     * The SDK's payload in a push message's data, or null when the message isn't the SDK's.
     */
    PushRequestPayload pushRequestPayloadFromJSON(JSONObject data);
}
