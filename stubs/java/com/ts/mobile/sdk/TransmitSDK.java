// Stands in for the closed SDK's TransmitSDK: the entry point that hands out the SDK.
package com.ts.mobile.sdk;

import com.ts.mobile.sdk.impl.AuthenticationErrorImpl;
import com.ts.mobile.sdk.util.ObservableFuture;
import com.ts.mobile.sdk.util.PromiseFuture;
import com.ts.mobile.sdk.util.defaults.DefaultTransportProvider;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps what the app sets up. Every operation that needs the SDK core is not implemented yet: a
 * future is rejected with an Internal error, any other call throws UnsupportedOperationException.
 */
public final class TransmitSDK implements TransmitSDKXm {
    private static TransmitSDK sInstance;

    private final Map<String, JSONObject> mPlugins = new LinkedHashMap<>();
    private SDKConnectionSettings mConnectionSettings;
    private UIHandler mUiHandler;
    private DefaultTransportProvider mTransportProvider;
    private String mPushToken;

    private TransmitSDK() {
    }

    public static synchronized TransmitSDKXm getInstance() {
        if (sInstance == null) {
            sInstance = new TransmitSDK();
        }
        return sInstance;
    }

    /**
     * Keeps the plugin's configuration under its name, for the core to load.
     */
    @Override
    public synchronized void installPlugin(String name, JSONObject config) {
        mPlugins.put(name, config);
    }

    @Override
    public synchronized void setConnectionSettings(SDKConnectionSettings settings) {
        mConnectionSettings = settings;
    }

    @Override
    public synchronized void setUiHandler(UIHandler uiHandler) {
        mUiHandler = uiHandler;
    }

    @Override
    public synchronized void setTransportProvider(DefaultTransportProvider transportProvider) {
        mTransportProvider = transportProvider;
    }

    @Override
    public synchronized void setPushToken(String token) {
        mPushToken = token;
    }

    @Override
    public PromiseFuture<Boolean, AuthenticationError> initialize() {
        return notImplemented("initialize");
    }

    @Override
    public boolean isBoundForUser(String userId) {
        throw unsupported("isBoundForUser");
    }

    @Override
    public List<String> getBoundUserIds() {
        throw unsupported("getBoundUserIds");
    }

    @Override
    public PromiseFuture<Boolean, AuthenticationError> logout() {
        return notImplemented("logout");
    }

    @Override
    public void clearAllData() {
        throw unsupported("clearAllData");
    }

    @Override
    public void clearDataForUser(String userId) {
        throw unsupported("clearDataForUser");
    }

    @Override
    public ObservableFuture<AuthenticationResult, AuthenticationError> bind(String userId, JSONObject additionalParams,
                                                                            Map<String, Object> clientContext) {
        return notImplemented("bind");
    }

    @Override
    public ObservableFuture<AuthenticationResult, AuthenticationError> authenticate(String userId, String policyId,
                                                                                    JSONObject additionalParams,
                                                                                    Map<String, Object> clientContext) {
        return notImplemented("authenticate");
    }

    @Override
    public ObservableFuture<AuthenticationResult, AuthenticationError> invokePolicy(String policyId,
                                                                                    JSONObject additionalParams,
                                                                                    Map<String, Object> clientContext) {
        return notImplemented("invokePolicy");
    }

    @Override
    public ObservableFuture<AuthenticationResult, AuthenticationError> invokeAnonymousPolicy(
            String policyId, JSONObject additionalParams, Map<String, Object> clientContext) {
        return notImplemented("invokeAnonymousPolicy");
    }

    @Override
    public boolean isTotpProvisionedForUser(String userId, String generatorName) {
        throw unsupported("isTotpProvisionedForUser");
    }

    @Override
    public ObservableFuture<Boolean, AuthenticationError> startTotpSessionForUser(String userId, boolean withChallenge,
                                                                                  String generatorName,
                                                                                  Map<String, Object> clientContext) {
        return notImplemented("startTotpSessionForUser");
    }

    @Override
    public TotpGenerationRequest totpGenerationRequestForUserFromCanonicalString(String userId, String canonicalString) {
        throw unsupported("totpGenerationRequestForUserFromCanonicalString");
    }

    @Override
    public ObservableFuture<Boolean, AuthenticationError> startTotpSessionWithRequest(TotpGenerationRequest request,
                                                                                      Map<String, Object> clientContext) {
        return notImplemented("startTotpSessionWithRequest");
    }

    @Override
    public ObservableFuture<Boolean, AuthenticationError> startAuthenticationConfiguration(Map<String, Object> clientContext) {
        return notImplemented("startAuthenticationConfiguration");
    }

    @Override
    public ObservableFuture<Boolean, AuthenticationError> startDeviceManagementSession(Map<String, Object> clientContext) {
        return notImplemented("startDeviceManagementSession");
    }

    @Override
    public ObservableFuture<Boolean, AuthenticationError> startApprovalsSessionForCurrentSession(Map<String, Object> clientContext) {
        return notImplemented("startApprovalsSessionForCurrentSession");
    }

    @Override
    public ObservableFuture<Boolean, AuthenticationError> startApprovalsSessionForPushedRequest(
            MobileApprovePushRequestPayload payload, Map<String, Object> clientContext) {
        return notImplemented("startApprovalsSessionForPushedRequest");
    }

    @Override
    public PushRequestPayload pushRequestPayloadFromJSON(JSONObject data) {
        throw unsupported("pushRequestPayloadFromJSON");
    }

    private static <V> PromiseFuture<V, AuthenticationError> notImplemented(String operation) {
        PromiseFuture<V, AuthenticationError> future = new PromiseFuture<>();
        future.reject(new AuthenticationErrorImpl(AuthenticationErrorCode.Internal, operation + " is not implemented yet"));
        return future;
    }

    private static UnsupportedOperationException unsupported(String operation) {
        return new UnsupportedOperationException(operation + " is not implemented yet");
    }
}
