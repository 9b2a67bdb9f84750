// Stands in for the closed SDK core's approvals: the approvals session over the user's approval records on the
// in-process server, the approval of one through its policy, and the push messages the server sends about them.
package com.ts.mobile.sdk;

import android.location.Location;

import com.ts.mobile.sdk.impl.AuthenticationErrorImpl;
import com.ts.mobile.sdk.util.ObservableFuture;
import com.ts.mobile.sdk.util.PromiseFuture;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The user's approvals are kept under users.&lt;id&gt;.approvals of the server's records: source,
 * title, details, creation and expiry times (ms), status ("pending", "approved", "denied"), an
 * optional location and the policy whose steps approve it. A pending one past its expiry is
 * expired and can't be answered.
 */
final class Approvals implements ApprovalManagementSessionServices {
    private final TransmitSDK mSdk;
    private final String mUserId;
    private final PromiseFuture<Boolean, AuthenticationError> mResult = new PromiseFuture<>();
    private UIApprovalsSession mSession;
    private boolean mFinished;

    private Approvals(TransmitSDK sdk, String userId) {
        mSdk = sdk;
        mUserId = userId;
    }

    /**
     * Shows the user's approvals; the future completes when the session is finished.
     */
    static ObservableFuture<Boolean, AuthenticationError> start(TransmitSDK sdk, String userId,
                                                               Map<String, Object> clientContext) {
        Approvals approvals = new Approvals(sdk, userId);
        sdk.post(() -> {
            approvals.mSession = sdk.uiHandler().createApprovalsSession(userId);
            approvals.mSession.setSessionApprovalsList(approvals.list());
            approvals.mSession.startSession(approvals, new PolicyAction(sdk.uiContext(), Collections.emptyList(),
                    "approvals"), clientContext);
        });
        return approvals.mResult;
    }

    /**
     * The server records a new approval for the user and returns the push message it sends the
     * user's devices for it.
     */
    static JSONObject request(TransmitSDK sdk, String userId, String source, String title, String details,
                              int seconds, Location location) {
        Server server = sdk.server();
        long now = sdk.host().getCurrentTime().getTimeInMillis();
        String id = sdk.host().generateRandomHexString(16);
        JSONObject approval = new JSONObject();
        Server.put(approval, "source", source);
        Server.put(approval, "title", title);
        Server.put(approval, "details", details);
        Server.put(approval, "created", now);
        Server.put(approval, "expires", now + seconds * 1000L);
        Server.put(approval, "status", "pending");
        Server.put(approval, "policy", server.catalogue().optString("approval_policy"));
        if (location != null) {
            Server.put(approval, "latitude", location.getLatitude());
            Server.put(approval, "longitude", location.getLongitude());
        }
        JSONObject records = server.records();
        Server.put(approvals(records, userId), id, approval);
        server.save(records);

        JSONObject message = new JSONObject();
        Server.put(message, "push_type", "mobile_approve");
        Server.put(message, "title", title);
        Server.put(message, "body", details);
        Server.put(message, "source", source);
        Server.put(message, "user_id", userId);
        Server.put(message, "approval_id", id);
        return message;
    }

    /**
     * The payload of a push message from the server: "mobile_approve" asks for an approval, "otp"
     * carries a one-time code; other messages aren't the SDK's.
     */
    static PushRequestPayload payload(JSONObject data) {
        String title = data.optString("title", null);
        String body = data.optString("body", null);
        String userId = data.optString("user_id", null);
        switch (data.optString("push_type")) {
            case "mobile_approve":
                String source = data.optString("source", null);
                String ticket = data.optString("approval_id", null);
                return new MobileApprovePushRequestPayload() {
                    @Override
                    public String title() {
                        return title;
                    }

                    @Override
                    public String body() {
                        return body;
                    }

                    @Override
                    public String source() {
                        return source;
                    }

                    @Override
                    public String userId() {
                        return userId;
                    }

                    @Override
                    public String ticket() {
                        return ticket;
                    }
                };
            case "otp":
                return new OtpPushRequestPayload() {
                    @Override
                    public String title() {
                        return title;
                    }

                    @Override
                    public String body() {
                        return body;
                    }

                    @Override
                    public String userId() {
                        return userId;
                    }
                };
            default:
                return null;
        }
    }

    // The session's services

    @Override
    public UIContext getUiContext() {
        return mSdk.uiContext();
    }

    @Override
    public void finishSession() {
        if (mFinished) {
            return;
        }
        mFinished = true;
        mSession.endSession();
        mResult.complete(true);
    }

    @Override
    public void requestRefreshApprovals() {
        mSdk.post(() -> mSession.setSessionApprovalsList(list()));
    }

    /**
     * The approval's policy runs through the screens; once it passed, the approval is approved if
     * it is still pending.
     */
    @Override
    public PromiseFuture<AuthenticationResult, AuthenticationError> approve(ManagedMobileApproval approval,
                                                                            Map<String, Object> clientContext) {
        PromiseFuture<AuthenticationResult, AuthenticationError> result = new PromiseFuture<>();
        String id = approval.getApproval().getApprovalId();
        AuthenticationError refused = refusal(record(mSdk.server().records(), id));
        if (refused != null) {
            result.reject(refused);
            return result;
        }
        String policy = record(mSdk.server().records(), id).optString("policy");
        new PolicyRun(mSdk, mUserId, null, clientContext).start(policy).addListener(
                new ObservableFuture.Listener<AuthenticationResult, AuthenticationError>() {
                    @Override
                    public void onComplete(AuthenticationResult authentication) {
                        AuthenticationError late = answer(id, "approved");
                        if (late != null) {
                            result.reject(late);
                        } else {
                            result.complete(authentication);
                        }
                    }

                    @Override
                    public void onReject(AuthenticationError error) {
                        result.reject(error);
                    }
                });
        return result;
    }

    @Override
    public PromiseFuture<Boolean, AuthenticationError> deny(ManagedMobileApproval approval) {
        PromiseFuture<Boolean, AuthenticationError> result = new PromiseFuture<>();
        AuthenticationError refused = answer(approval.getApproval().getApprovalId(), "denied");
        if (refused != null) {
            result.reject(refused);
        } else {
            result.complete(true);
        }
        return result;
    }

    // Records

    /**
     * Sets the status of a pending approval, or tells why it can't be answered.
     */
    private AuthenticationError answer(String id, String status) {
        JSONObject records = mSdk.server().records();
        JSONObject approval = record(records, id);
        AuthenticationError refused = refusal(approval);
        if (refused == null) {
            Server.put(approval, "status", status);
            mSdk.server().save(records);
        }
        return refused;
    }

    private AuthenticationError refusal(JSONObject approval) {
        if (approval == null || !"pending".equals(approval.optString("status"))) {
            return new AuthenticationErrorImpl(AuthenticationErrorCode.ApprovalWrongState,
                    "The request was already answered");
        }
        if (approval.optLong("expires") <= mSdk.host().getCurrentTime().getTimeInMillis()) {
            return new AuthenticationErrorImpl(AuthenticationErrorCode.ApprovalExpired, "The request has expired");
        }
        return null;
    }

    private JSONObject record(JSONObject records, String id) {
        return approvals(records, mUserId).optJSONObject(id);
    }

    private List<ManagedMobileApproval> list() {
        List<ManagedMobileApproval> list = new ArrayList<>();
        JSONObject approvals = approvals(mSdk.server().records(), mUserId);
        long now = mSdk.host().getCurrentTime().getTimeInMillis();
        for (Iterator<String> ids = approvals.keys(); ids.hasNext(); ) {
            String id = ids.next();
            JSONObject approval = approvals.optJSONObject(id);
            String status = approval.optString("status");
            MobileApprovalStatus state = "approved".equals(status) ? MobileApprovalStatus.Approved
                    : "denied".equals(status) ? MobileApprovalStatus.Denied
                    : approval.optLong("expires") <= now ? MobileApprovalStatus.Expired : MobileApprovalStatus.Pending;
            Location location = null;
            if (approval.has("latitude")) {
                location = new Location("server");
                location.setLatitude(approval.optDouble("latitude"));
                location.setLongitude(approval.optDouble("longitude"));
            }
            list.add(new ManagedMobileApproval(new MobileApproval(id, approval.optString("title"),
                    approval.optString("source"), approval.optString("details"), state, time(approval.optLong("created")),
                    time(approval.optLong("expires")), location, null)));
        }
        return list;
    }

    private Calendar time(long ms) {
        Calendar time = mSdk.host().getCurrentTime();
        time.setTimeInMillis(ms);
        return time;
    }

    private static JSONObject approvals(JSONObject records, String userId) {
        JSONObject user = Server.user(records, userId);
        if (!user.has("approvals")) {
            Server.put(user, "approvals", new JSONObject());
        }
        return user.optJSONObject("approvals");
    }
}
