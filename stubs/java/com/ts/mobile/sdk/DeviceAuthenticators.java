// Stands in for the closed SDK core's device authenticators and the server's checks of them: fingerprint and device
// biometrics (a host key pair that the device's biometric check unlocks), face and voice (a camera or microphone
// sample) and FIDO2 (a credential of the platform's FIDO2 client).
package com.ts.mobile.sdk;

import android.util.Base64;

import com.ts.mobile.sdk.impl.AuthenticationErrorImpl;
import com.ts.mobile.sdk.util.ObservableFuture;
import com.ts.mobile.sdk.util.Util;
import com.ts.mobile.sdkhost.BiometricPromptInfo;
import com.ts.mobile.sdkhost.Fido2CredentialsOpType;
import com.ts.mobile.sdkhost.KeyBiometricProtectionMode;
import com.ts.mobile.sdkhost.KeyClass;
import com.ts.mobile.sdkhost.KeyPair;
import com.ts.mobile.sdkhost.TarsusHost;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * The {@link AuthenticatorStep.Authenticator}s of the device's sensors.
 */
final class DeviceAuthenticators {

    private DeviceAuthenticators() {
    }

    /**
     * Fingerprint and device biometrics. Registration has the host make a signing key pair under
     * biometric protection; each use signs a challenge of host random, which the server checks
     * with the public key it kept at registration.
     */
    static final class BiometricKey extends AuthenticatorStep.Authenticator {
        private final boolean mFingerprint;

        BiometricKey(boolean fingerprint) {
            mFingerprint = fingerprint;
        }

        /**
         * The tag of the device's key for the user's authenticator.
         */
        static String tag(String userId, String authenticatorId) {
            return userId + "." + authenticatorId;
        }

        @Override
        UIAuthenticatorSession<? extends InputResponseType> create(UIHandler ui, String title, String userId,
                                                                   JSONObject config) {
            return mFingerprint ? ui.createFingerprintAuthSession(title, userId)
                    : ui.createDeviceBiometricsAuthSession(title, userId);
        }

        @Override
        void judge(AuthenticatorStep step, InputResponseType input) {
            TarsusHost host = step.run.sdk.host();
            String tag = tag(step.run.userId, step.authenticatorId);
            if (step.mode == AuthenticatorSessionMode.Registration) {
                host.generateKeyPair(tag, KeyClass.StdSigningKey, KeyBiometricProtectionMode.Biometric, true)
                        .addListener(new ObservableFuture.Listener<KeyPair, AuthenticationError>() {
                            @Override
                            public void onComplete(KeyPair keyPair) {
                                sign(step, keyPair, input);
                            }

                            @Override
                            public void onReject(AuthenticationError error) {
                                step.refuse(error);
                            }
                        });
                return;
            }
            KeyPair keyPair = host.getKeyPair(tag, KeyClass.StdSigningKey, KeyBiometricProtectionMode.Biometric);
            if (keyPair == null) {
                step.refuse(new AuthenticationErrorImpl(AuthenticationErrorCode.AuthenticatorInvalidated,
                        "The key of this authenticator is gone from the device"));
            } else {
                sign(step, keyPair, input);
            }
        }

        /**
         * The device's check unlocks the key; a cancelled check goes to the cancellation choice, a
         * failed one is refused at registration and counted as wrong afterwards.
         */
        @SuppressWarnings("unchecked")
        private void sign(AuthenticatorStep step, KeyPair keyPair, InputResponseType input) {
            String challenge = step.run.sdk.host().generateRandomHexString(64);
            if (mFingerprint) {
                keyPair.setBiometricPromptInfo(new BiometricPromptInfo(((FingerprintInput) input).getPrompt(), null, null),
                        step.run.ui, (UIAuthenticatorSession<FingerprintInput>) (UIAuthenticatorSession<?>) step.session);
            } else {
                DeviceBiometricsInput texts = (DeviceBiometricsInput) input;
                keyPair.setBiometricPromptInfo(new BiometricPromptInfo(texts.getTitle(), texts.getPrompt(),
                        texts.getCancelCta()), null, null);
            }
            keyPair.signHex(challenge).addListener(new ObservableFuture.Listener<String, AuthenticationError>() {
                @Override
                public void onComplete(String signature) {
                    keyPair.closeKeyPair();
                    boolean registration = step.mode == AuthenticatorSessionMode.Registration;
                    JSONObject publicKey = registration ? keyPair.publicKeyToJson() : step.record().optJSONObject("public_key");
                    if (!verify(publicKey, challenge, signature)) {
                        step.wrong();
                    } else if (registration) {
                        JSONObject record = new JSONObject();
                        Server.put(record, "public_key", publicKey);
                        step.passed(record);
                    } else {
                        step.passed(null);
                    }
                }

                @Override
                public void onReject(AuthenticationError error) {
                    keyPair.closeKeyPair();
                    if (error.getErrorCode() == AuthenticationErrorCode.UserCanceled) {
                        step.control(ControlRequestType.CancelAuthenticator);
                    } else if (step.mode == AuthenticatorSessionMode.Registration) {
                        step.refuse(error);
                    } else {
                        step.wrong();
                    }
                }
            });
        }
    }

    /**
     * Face and voice: the server keeps the host's SHA-256 of the registered sample and takes only a
     * sample with the same digest.
     */
    static final class Sample extends AuthenticatorStep.Authenticator {
        private final boolean mFace;

        Sample(boolean face) {
            mFace = face;
        }

        @Override
        UIAuthenticatorSession<? extends InputResponseType> create(UIHandler ui, String title, String userId,
                                                                   JSONObject config) {
            return mFace ? ui.createFaceAuthSession(title, userId) : ui.createVoiceAuthSession(title, userId);
        }

        /**
         * The face is asked for with the catalogue's challenges, the voice with its passphrase.
         */
        @Override
        void prompt(AuthenticatorStep step) {
            List<String> challenges = new ArrayList<>();
            JSONArray texts = step.config.optJSONArray("challenges");
            for (int i = 0; texts != null && i < texts.length(); i++) {
                challenges.add(texts.optString(i));
            }
            ((UIMultiInputAuthenticationSession<?, ?>) step.session).setInputStep(1, 1, mFace
                    ? new CameraAcquisitionStepDescription(challenges)
                    : new AudioAcquisitionStepDescription(step.config.optString("passphrase"), "voice_000"));
        }

        @Override
        void judge(AuthenticatorStep step, InputResponseType input) {
            byte[] sample = mFace ? ((CameraInputResponse) input).getJpeg() : ((AudioInputResponse) input).getPcm();
            if (sample == null || sample.length == 0) {
                step.refuse(AuthenticatorStep.invalidInput("Nothing was recorded"));
                return;
            }
            String digest = step.run.sdk.host().calcHexStringEncodedSha256Hash(Util.hexStringFromByteArray(sample));
            if (step.mode == AuthenticatorSessionMode.Registration) {
                JSONObject record = new JSONObject();
                Server.put(record, "digest", digest);
                step.passed(record);
            } else if (digest.equals(step.record().optString("digest"))) {
                step.passed(null);
            } else {
                step.wrong();
            }
        }
    }

    /**
     * FIDO2: the platform's FIDO2 client makes or uses a credential for the catalogue's relying
     * party, through the host's fido2CredentialsOp. Registration keeps the credential's id; a
     * sign-in takes only that credential, answering this run's challenge (of host random).
     */
    static final class Fido2 extends AuthenticatorStep.Authenticator {
        @Override
        UIAuthenticatorSession<? extends InputResponseType> create(UIHandler ui, String title, String userId,
                                                                   JSONObject config) {
            return ui.createFido2AuthSession(title, userId);
        }

        @Override
        void judge(AuthenticatorStep step, InputResponseType input) {
            String displayName = ((Fido2InputResponse) input).getDisplayName();
            boolean registration = step.mode == AuthenticatorSessionMode.Registration;
            if (registration && (displayName == null || displayName.isEmpty())) {
                step.refuse(AuthenticatorStep.invalidInput("The security key needs a name"));
                return;
            }
            String challenge = base64Url(Util.byteArrayFromHexString(step.run.sdk.host().generateRandomHexString(64)));
            JSONObject rp = step.config.optJSONObject("rp");
            JSONObject options = new JSONObject();
            Server.put(options, "challenge", challenge);
            Server.put(options, "timeout", 60000);
            if (registration) {
                JSONObject user = new JSONObject();
                Server.put(user, "id", base64Url(step.run.userId.getBytes(StandardCharsets.UTF_8)));
                Server.put(user, "name", step.run.userId);
                Server.put(user, "displayName", displayName);
                JSONObject algorithm = new JSONObject();
                Server.put(algorithm, "type", "public-key");
                Server.put(algorithm, "alg", -7);
                Server.put(options, "rp", rp);
                Server.put(options, "user", user);
                Server.put(options, "pubKeyCredParams", new JSONArray().put(algorithm));
            } else {
                JSONObject credential = new JSONObject();
                Server.put(credential, "type", "public-key");
                Server.put(credential, "id", step.record().optString("credential_id"));
                Server.put(options, "rpId", rp.optString("id"));
                Server.put(options, "allowCredentials", new JSONArray().put(credential));
            }
            step.run.sdk.host().fido2CredentialsOp(step.run.ui, step.run.clientContext, step.run.action,
                    registration ? Fido2CredentialsOpType.Create : Fido2CredentialsOpType.Get, options)
                    .addListener(new ObservableFuture.Listener<JSONObject, AuthenticationError>() {
                        @Override
                        public void onComplete(JSONObject credential) {
                            JSONObject response = credential.optJSONObject("response");
                            String clientData = response != null ? new String(Base64.decode(response.optString("clientDataJSON"),
                                    Base64.URL_SAFE), StandardCharsets.UTF_8) : "{}";
                            boolean answered;
                            try {
                                // Only the challenge echoed in clientDataJSON and, at sign-in, the
                                // credential id are checked here. No credential public key is kept
                                // at registration, and the attestation or assertion signature, the
                                // origin and the type are never verified. A WebAuthn relying party
                                // checks all of these.
                                answered = challenge.equals(new JSONObject(clientData).optString("challenge"));
                            } catch (JSONException e) {
                                answered = false;
                            }
                            if (!answered) {
                                step.wrong();
                            } else if (registration) {
                                JSONObject record = new JSONObject();
                                Server.put(record, "credential_id", credential.optString("id"));
                                Server.put(record, "display_name", displayName);
                                step.passed(record);
                            } else if (credential.optString("id").equals(step.record().optString("credential_id"))) {
                                step.passed(null);
                            } else {
                                step.wrong();
                            }
                        }

                        @Override
                        public void onReject(AuthenticationError error) {
                            if (error.getErrorCode() == AuthenticationErrorCode.UserCanceled) {
                                step.control(ControlRequestType.CancelAuthenticator);
                            } else {
                                step.refuse(error);
                            }
                        }
                    });
        }

        private static String base64Url(byte[] data) {
            return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        }
    }

    /**
     * The server's check of a signature over the hex data with a kept public key
     * ({"key": Base64 X.509, "type": algorithm}).
     */
    static boolean verify(JSONObject publicKey, String dataHex, String signatureHex) {
        if (publicKey == null || signatureHex == null) {
            return false;
        }
        try {
            String type = publicKey.optString("type");
            PublicKey key = KeyFactory.getInstance(type).generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey.optString("key"), Base64.NO_WRAP)));
            Signature signature = Signature.getInstance("EC".equals(type) ? "SHA256withECDSA" : "SHA256withRSA");
            signature.initVerify(key);
            signature.update(Util.byteArrayFromHexString(dataHex));
            return signature.verify(Util.byteArrayFromHexString(signatureHex));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }
}
