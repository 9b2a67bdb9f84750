// Stands in for the closed SDK core's mobile approve authenticator: the server asks the user's other devices chosen
// on this one to approve, and answers each poll with the decision, once one of them (OtherDevice) gave it.
package com.ts.mobile.sdk;

import com.ts.mobile.sdk.impl.AuthenticationErrorImpl;
import com.ts.mobile.sdkhost.TarsusHost;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The targets are the user's "devices" in the server's records ({id: {"name", "model",
 * "last_access"}}). A request is kept under the user's "mobile_approvals": {"devices": [ids],
 * "status": pending|approved|denied, "expires", and "otp", the hash of the code this screen shows
 * when the catalogue's "otp_length" asks for one, as a QR code when the policy's step has
 * "otp_format": "qr"}. The catalogue gives "ttl" in seconds and the "instructions".
 */
final class MobileApprove extends AuthenticatorStep.Authenticator {

    /**
     * The request each open session sent.
     */
    private final Map<UIAuthenticatorSession<?>, String> mSent = new WeakHashMap<>();

    @Override
    UIAuthenticatorSessionMobileApprove create(UIHandler ui, String title, String userId, JSONObject config) {
        return ui.createMobileApproveAuthSession(title, userId, config.optString("instructions"));
    }

    /**
     * Until a request is sent, the session shows the devices.
     */
    @Override
    void prompt(AuthenticatorStep step) {
        if (mSent.containsKey(step.session)) {
            return;
        }
        List<MobileApproveTarget> targets = new ArrayList<>();
        JSONObject devices = devices(step);
        String thisDevice = DeviceManagement.thisDevice(step.run.sdk, step.run.userId);
        for (Iterator<String> ids = devices.keys(); ids.hasNext(); ) {
            String id = ids.next();
            if (id.equals(thisDevice)) {
                continue;
            }
            JSONObject device = devices.optJSONObject(id);
            Calendar lastAccessed = Calendar.getInstance();
            lastAccessed.setTimeInMillis(device.optLong("last_access"));
            targets.add(new MobileApproveTarget(device.optString("name"),
                    new TargetDeviceDetails(device.optString("model"), false, lastAccessed)));
        }
        ((UIAuthenticatorSessionMobileApprove) (Object) step.session).setAvailableTargets(targets);
    }

    @Override
    void judge(AuthenticatorStep step, InputResponseType input) {
        TargetBasedAuthenticatorInput<?, ?> answer = (TargetBasedAuthenticatorInput<?, ?>) input;
        if (answer.getSelectedTargets() != null) {
            send(step, answer.getSelectedTargets());
            return;
        }
        JSONObject request = approvals(step).optJSONObject(mSent.get(step.session));
        String status = request != null ? request.optString("status") : "";
        if (status.equals("approved")) {
            mSent.remove(step.session);
            step.passed(null);
        } else if (status.equals("denied")) {
            mSent.remove(step.session);
            step.refuse(new AuthenticationErrorImpl(AuthenticationErrorCode.ApprovalDenied, "The request was denied"));
        } else if (request == null || step.run.sdk.host().getCurrentTime().getTimeInMillis() > request.optLong("expires")) {
            mSent.remove(step.session);
            step.refuse(new AuthenticationErrorImpl(AuthenticationErrorCode.ApprovalExpired, "The request expired"));
        } else {
            step.input();
        }
    }

    /**
     * A request to the chosen devices, with a code for this screen when the catalogue asks for one.
     */
    private void send(AuthenticatorStep step, List<? extends AuthenticatorTarget> targets) {
        TarsusHost host = step.run.sdk.host();
        JSONObject devices = devices(step);
        JSONArray chosen = new JSONArray();
        List<MobileApproveTarget> sentTo = new ArrayList<>();
        for (AuthenticatorTarget target : targets) {
            for (Iterator<String> ids = devices.keys(); ids.hasNext(); ) {
                String id = ids.next();
                if (devices.optJSONObject(id).optString("name").equals(target.getDescription())) {
                    chosen.put(id);
                }
            }
            sentTo.add((MobileApproveTarget) target);
        }
        JSONObject request = new JSONObject();
        Server.put(request, "devices", chosen);
        Server.put(request, "status", "pending");
        Server.put(request, "expires", host.getCurrentTime().getTimeInMillis() + step.config.optInt("ttl", 120) * 1000L);
        int length = step.config.optInt("otp_length");
        String otp = length > 0 ? OtpAuthenticator.digits(host, length) : null;
        if (otp != null) {
            Server.put(request, "otp", step.run.server.hash(otp));
        }
        String id = host.generateRandomHexString(16);
        JSONObject records = step.run.server.records();
        Server.put(Server.child(Server.user(records, step.run.userId), "mobile_approvals"), id, request);
        step.run.server.save(records);
        mSent.put(step.session, id);
        boolean qr = step.step.optString("otp_format").equals("qr");
        ((UIAuthenticatorSessionMobileApprove) (Object) step.session).setCreatedApprovalInfo(sentTo, otp == null ? null
                : qr ? new MobileApproveOtp(Server.qr(otp), new OtpFormatQr()) : new MobileApproveOtp(otp, new OtpFormatNumeric(length)));
        step.input();
    }

    private static JSONObject devices(AuthenticatorStep step) {
        return Server.child(Server.user(step.run.server.records(), step.run.userId), "devices");
    }

    private static JSONObject approvals(AuthenticatorStep step) {
        return Server.child(Server.user(step.run.server.records(), step.run.userId), "mobile_approvals");
    }
}
