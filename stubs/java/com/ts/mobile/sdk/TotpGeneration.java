// Stands in for the closed SDK core's TOTP: the provisioning of a seed per generator, and the generation session that
// shows RFC 6238 codes made through the host's HMAC and clock.
package com.ts.mobile.sdk;

import com.ts.mobile.sdk.impl.AuthenticationErrorImpl;
import com.ts.mobile.sdk.util.ObservableFuture;
import com.ts.mobile.sdk.util.PromiseFuture;
import com.ts.mobile.sdkhost.TarsusHost;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * A seed is {"seed": hex, "digits": n, "period": seconds}, kept per generator in the device's
 * records (users.&lt;id&gt;.totp) and the server's. A code is RFC 6238 with HMAC-SHA1 over the
 * time step (8 bytes, big-endian); a code over a challenge appends the challenge's UTF-8 bytes to
 * the time step before the HMAC.
 */
final class TotpGeneration implements TotpGenerationSessionServices {
    static final String DEFAULT_GENERATOR = "default";

    private final TransmitSDK mSdk;
    private final JSONObject mSeed;
    private final boolean mWithChallenge;
    private final PromiseFuture<Boolean, AuthenticationError> mResult = new PromiseFuture<>();
    private UITotpGenerationSession mSession;
    private String mChallenge;
    private boolean mFinished;

    private TotpGeneration(TransmitSDK sdk, JSONObject seed, boolean withChallenge, String challenge) {
        mSdk = sdk;
        mSeed = seed;
        mWithChallenge = withChallenge;
        mChallenge = challenge;
    }

    /**
     * A seed for each generator that the user's provisioning names, from the host's random. The
     * step follows bind_device, which makes the device's record of the user.
     */
    static void provision(PolicyRun run, JSONObject step) {
        JSONObject seeds = new JSONObject();
        for (Iterator<String> names = generators(run.server.provisioning(run.userId), new JSONObject()).keys(); names.hasNext(); ) {
            JSONObject seed = new JSONObject();
            Server.put(seed, "seed", run.sdk.host().generateRandomHexString(step.optInt("seed_bytes", 20) * 2));
            Server.put(seed, "digits", step.optInt("digits", 6));
            Server.put(seed, "period", step.optInt("period", 30));
            Server.put(seeds, names.next(), seed);
        }
        JSONObject records = run.server.records();
        Server.put(Server.user(records, run.userId), "totp", seeds);
        run.server.save(records);
        JSONObject users = run.sdk.host().readStorageKey(TransmitSDK.RECORD_USERS);
        Server.put(users.optJSONObject(run.userId), "totp", seeds);
        run.sdk.host().writeStorageKey(TransmitSDK.RECORD_USERS, users);
        run.next();
    }

    /**
     * Collects the generator_name values found anywhere in the provisioning command.
     */
    private static JSONObject generators(Object json, JSONObject names) {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            if (object.has("generator_name") && !object.isNull("generator_name")) {
                Server.put(names, object.optString("generator_name"), true);
            }
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                generators(object.opt(keys.next()), names);
            }
        } else if (json instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                generators(((JSONArray) json).opt(i), names);
            }
        }
        return names;
    }

    /**
     * Opens the app's TOTP screen for the generator's seed on this device; without a seed the
     * future is rejected with TotpNotProvisioned.
     */
    static ObservableFuture<Boolean, AuthenticationError> start(TransmitSDK sdk, String userId, String generator,
                                                                boolean withChallenge, String challenge,
                                                                Map<String, Object> clientContext) {
        String name = generator != null ? generator : DEFAULT_GENERATOR;
        JSONObject users = sdk.host().readStorageKey(TransmitSDK.RECORD_USERS);
        JSONObject user = users != null && userId != null ? users.optJSONObject(userId) : null;
        JSONObject seeds = user != null ? user.optJSONObject("totp") : null;
        JSONObject seed = seeds != null ? seeds.optJSONObject(name) : null;
        TotpGeneration generation = new TotpGeneration(sdk, seed, withChallenge, challenge);
        if (seed == null) {
            generation.mResult.reject(new AuthenticationErrorImpl(AuthenticationErrorCode.TotpNotProvisioned,
                    "No TOTP seed for " + name));
            return generation.mResult;
        }
        sdk.post(() -> {
            generation.mSession = sdk.uiHandler().createTotpGenerationSession(userId, name);
            generation.mSession.startSession(generation, new PolicyAction(sdk.uiContext(), Collections.emptyList(),
                    "totp_generation"), clientContext);
        });
        return generation.mResult;
    }

    /**
     * The request of a canonical string "tstotp:v1:&lt;generator&gt;:&lt;challenge&gt;", or null when
     * the string isn't one.
     */
    static TotpGenerationRequest request(String userId, String canonical) {
        String[] parts = canonical != null ? canonical.split(":", 4) : new String[0];
        if (parts.length != 4 || !parts[0].equals("tstotp") || !parts[1].equals("v1") || parts[2].isEmpty()
                || parts[3].isEmpty()) {
            return null;
        }
        return new Request(userId, parts[2], parts[3]);
    }

    static ObservableFuture<Boolean, AuthenticationError> start(TransmitSDK sdk, TotpGenerationRequest request,
                                                                Map<String, Object> clientContext) {
        if (!(request instanceof Request)) {
            PromiseFuture<Boolean, AuthenticationError> rejected = new PromiseFuture<>();
            rejected.reject(new AuthenticationErrorImpl(AuthenticationErrorCode.InvalidInput, "Not a TOTP request"));
            return rejected;
        }
        Request r = (Request) request;
        return start(sdk, r.mUserId, r.mGenerator, true, r.mChallenge, clientContext);
    }

    /**
     * The RFC 6238 code of the seed for the time step, over the challenge when there is one.
     */
    static String code(TarsusHost host, String seedHex, long timeStep, int digits, String challenge) {
        StringBuilder data = new StringBuilder(String.format(Locale.ROOT, "%016x", timeStep));
        if (challenge != null) {
            for (byte b : challenge.getBytes(StandardCharsets.UTF_8)) {
                data.append(String.format("%02x", b));
            }
        }
        String mac = host.calcHexStringEncodedHmacSha1HashWithHexEncodedKey(seedHex, data.toString());
        int offset = Character.digit(mac.charAt(mac.length() - 1), 16) * 2;
        long binary = Long.parseLong(mac.substring(offset, offset + 8), 16) & 0x7fffffffL;
        return String.format(Locale.ROOT, "%0" + digits + "d", binary % (long) Math.pow(10, digits));
    }

    @Override
    public UIContext getUiContext() {
        return mSdk.uiContext();
    }

    /**
     * Asks for the challenge first when the session needs one the request didn't bring.
     */
    @Override
    public void startCodeGeneration() {
        if (mChallenge != null || !mWithChallenge) {
            showCode();
            return;
        }
        mSession.promiseChallengeInput().addListener(new PolicyRun.Answer<InputOrControlResponse<TotpChallengeInput>>() {
            @Override
            public void onComplete(InputOrControlResponse<TotpChallengeInput> response) {
                if (response != null && response.getResponse() != null) {
                    mChallenge = response.getResponse().getChallenge();
                    showCode();
                } else {
                    finishSession();
                }
            }
        });
    }

    @Override
    public void finishSession() {
        if (!mFinished) {
            mFinished = true;
            mSession.endSession();
            mResult.complete(true);
        }
    }

    /**
     * Shows the code of the current period, and again when the period ends.
     */
    private void showCode() {
        if (mFinished) {
            return;
        }
        int period = mSeed.optInt("period", 30);
        long now = mSdk.host().getCurrentTime().getTimeInMillis();
        long left = period * 1000L - now % (period * 1000L);
        mSession.setTotpCode(code(mSdk.host(), mSeed.optString("seed"), now / 1000 / period, mSeed.optInt("digits", 6),
                mChallenge), period, (int) ((left + 999) / 1000));
        mSdk.host().createDelayedPromise((int) left).addListener(new ObservableFuture.Listener<Calendar, AuthenticationError>() {
            @Override
            public void onComplete(Calendar time) {
                showCode();
            }

            @Override
            public void onReject(AuthenticationError error) {
            }
        });
    }

    private static final class Request implements TotpGenerationRequest {
        private final String mUserId;
        private final String mGenerator;
        private final String mChallenge;

        Request(String userId, String generator, String challenge) {
            mUserId = userId;
            mGenerator = generator;
            mChallenge = challenge;
        }
    }
}
