// Stands in for the closed SDK core's TOTP authenticator: the server checks the code typed against the user's seed.
package com.ts.mobile.sdk;

import com.ts.mobile.sdk.impl.AuthenticationErrorImpl;

import org.json.JSONObject;

/**
 * The code must be that of the catalogue's "generator" seed (kept by provisioning in the server's
 * records) for the current period or one of its neighbours.
 */
final class TotpAuthenticator extends AuthenticatorStep.Authenticator {

    @Override
    UIAuthenticatorSessionTotp create(UIHandler ui, String title, String userId, JSONObject config) {
        return ui.createTotpAuthSession(title, userId);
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
            if (TotpGeneration.code(step.run.sdk.host(), seed.optString("seed"), timeStep, seed.optInt("digits", 6), null)
                    .equals(code)) {
                step.passed(null);
                return;
            }
        }
        step.wrong();
    }
}
