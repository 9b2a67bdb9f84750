// Stands in for the closed SDK's TransmitSDK: the entry point that hands out the SDK.
package com.ts.mobile.sdk;

import android.app.ActivityThread;
import android.content.Context;
import android.os.Handler;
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
 * Keeps what the app sets up and plays the SDK core: the device's records (see {@link #host()}) say
 * which users are bound and who has a session, and policies run as {@link PolicyRun}s against the
 * in-process {@link Server}.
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

    /**
     * Session storage key of the current session: the user it is for.
     */
    static final String RECORD_SESSION = "session";

    private Server mServer;
    private Handler mMainHandler;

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

    /**
     * The names of the installed plugins, in the order they were installed.
     */
    synchronized List<String> pluginNames() {
        return new ArrayList<>(mPlugins.keySet());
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
        DeviceManagement.pushToken(this, token);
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
    synchronized TarsusHost host() {
        Context context = ActivityThread.currentApplication();
        if (mHost == null || mHostContext != context) {
            mHost = new TarsusHostImpl(context, new TarsusEngine(context));
            mHostContext = context;
            mServer = new Server(mHost);
            mMainHandler = new Handler(context.getMainLooper());
        }
        return mHost;
    }

    synchronized Server server() {
        host();
        return mServer;
    }

    synchronized UIHandler uiHandler() {
        return mUiHandler;
    }

    /**
     * Runs the task on the main thread after the current call returns, as the core answers later.
     */
    void post(Runnable task) {
        host();
        mMainHandler.post(task);
    }

    /**
     * The texts are the app's string resources through the host, the styles the catalogue's.
     */
    UIContext uiContext() {
        TarsusHost host = host();
        JSONObject style = server().catalogue().optJSONObject("style");
        return new UIContext() {
            @Override
            public UIStyle getStyle(List<String> tags) {
                return new CatalogueStyle(style);
            }

            @Override
            public String formatString(String key, List<String> args) {
                String text = getString(key);
                return text != null ? String.format(text, args.toArray()) : null;
            }

            @Override
            public String getString(String key) {
                String text = host.getString(key, null);
                return key == null || key.equals(text) ? null : text;
            }
        };
    }

    /**
     * The device is bound to the user, who now has a session.
     */
    void bindDevice(String userId) {
        JSONObject users = boundUsers();
        JSONObject user = users.optJSONObject(userId);
        Server.put(users, userId, user != null ? user : new JSONObject());
        host().writeStorageKey(RECORD_USERS, users);
        DeviceManagement.bound(this, userId, mPushToken);
        JSONObject session = new JSONObject();
        Server.put(session, "user", userId);
        host().writeSessionStorageKey(RECORD_SESSION, session);
    }

    /**
     * The user of the current session, or null when there is none.
     */
    String sessionUser() {
        JSONObject session = host().readSessionStorageKey(RECORD_SESSION);
        return session != null ? session.optString("user", null) : null;
    }

    private ObservableFuture<AuthenticationResult, AuthenticationError> run(String userId, String policyId,
                                                                          JSONObject additionalParams,
                                                                          Map<String, Object> clientContext) {
        return new PolicyRun(this, userId, additionalParams, clientContext).start(policyId);
    }

    private JSONObject boundUsers() {
        JSONObject users = host().readStorageKey(RECORD_USERS);
        return users != null ? users : new JSONObject();
    }

    /**
     * Ends the current session, if there is one.
     */
    @Override
    public PromiseFuture<Boolean, AuthenticationError> logout() {
        PromiseFuture<Boolean, AuthenticationError> future = new PromiseFuture<>();
        host().deleteSessionStorageKey(RECORD_SESSION);
        future.complete(true);
        return future;
    }

    /**
     * Removes the device's records: no user is bound and no session is left.
     */
    @Override
    public void clearAllData() {
        host().deleteStorageKey(RECORD_USERS);
        host().deleteSessionStorageKey(RECORD_SESSION);
    }

    @Override
    public void clearDataForUser(String userId) {
        JSONObject users = boundUsers();
        users.remove(userId);
        host().writeStorageKey(RECORD_USERS, users);
        if (userId != null && userId.equals(sessionUser())) {
            host().deleteSessionStorageKey(RECORD_SESSION);
        }
    }

    @Override
    public ObservableFuture<AuthenticationResult, AuthenticationError> bind(String userId, JSONObject additionalParams,
                                                                            Map<String, Object> clientContext) {
        return run(userId, "bind", additionalParams, clientContext);
    }

    @Override
    public ObservableFuture<AuthenticationResult, AuthenticationError> authenticate(String userId, String policyId,
                                                                                    JSONObject additionalParams,
                                                                                    Map<String, Object> clientContext) {
        return run(userId, policyId, additionalParams, clientContext);
    }

    @Override
    public ObservableFuture<AuthenticationResult, AuthenticationError> invokePolicy(String policyId,
                                                                                    JSONObject additionalParams,
                                                                                    Map<String, Object> clientContext) {
        String userId = sessionUser();
        if (userId == null) {
            return rejected(AuthenticationErrorCode.SessionRequired, "invokePolicy needs a session");
        }
        return run(userId, policyId, additionalParams, clientContext);
    }

    @Override
    public ObservableFuture<AuthenticationResult, AuthenticationError> invokeAnonymousPolicy(
            String policyId, JSONObject additionalParams, Map<String, Object> clientContext) {
        return run(null, policyId, additionalParams, clientContext);
    }

    @Override
    public boolean isTotpProvisionedForUser(String userId, String generatorName) {
        JSONObject user = boundUsers().optJSONObject(userId);
        JSONObject totp = user != null ? user.optJSONObject("totp") : null;
        return totp != null && totp.has(generatorName);
    }

    @Override
    public ObservableFuture<Boolean, AuthenticationError> startTotpSessionForUser(String userId, boolean withChallenge,
                                                                                  String generatorName,
                                                                                  Map<String, Object> clientContext) {
        return TotpGeneration.start(this, userId, generatorName, withChallenge, null, clientContext);
    }

    @Override
    public TotpGenerationRequest totpGenerationRequestForUserFromCanonicalString(String userId, String canonicalString) {
        return TotpGeneration.request(userId, canonicalString);
    }

    @Override
    public ObservableFuture<Boolean, AuthenticationError> startTotpSessionWithRequest(TotpGenerationRequest request,
                                                                                      Map<String, Object> clientContext) {
        return TotpGeneration.start(this, request, clientContext);
    }

    @Override
    public ObservableFuture<Boolean, AuthenticationError> startAuthenticationConfiguration(Map<String, Object> clientContext) {
        String userId = sessionUser();
        return userId == null ? rejected(AuthenticationErrorCode.SessionRequired, "The configuration needs a session")
                : AuthenticatorConfiguration.start(this, userId, clientContext);
    }

    @Override
    public ObservableFuture<Boolean, AuthenticationError> startDeviceManagementSession(Map<String, Object> clientContext) {
        String userId = sessionUser();
        return userId == null ? rejected(AuthenticationErrorCode.SessionRequired, "Device management needs a session")
                : DeviceManagement.start(this, userId, clientContext);
    }

    @Override
    public ObservableFuture<Boolean, AuthenticationError> startApprovalsSessionForCurrentSession(Map<String, Object> clientContext) {
        String userId = sessionUser();
        return userId == null ? rejected(AuthenticationErrorCode.SessionRequired, "The approvals need a session")
                : Approvals.start(this, userId, clientContext);
    }

    @Override
    public ObservableFuture<Boolean, AuthenticationError> startApprovalsSessionForPushedRequest(
            MobileApprovePushRequestPayload payload, Map<String, Object> clientContext) {
        String userId = payload != null ? payload.userId() : null;
        return !isBoundForUser(userId) ? rejected(AuthenticationErrorCode.InvalidDeviceBinding,
                "The pushed request is for a user not bound to this device") : Approvals.start(this, userId, clientContext);
    }

    @Override
    public PushRequestPayload pushRequestPayloadFromJSON(JSONObject data) {
        return Approvals.payload(data);
    }

    private static <V> PromiseFuture<V, AuthenticationError> rejected(AuthenticationErrorCode code, String message) {
        PromiseFuture<V, AuthenticationError> future = new PromiseFuture<>();
        future.reject(new AuthenticationErrorImpl(code, message));
        return future;
    }

    /**
     * The catalogue's colours: tint, background and line; the rest unset.
     */
    private static final class CatalogueStyle implements UIStyle {
        private final JSONObject mStyle;

        CatalogueStyle(JSONObject style) {
            mStyle = style != null ? style : new JSONObject();
        }

        private TSColor color(String name) {
            return mStyle.has(name) ? new TSColor(mStyle.optString(name)) : null;
        }

        @Override
        public Boolean getFontBold() {
            return null;
        }

        @Override
        public Boolean getMaskInput() {
            return null;
        }

        @Override
        public TSColor getBackgroundColor() {
            return color("background");
        }

        @Override
        public String getFontName() {
            return null;
        }

        @Override
        public Integer getFontSize() {
            return null;
        }

        @Override
        public TSColor getIconColor() {
            return null;
        }

        @Override
        public String getImageUrl() {
            return null;
        }

        @Override
        public TSColor getLineColor() {
            return color("line");
        }

        @Override
        public TSColor getTintColor() {
            return color("tint");
        }
    }
}
