// Stands in for the closed SDK's TransmitSDK: the entry point that hands out the SDK.
package com.ts.mobile.sdk;

import android.app.ActivityThread;
import android.content.Context;
import android.text.TextUtils;

import com.ts.mobile.sdk.impl.AuthenticationErrorImpl;
import com.ts.mobile.sdkhost.TarsusHost;
import com.ts.mobile.tarsus.TarsusEngine;
import com.ts.mobile.sdk.util.ObservableFuture;
import com.ts.mobile.sdk.util.PromiseFuture;
import com.ts.mobile.sdk.util.defaults.DefaultTransportProvider;

import com.ts.sdkhost.impl.TarsusHostImpl;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps what the app sets up. The core's records (see {@link #host()}) answer initialize and which
 * users are bound. Every other operation that needs the SDK core is not implemented yet: a future is
 * rejected with an Internal error, any other call throws UnsupportedOperationException.
 */
public final class TransmitSDK implements TransmitSDKXm {
    private static TransmitSDK sInstance;

    private final Map<String, JSONObject> mPlugins = new LinkedHashMap<>();
    private SDKConnectionSettings mConnectionSettings;
    private UIHandler mUiHandler;
    private DefaultTransportProvider mTransportProvider;
    private String mPushToken;
    private TarsusHost mHost;
    private Context mHostContext;

    /**
     * Storage key of the bound users: an object with one entry per user id.
     */
    static final String RECORD_USERS = "users";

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

    /**
     * Opens the core's records for the connection set before. Without a server address and an
     * application id there is nothing to connect to, and the future is rejected.
     */
    @Override
    public PromiseFuture<Boolean, AuthenticationError> initialize() {
        PromiseFuture<Boolean, AuthenticationError> future = new PromiseFuture<>();
        SDKConnectionSettings settings = mConnectionSettings;
        if (settings == null || TextUtils.isEmpty(settings.getServerAddress()) || TextUtils.isEmpty(settings.getAppId())) {
            future.reject(new AuthenticationErrorImpl(AuthenticationErrorCode.AppImplementation,
                    "initialize needs connection settings with a server address and an application id"));
            return future;
        }
        host();
        future.complete(true);
        return future;
    }

    @Override
    public boolean isBoundForUser(String userId) {
        return userId != null && boundUsers().has(userId);
    }

    @Override
    public List<String> getBoundUserIds() {
        List<String> userIds = new ArrayList<>();
        for (Iterator<String> keys = boundUsers().keys(); keys.hasNext(); ) {
            userIds.add(keys.next());
        }
        return userIds;
    }

    /**
     * The host that the core keeps its records through, as the real core does. It is made on first
     * use for the running application, since whether a user is bound is asked before initialize.
     */
    private synchronized TarsusHost host() {
        Context context = ActivityThread.currentApplication();
        if (mHost == null || mHostContext != context) {
            mHost = new TarsusHostImpl(context, new TarsusEngine(context));
            mHostContext = context;
        }
        return mHost;
    }

    private JSONObject boundUsers() {
        JSONObject users = host().readStorageKey(RECORD_USERS);
        return users != null ? users : new JSONObject();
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
