/*
 * A Robolectric shadow replaces Fido2ApiClient's register and sign calls, and touch then plays the
 * security key answering the request. Each get…PendingIntent call stores its options in one static
 * field and returns a finished Task holding an immutable PendingIntent. touch reads the last
 * stored request and builds a WebAuthn credential, which it returns serialized in an Intent under
 * Fido.FIDO2_KEY_CREDENTIAL_EXTRA. Registration creates a P-256 key pair and keeps it in a static
 * map. Sign-in looks that key up, so a sign-in needs a registration earlier in the same process,
 * and touch needs a request stored before it.
 */
package com.zalrivia.eac;

import android.app.PendingIntent;
import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.fido.Fido;
import com.google.android.gms.fido.fido2.Fido2ApiClient;
import com.google.android.gms.fido.fido2.api.common.AuthenticatorAssertionResponse;
import com.google.android.gms.fido.fido2.api.common.AuthenticatorAttestationResponse;
import com.google.android.gms.fido.fido2.api.common.AuthenticatorResponse;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredential;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialCreationOptions;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialRequestOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the device's part of FIDO2: Play services' FIDO2 service and a security key on this device.
 * The served client hands out a pending intent for the request; {@link #touch} is the key's answer to it (a new
 * EC P-256 key pair per registration, a real signature per sign-in), as the result extra Play services gives.
 */
@Implements(Fido2ApiClient.class)
public class ShadowFido2ApiClient {

    /**
     * Keyed by the base64url credential id. Being static, these keys outlive one shadow instance,
     * and nothing here removes entries.
     */
    private static final Map<String, KeyPair> keys = new HashMap<>();
    /**
     * The options of the latest register or sign call. Each call overwrites it, and touch answers
     * only this one.
     */
    private static Object request;

    @Implementation
    protected Task<PendingIntent> getRegisterPendingIntent(PublicKeyCredentialCreationOptions options) {
        return pending(options);
    }

    @Implementation
    protected Task<PendingIntent> getSignPendingIntent(PublicKeyCredentialRequestOptions options) {
        return pending(options);
    }

    private static Task<PendingIntent> pending(Object options) {
        request = options;
        // Tasks.forResult gives an already completed task, so the caller's listeners run without
        // any waiting.
        return Tasks.forResult(PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                new Intent("com.google.android.gms.fido.fido2.FIDO2"), PendingIntent.FLAG_IMMUTABLE));
    }

    /**
     * The key's answer to the last request, for {@code challenge} (null: the one asked), as the result's data.
     */
    public static Intent touch(byte[] challenge) throws Exception {
        // Any stored object other than creation options, null included, takes the sign path.
        // Calling touch before any request therefore fails on the cast value's getRpId.
        boolean create = request instanceof PublicKeyCredentialCreationOptions;
        String rpId = create ? ((PublicKeyCredentialCreationOptions) request).getRp().getId()
                : ((PublicKeyCredentialRequestOptions) request).getRpId();
        // A non-null challenge replaces the request's, so the client data can carry a value other
        // than the one asked.
        if (challenge == null) {
            challenge = create ? ((PublicKeyCredentialCreationOptions) request).getChallenge()
                    : ((PublicKeyCredentialRequestOptions) request).getChallenge();
        }
        JSONObject clientData = new JSONObject().put("type", create ? "webauthn.create" : "webauthn.get")
                .put("challenge", base64Url(challenge)).put("origin", "https://" + rpId);
        byte[] clientDataJson = clientData.toString().getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream authData = new ByteArrayOutputStream();
        // The first 32 bytes of authenticator data are the SHA-256 of the relying party id.
        authData.write(MessageDigest.getInstance("SHA-256").digest(rpId.getBytes(StandardCharsets.UTF_8)));
        byte[] id;
        AuthenticatorResponse response;
        if (create) {
            id = new byte[16];
            new SecureRandom().nextBytes(id);
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            KeyPair pair = generator.generateKeyPair();
            keys.put(base64Url(id), pair);
            // flags user present + attested credential data, counter 0, no AAGUID, the id, the COSE key
            authData.write(new byte[]{0x41, 0, 0, 0, 0});
            authData.write(new byte[16]);
            // The credential id length is a two-byte big-endian value with the high byte fixed at
            // 0. This holds for ids up to 255 bytes; here it is 16.
            authData.write(new byte[]{0, (byte) id.length});
            authData.write(id);
            ECPublicKey key = (ECPublicKey) pair.getPublic();
            // A CBOR map of 5 entries: kty(1)=2 (EC2), alg(3)=-7 (0x26, ES256), crv(-1 as 0x20)=1
            // (P-256), then x(-2 as 0x21) as a 32-byte byte string (0x58 0x20).
            authData.write(new byte[]{(byte) 0xa5, 1, 2, 3, 0x26, 0x20, 1, 0x21, 0x58, 0x20});
            authData.write(coordinate(key.getW().getAffineX()));
            // The key -3 (0x22) is y, again a 32-byte byte string.
            authData.write(new byte[]{0x22, 0x58, 0x20});
            authData.write(coordinate(key.getW().getAffineY()));
            // CBOR {"fmt": "none", "attStmt": {}, "authData": bytes}
            ByteArrayOutputStream attestation = new ByteArrayOutputStream();
            // The one-byte length after 0x58 holds because authData is 148 bytes. That is 32 hash
            // + 1 flags + 4 counter + 16 AAGUID + 2 length + 16 id + 77 COSE key; (byte) 148
            // writes 0x94.
            attestation.write(new byte[]{(byte) 0xa3, 0x63, 'f', 'm', 't', 0x64, 'n', 'o', 'n', 'e',
                    0x67, 'a', 't', 't', 'S', 't', 'm', 't', (byte) 0xa0, 0x68, 'a', 'u', 't', 'h', 'D', 'a', 't', 'a',
                    0x58, (byte) authData.size()});
            authData.writeTo(attestation);
            response = construct(AuthenticatorAttestationResponse.class, id, clientDataJson, attestation.toByteArray(),
                    new String[0]);
        } else {
            // Only the first allow-list entry is answered. An empty list throws, and an id not
            // registered in this process gives a null key and fails in initSign.
            id = ((PublicKeyCredentialRequestOptions) request).getAllowList().get(0).getId();
            // flags user present + verified, counter 0
            authData.write(new byte[]{0x05, 0, 0, 0, 0});
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initSign(keys.get(base64Url(id)).getPrivate());
            // The signed bytes are authData followed by the SHA-256 of the client data JSON.
            // SHA256withECDSA hashes them once more and yields a DER signature.
            signature.update(authData.toByteArray());
            signature.update(MessageDigest.getInstance("SHA-256").digest(clientDataJson));
            response = construct(AuthenticatorAssertionResponse.class, id, clientDataJson, authData.toByteArray(),
                    signature.sign(), null);
        }
        // The string id uses the same base64url form as the keys map.
        PublicKeyCredential credential = new PublicKeyCredential.Builder().setId(base64Url(id)).setRawId(id)
                .setResponse(response).build();
        return new Intent().putExtra(Fido.FIDO2_KEY_CREDENTIAL_EXTRA, credential.serializeToBytes());
    }

    /**
     * Play services builds its responses itself: their constructors are package-private.
     */
    private static AuthenticatorResponse construct(Class<? extends AuthenticatorResponse> type, Object... values)
            throws Exception {
        // This takes the first declared constructor. The values must match its parameters in
        // count, order and type, or newInstance throws.
        Constructor<?> constructor = type.getDeclaredConstructors()[0];
        constructor.setAccessible(true);
        return (AuthenticatorResponse) constructor.newInstance(values);
    }

    private static byte[] coordinate(BigInteger value) {
        byte[] bytes = value.toByteArray();
        byte[] fixed = new byte[32];
        // toByteArray may give 33 bytes (a leading sign byte when the top bit is set) or fewer
        // than 32. Copying the last min(len, 32) bytes right-aligned fixes the width. For example,
        // 33 bytes drop byte 0, and 31 bytes gain one leading zero.
        int n = Math.min(bytes.length, 32);
        System.arraycopy(bytes, bytes.length - n, fixed, 32 - n, n);
        return fixed;
    }

    private static String base64Url(byte[] data) {
        // URL_SAFE uses '-' and '_', and NO_PADDING drops '='. A 16-byte id becomes 22 characters.
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
