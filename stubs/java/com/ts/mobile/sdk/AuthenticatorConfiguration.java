// Stands in for the closed SDK core's authenticator configuration: the user's authenticators as the in-process server
// has them, registered again or anew through their registration screens, removed, or made the default.
package com.ts.mobile.sdk;

import com.ts.mobile.sdk.impl.AuthenticationErrorImpl;
import com.ts.mobile.sdk.util.ObservableFuture;
import com.ts.mobile.sdk.util.PromiseFuture;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Lists the catalogue's authenticators whose type the stand-in serves (unless one says
 * "configurable": false), each with its registration and whether it is the user's default
 * (users.&lt;id&gt;.default of the server's records). A registration runs the policy
 * {@link #REGISTRATION}, whose step registers the authenticator named in the run's parameters.
 */
final class AuthenticatorConfiguration implements AuthenticationConfigurationSessionServices {
    static final String REGISTRATION = "authenticator_registration";

    private final TransmitSDK mSdk;
    private final String mUserId;
    private final Map<String, Object> mClientContext;
    private final Runnable mFinished;
    private UIAuthenticationConfigurationSession mSession;
    private boolean mEnded;

    private AuthenticatorConfiguration(TransmitSDK sdk, String userId, Map<String, Object> clientContext, Runnable finished) {
        mSdk = sdk;
        mUserId = userId;
        mClientContext = clientContext;
        mFinished = finished;
    }

    /**
     * Opens the configuration; the future completes when the user finished it.
     */
    static ObservableFuture<Boolean, AuthenticationError> start(TransmitSDK sdk, String userId,
                                                               Map<String, Object> clientContext) {
        PromiseFuture<Boolean, AuthenticationError> result = new PromiseFuture<>();
        sdk.post(() -> new AuthenticatorConfiguration(sdk, userId, clientContext, () -> result.complete(true))
                .open(new PolicyAction(sdk.uiContext(), Collections.emptyList(), "configuration")));
        return result;
    }

    /**
     * The step "configuration" of a policy: the configuration opens, and the run goes on once the
     * user finished it.
     */
    static void step(PolicyRun run, JSONObject step) {
        new AuthenticatorConfiguration(run.sdk, run.userId, run.clientContext, run::next).open(run.action);
    }

    /**
     * The step "chosen_registration": the authenticator named by the parameter "authenticator" is
     * registered, or registered again, through its registration screens.
     */
    static void registration(PolicyRun run, JSONObject step) {
        AuthenticatorStep registration = new AuthenticatorStep(run, step, AuthenticatorSessionMode.Registration);
        registration.start(registration.describe(run.params.optString("authenticator")));
    }

    private void open(PolicyAction action) {
        mSession = mSdk.uiHandler().createAuthenticationConfigurationSession(mUserId);
        mSession.startSession(this, action, mClientContext);
        mSession.setAuthenticatorsList(list());
    }

    // The session's services

    @Override
    public UIContext getUiContext() {
        return mSdk.uiContext();
    }

    @Override
    public void finishSession() {
        if (mEnded) {
            return;
        }
        mEnded = true;
        mSession.endSession();
        mFinished.run();
    }

    @Override
    public void requestRefreshAuthenticators() {
        mSdk.post(() -> mSession.setAuthenticatorsList(list()));
    }

    @Override
    public PromiseFuture<Boolean, AuthenticationError> registerAuthenticator(ConfigurableAuthenticator authenticator,
                                                                             Map<String, Object> clientContext) {
        PromiseFuture<Boolean, AuthenticationError> result = new PromiseFuture<>();
        JSONObject params = new JSONObject();
        Server.put(params, "authenticator", authenticator.getDescription().getAuthenticatorId());
        new PolicyRun(mSdk, mUserId, params, clientContext).start(REGISTRATION).addListener(
                new ObservableFuture.Listener<AuthenticationResult, AuthenticationError>() {
                    @Override
                    public void onComplete(AuthenticationResult registration) {
                        changed(result);
                    }

                    @Override
                    public void onReject(AuthenticationError error) {
                        result.reject(error);
                    }
                });
        return result;
    }

    @Override
    public PromiseFuture<Boolean, AuthenticationError> reregisterAuthenticator(ConfigurableAuthenticator authenticator,
                                                                               Map<String, Object> clientContext) {
        return registerAuthenticator(authenticator, clientContext);
    }

    /**
     * The user keeps at least one way to sign in of those the user configures; a removed default leaves the user without one.
     */
    @Override
    public PromiseFuture<Boolean, AuthenticationError> unregisterAuthenticator(ConfigurableAuthenticator authenticator,
                                                                               Map<String, Object> clientContext) {
        PromiseFuture<Boolean, AuthenticationError> result = new PromiseFuture<>();
        String id = authenticator.getDescription().getAuthenticatorId();
        JSONObject records = mSdk.server().records();
        JSONObject user = Server.user(records, mUserId);
        JSONObject registered = user.optJSONObject("authenticators");
        int ways = 0;
        for (Iterator<String> ids = registered.keys(); ids.hasNext(); ) {
            JSONObject config = mSdk.server().authenticatorConfig(ids.next());
            ways += config != null && config.optBoolean("configurable", true) ? 1 : 0;
        }
        if (registered.has(id) && ways <= 1) {
            result.reject(new AuthenticationErrorImpl(AuthenticationErrorCode.PolicyRejection,
                    "It is the only way left to sign in"));
            return result;
        }
        registered.remove(id);
        if (id.equals(user.optString("default"))) {
            user.remove("default");
        }
        mSdk.server().save(records);
        changed(result);
        return result;
    }

    @Override
    public PromiseFuture<Boolean, AuthenticationError> setDefaultAuthenticator(ConfigurableAuthenticator authenticator) {
        PromiseFuture<Boolean, AuthenticationError> result = new PromiseFuture<>();
        String id = authenticator.getDescription().getAuthenticatorId();
        JSONObject records = mSdk.server().records();
        JSONObject user = Server.user(records, mUserId);
        if (!user.optJSONObject("authenticators").has(id)) {
            result.reject(AuthenticatorStep.invalidInput("Only a registered way to sign in can be the default"));
            return result;
        }
        Server.put(user, "default", id);
        mSdk.server().save(records);
        changed(result);
        return result;
    }

    /**
     * The session gets the changed list before the change is reported.
     */
    private void changed(PromiseFuture<Boolean, AuthenticationError> result) {
        mSession.setAuthenticatorsList(list());
        result.complete(true);
    }

    private List<ConfigurableAuthenticator> list() {
        List<ConfigurableAuthenticator> list = new ArrayList<>();
        AuthenticatorStep describer = new AuthenticatorStep(new PolicyRun(mSdk, mUserId, null, mClientContext), null,
                AuthenticatorSessionMode.Registration);
        JSONObject authenticators = mSdk.server().catalogue().optJSONObject("authenticators");
        for (Iterator<String> ids = authenticators.keys(); ids.hasNext(); ) {
            String id = ids.next();
            AuthenticatorDescription description = describer.describe(id);
            if (description.getSupportedOnDevice() && authenticators.optJSONObject(id).optBoolean("configurable", true)) {
                list.add(new ConfigurableAuthenticator(description, description.getRegistered()
                        ? Arrays.asList(AuthenticatorConfigurationAction.Reregister, AuthenticatorConfigurationAction.Unregister)
                        : Collections.singletonList(AuthenticatorConfigurationAction.Register)));
            }
        }
        return list;
    }
}
