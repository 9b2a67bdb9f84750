// Stands in for the closed SDK core's control flow: one run of a policy from the server's catalogue, each step
// asking the app's UIHandler and judged by the in-process Server.
package com.ts.mobile.sdk;

import com.ts.mobile.sdk.impl.AuthenticationErrorImpl;
import com.ts.mobile.sdk.util.ObservableFuture;
import com.ts.mobile.sdk.util.PromiseFuture;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A policy is a list of steps; each step names its type, and {@link #STEPS} holds what each type
 * does. A step ends with {@link #next()}, {@link #fail}, {@link #cancel()} or
 * {@link #redirect}. The run completes with an {@link AuthenticationResult} once every step passed.
 */
final class PolicyRun {

    /**
     * What a type of step does; it ends the step through the run.
     */
    interface Step {
        void run(PolicyRun run, JSONObject step);
    }

    static final Map<String, Step> STEPS = new HashMap<>();

    static {
        STEPS.put("information", PolicyRun::information);
        STEPS.put("confirmation", PolicyRun::confirmation);
        STEPS.put("rejection", (run, step) -> run.reject(step));
        STEPS.put("json_data", PolicyRun::jsonData);
        STEPS.put("redirect", PolicyRun::redirectStep);
        STEPS.put("enrolment_ticket", PolicyRun::enrolmentTicket);
        STEPS.put("bind_device", PolicyRun::bindDevice);
        STEPS.put("login_ticket", PolicyRun::loginTicket);
        STEPS.put("authentication", (run, step) -> new AuthenticatorStep(run, step, AuthenticatorSessionMode.Authentication).select());
        STEPS.put("registration", (run, step) -> new AuthenticatorStep(run, step, AuthenticatorSessionMode.Registration).select());
        STEPS.put("promotion", AuthenticatorStep::promotion);
        STEPS.put("unregistration", AuthenticatorStep::unregistration);
        STEPS.put("invalidated", AuthenticatorStep::invalidated);
        STEPS.put("form", FormStep::run);
        STEPS.put("configuration", AuthenticatorConfiguration::step);
        STEPS.put("chosen_registration", AuthenticatorConfiguration::registration);
        STEPS.put("totp_provision", TotpGeneration::provision);
        STEPS.put("ticket_wait", TicketWait::step);
        STEPS.put("scan_qr", ScanQr::step);
    }

    final TransmitSDK sdk;
    final Server server;
    final UIHandler ui;
    final Map<String, Object> clientContext;
    final JSONObject params;
    String userId;
    PolicyAction action;

    private final PromiseFuture<AuthenticationResult, AuthenticationError> mResult = new PromiseFuture<>();
    private JSONArray mSteps;
    private int mNext;

    PolicyRun(TransmitSDK sdk, String userId, JSONObject params, Map<String, Object> clientContext) {
        this.sdk = sdk;
        this.server = sdk.server();
        this.ui = sdk.uiHandler();
        this.userId = userId;
        this.params = params != null ? params : new JSONObject();
        this.clientContext = clientContext;
    }

    /**
     * Starts the policy on the main thread, after the caller has returned.
     */
    ObservableFuture<AuthenticationResult, AuthenticationError> start(String policyId) {
        sdk.post(() -> {
            ui.controlFlowStarting(clientContext);
            JSONObject policy = server.policy(policyId);
            if (policy == null) {
                end(new AuthenticationErrorImpl(AuthenticationErrorCode.PolicyRejection, "No policy " + policyId));
                return;
            }
            mSteps = policy.optJSONArray("steps");
            step();
        });
        return mResult;
    }

    /**
     * The current step passed: the next one runs, or the run completes.
     */
    void next() {
        ui.controlFlowActionEnded(null, action, clientContext);
        step();
    }

    /**
     * The current step failed: the run ends with the error.
     */
    void fail(AuthenticationError error) {
        ui.controlFlowActionEnded(error, action, clientContext);
        end(error);
    }

    /**
     * The user cancelled the current step: the run ends as cancelled.
     */
    void cancel() {
        AuthenticationError error = new AuthenticationErrorImpl(AuthenticationErrorCode.UserCanceled, "Cancelled by the user");
        ui.controlFlowActionEnded(error, action, clientContext);
        ui.controlFlowCancelled(clientContext);
        mResult.reject(error);
    }

    /**
     * The steps of the named policy replace the rest of this one.
     */
    void redirect(String policyId) {
        ui.controlFlowActionEnded(null, action, clientContext);
        JSONObject policy = server.policy(policyId);
        if (policy == null) {
            end(new AuthenticationErrorImpl(AuthenticationErrorCode.PolicyRejection, "No policy " + policyId));
            return;
        }
        mSteps = policy.optJSONArray("steps");
        mNext = 0;
        step();
    }

    /**
     * The step's text under the key in the catalogue, or "".
     */
    String text(JSONObject step, String key) {
        return step.optString(key, "");
    }

    /**
     * An error the user can't get past: a policy rejection, shown first.
     */
    void reject(JSONObject step) {
        JSONObject data = step.optJSONObject("data");
        ui.handlePolicyRejection(text(step, "title"), text(step, "text"), text(step, "button"), data, action, clientContext)
                .addListener(new Answer<ConfirmationInput>() {
                    @Override
                    public void onComplete(ConfirmationInput input) {
                        AuthenticationErrorImpl error = new AuthenticationErrorImpl(AuthenticationErrorCode.PolicyRejection,
                                text(step, "text"));
                        if (data != null) {
                            error.addErrorData("rejection_data", data);
                        }
                        fail(error);
                    }
                });
    }

    private void step() {
        if (mSteps == null || mNext >= mSteps.length()) {
            end(null);
            return;
        }
        JSONObject step = mSteps.optJSONObject(mNext++);
        String type = step.optString("type");
        action = new PolicyAction(sdk.uiContext(), Collections.emptyList(),
                type.equals("registration") ? "authentication" : step.optString("action_type", type));
        ui.controlFlowActionStarting(action, clientContext);
        // the server's answer to the step
        ui.startActivityIndicator(action, clientContext);
        ui.endActivityIndicator(action, clientContext);
        Step handler = STEPS.get(type);
        if (handler == null) {
            fail(new AuthenticationErrorImpl(AuthenticationErrorCode.Internal, "No step of type " + type));
            return;
        }
        handler.run(this, step);
    }

    private void end(AuthenticationError error) {
        ui.controlFlowEnded(error, clientContext);
        if (error != null) {
            mResult.reject(error);
        } else {
            mResult.complete(new AuthenticationResult(sdk.host().generateRandomHexString(32)));
        }
    }

    // Steps

    /**
     * Information has only its continue button: any answer goes on.
     */
    private static void information(PolicyRun run, JSONObject step) {
        run.ui.getInformationResponse(run.text(step, "title"), run.text(step, "text"), run.text(step, "continue"),
                run.action, run.clientContext).addListener(new Answer<ConfirmationInput>() {
                    @Override
                    public void onComplete(ConfirmationInput input) {
                        run.next();
                    }
                });
    }

    private static void confirmation(PolicyRun run, JSONObject step) {
        run.ui.getConfirmationInput(run.text(step, "title"), run.text(step, "text"), run.text(step, "continue"),
                run.text(step, "cancel"), run.action, run.clientContext).addListener(run.confirmed());
    }

    /**
     * Continue goes on; any other choice ends the run as cancelled.
     */
    private Answer<ConfirmationInput> confirmed() {
        return new Answer<ConfirmationInput>() {
            @Override
            public void onComplete(ConfirmationInput input) {
                if (input != null && input.getUserChoice() == 0) {
                    next();
                } else {
                    cancel();
                }
            }
        };
    }

    /**
     * Hands the user's provisioning command to the app; the run goes on only when the app says so.
     */
    private static void jsonData(PolicyRun run, JSONObject step) {
        JSONObject command = run.server.provisioning(run.userId);
        JSONObject data = new JSONObject();
        Server.put(data, "commands", new JSONArray().put(command != null ? command : new JSONObject()));
        run.ui.processJsonData(data, run.action, run.clientContext).addListener(new Answer<JsonDataProcessingResult>() {
            @Override
            public void onComplete(JsonDataProcessingResult result) {
                if (result != null && result.getContinueProcessing()) {
                    run.next();
                } else {
                    run.fail(new AuthenticationErrorImpl(AuthenticationErrorCode.AppImplementation,
                            "The app stopped the processing of the JSON data"));
                }
            }
        });
    }

    private static void redirectStep(PolicyRun run, JSONObject step) {
        String policyId = step.optString("policy");
        run.ui.handlePolicyRedirect(RedirectType.Policy, policyId, run.userId, run.params, run.clientContext)
                .addListener(new Answer<RedirectInput>() {
                    @Override
                    public void onComplete(RedirectInput input) {
                        if (input != null && input.getRedirectResponse() == RedirectResponseType.RedirectToPolicy) {
                            run.redirect(policyId);
                        } else {
                            run.cancel();
                        }
                    }
                });
    }

    /**
     * The enrolment URI in the parameters names a ticket; an unknown or used one is rejected,
     * otherwise the run goes on for the user it was issued to.
     */
    private static void enrolmentTicket(PolicyRun run, JSONObject step) {
        String ticket = Server.ticketOf(run.params.optString("provisioning_url", null));
        String userId = run.server.userForTicket(ticket);
        if (userId == null) {
            run.reject(step);
            return;
        }
        run.userId = userId;
        run.params.remove("ticket");
        Server.put(run.params, "ticket", ticket);
        run.next();
    }

    /**
     * Binds this device to the user and opens a session; the enrolment ticket is used up.
     */
    private static void bindDevice(PolicyRun run, JSONObject step) {
        String ticket = run.params.optString("ticket", null);
        if (ticket != null) {
            run.server.useTicket(ticket, run.userId);
        }
        run.sdk.bindDevice(run.userId);
        run.next();
    }

    /**
     * The web login the scanned QR (parameter login_url) names must be waiting for this user; it is
     * then logged in, once.
     */
    private static void loginTicket(PolicyRun run, JSONObject step) {
        String url = run.params.optString("login_url");
        String ticket = url.substring(url.lastIndexOf(':') + 1);
        JSONObject records = run.server.records();
        JSONObject logins = run.server.catalogue().optJSONObject("login_tickets");
        if (!run.userId.equals(logins.optString(ticket, null)) || records.optJSONObject("used_tickets").has(ticket)) {
            run.reject(step);
            return;
        }
        run.server.useTicket(ticket, run.userId);
        run.next();
    }

    /**
     * A listener for the UI's answers, which are never rejected.
     */
    abstract static class Answer<V> implements ObservableFuture.Listener<V, Void> {
        @Override
        public void onReject(Void error) {
        }
    }
}
