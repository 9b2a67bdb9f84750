// Stands in for the closed SDK core's TOTP authenticator: the server checks the code typed against the user's seed.
package com.ts.mobile.sdk;

import com.ts.mobile.sdk.impl.AuthenticationErrorImpl;

import org.json.JSONObject;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The code must be that of the catalogue's "generator" seed (kept by provisioning in the server's
 * records) for the current period or one of its neighbours. A step with a "challenge" ("text" or
 * "qr") gives each session a challenge of 8 digits that the code must be made over; the QR shows
 * the TOTP request "tstotp:v1:&lt;generator&gt;:&lt;challenge&gt;".
 */
final class TotpAuthenticator extends AuthenticatorStep.Authenticator {

    /**
     * The challenge of each open session.
     */
    private final Map<UIAuthenticatorSession<?>, String> mChallenges = new WeakHashMap<>();

    @Override
    UIAuthenticatorSessionTotp create(UIHandler ui, String title, String userId, JSONObject config) {
        return ui.createTotpAuthSession(title, userId);
    }

    @Override
    void prompt(AuthenticatorStep step) {
        String form = step.step.optString("challenge");
        if (form.isEmpty() || mChallenges.containsKey(step.session)) {
            return;
        }
        String challenge = OtpAuthenticator.digits(step.run.sdk.host(), 8);
        mChallenges.put(step.session, challenge);
        String request = "tstotp:v1:" + step.config.optString("generator", TotpGeneration.DEFAULT_GENERATOR) + ":" + challenge;
        ((UIAuthenticatorSessionTotp) (Object) step.session).setChallenge(form.equals("qr")
                ? new TotpChallenge(Server.qr(request), new TotpChallengeFormatQr())
                : new TotpChallenge(challenge, new TotpChallengeFormatNumeric()));
    }

    @Override
    void judge(AuthenticatorStep step, InputResponseType input) {
        String code = ((TotpInputCodeSubmission) ((TargetBasedAuthenticatorInput<?, ?>) input).getAuthenticatorInput()).getCode();
        JSONObject seeds = Server.user(step.run.server.records(), step.run.userId).optJSONObject("totp");
        JSONObject seed = seeds != null ? seeds.optJSONObject(step.config.optString("generator", TotpGeneration.DEFAULT_GENERATOR)) : null;
        if (seed == null) {
            step.refuse(new AuthenticationErrorImpl(AuthenticationErrorCode.TotpNotProvisioned, "No TOTP seed on file"));
            return;
        }
        long now = step.run.sdk.host().getCurrentTime().getTimeInMillis() / 1000 / seed.optInt("period", 30);
        for (long timeStep = now - 1; timeStep <= now + 1; timeStep++) {
            if (TotpGeneration.code(step.run.sdk.host(), seed.optString("seed"), timeStep, seed.optInt("digits", 6), mChallenges.get(step.session))
                    .equals(code)) {
                step.passed(null);
                return;
            }
        }
        step.wrong();
    }
}
