// Stands in for the closed SDK core's one-time code authenticator: the server sends a fresh code to a target the user
// chooses among those on file, through the gateway (Outbox), and judges the code typed back.
package com.ts.mobile.sdk;

import com.ts.mobile.sdk.impl.AuthenticationErrorImpl;
import com.ts.mobile.sdkhost.TarsusHost;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The targets are the user's "contacts" in the server's records ({"channel": OtpChannel name,
 * "address": ...}), shown masked. The code sent is kept as its hash with its expiry under the
 * user's "otp_codes"; a new code voids the one before. The catalogue gives the code's "format"
 * (numeric, qr or external; a step's "format" overrides it), "length" and "ttl" in seconds.
 */
final class OtpAuthenticator extends AuthenticatorStep.Authenticator {

    /**
     * The target each open session had a code sent to.
     */
    private final Map<UIAuthenticatorSession<?>, OtpTarget> mSent = new WeakHashMap<>();

    @Override
    UIAuthenticatorSessionOtp create(UIHandler ui, String title, String userId, JSONObject config) {
        List<OtpTarget> targets = new ArrayList<>();
        JSONArray contacts = contacts(((TransmitSDK) TransmitSDK.getInstance()).server(), userId);
        for (int i = 0; i < contacts.length(); i++) {
            JSONObject contact = contacts.optJSONObject(i);
            targets.add(new OtpTarget(mask(contact.optString("address")), OtpChannel.valueOf(contact.optString("channel")), null));
        }
        return ui.createOtpAuthSession(title, userId, targets, null);
    }

    /**
     * Until a code is sent, the session shows the targets.
     */
    @Override
    void prompt(AuthenticatorStep step) {
        if (!mSent.containsKey(step.session)) {
            ((UIAuthenticatorSessionOtp) (Object) step.session).setGeneratedOtp(null, null);
        }
    }

    @Override
    void judge(AuthenticatorStep step, InputResponseType input) {
        TargetBasedAuthenticatorInput<?, ?> answer = (TargetBasedAuthenticatorInput<?, ?>) input;
        if (answer.getSelectedTargets() != null) {
            send(step, (OtpTarget) answer.getSelectedTargets().get(0));
            return;
        }
        String otp = ((OtpInputOtpSubmission) answer.getAuthenticatorInput()).getOtp();
        JSONObject records = step.run.server.records();
        JSONObject codes = Server.child(Server.user(records, step.run.userId), "otp_codes");
        JSONObject sent = codes.optJSONObject(step.authenticatorId);
        if (sent == null) {
            step.refuse(AuthenticatorStep.invalidInput("No code was sent"));
        } else if (step.run.sdk.host().getCurrentTime().getTimeInMillis() > sent.optLong("expires")) {
            AuthenticationErrorImpl error = new AuthenticationErrorImpl(AuthenticationErrorCode.InvalidInput, "The code expired");
            JSONObject data = new JSONObject();
            Server.put(data, "additional_error_code", 1);
            error.addErrorData("additional_data", data);
            step.refuse(error);
        } else if (otp != null && step.run.server.hash(otp).equals(sent.optString("secret"))) {
            codes.remove(step.authenticatorId);
            step.run.server.save(records);
            mSent.remove(step.session);
            step.passed(null);
        } else {
            step.wrong();
        }
    }

    /**
     * A fresh code for the target, sent through the gateway; it replaces any code sent before.
     */
    private void send(AuthenticatorStep step, OtpTarget target) {
        TarsusHost host = step.run.sdk.host();
        JSONArray contacts = contacts(step.run.server, step.run.userId);
        String address = null;
        for (int i = 0; i < contacts.length(); i++) {
            JSONObject contact = contacts.optJSONObject(i);
            if (target.getChannel().name().equals(contact.optString("channel"))
                    && target.getDescription().equals(mask(contact.optString("address")))) {
                address = contact.optString("address");
            }
        }
        int length = step.config.optInt("length", 6);
        String otp = digits(host, length);
        JSONObject sent = new JSONObject();
        Server.put(sent, "secret", step.run.server.hash(otp));
        Server.put(sent, "expires", host.getCurrentTime().getTimeInMillis() + step.config.optInt("ttl", 300) * 1000L);
        JSONObject records = step.run.server.records();
        Server.put(Server.child(Server.user(records, step.run.userId), "otp_codes"), step.authenticatorId, sent);
        step.run.server.save(records);
        String format = step.step.optString("format", step.config.optString("format", "numeric"));
        // a QR code's content is the code itself
        Outbox.send(target.getChannel().name(), address, format.equals("qr") ? otp : "Your one-time code is " + otp);
        mSent.put(step.session, target);
        ((UIAuthenticatorSessionOtp) (Object) step.session).setGeneratedOtp(format.equals("qr") ? new OtpFormatQr()
                : format.equals("external") ? new OtpFormatExternal() : new OtpFormatNumeric(length), target);
        step.input();
    }

    private static JSONArray contacts(Server server, String userId) {
        JSONArray contacts = Server.user(server.records(), userId).optJSONArray("contacts");
        return contacts != null ? contacts : new JSONArray();
    }

    /**
     * An address with all but its last four characters (a phone number) or all but the first
     * character of its local part (an e-mail address) hidden.
     */
    static String mask(String address) {
        int at = address.indexOf('@');
        StringBuilder masked = new StringBuilder(address);
        for (int i = at > 0 ? 1 : 0; i < (at > 0 ? at : address.length() - 4); i++) {
            if (Character.isLetterOrDigit(masked.charAt(i))) {
                masked.setCharAt(i, '*');
            }
        }
        return masked.toString();
    }

    /**
     * A code of decimal digits from the host's random.
     */
    static String digits(TarsusHost host, int length) {
        BigInteger random = new BigInteger(host.generateRandomHexString(2 * length + 8), 16);
        String code = random.mod(BigInteger.TEN.pow(length)).toString();
        StringBuilder padded = new StringBuilder();
        while (padded.length() + code.length() < length) {
            padded.append('0');
        }
        return padded.append(code).toString();
    }
}
