// Stands in for the SDK core's key pair interface: a private key held by the host, used by tag.
package com.ts.mobile.sdkhost;

import com.ts.mobile.sdk.AuthenticationError;
import com.ts.mobile.sdk.FingerprintInput;
import com.ts.mobile.sdk.UIAuthenticatorSession;
import com.ts.mobile.sdk.UIHandler;
import com.ts.mobile.sdk.util.PromiseFuture;

import org.json.JSONObject;

public interface KeyPair {

    KeyClass getKeyClass();

    String getTag();

    KeyBiometricProtectionMode getBioProtected();

    void setBiometricPromptInfo(BiometricPromptInfo biometricPromptInfo, UIHandler uiHandler, UIAuthenticatorSession<FingerprintInput> session);

    void closeKeyPair();

    JSONObject publicKeyToJson();

    PromiseFuture<String, AuthenticationError> signHex(String inputHex);

    PromiseFuture<String, AuthenticationError> encrypt(String hexPayload);

    PromiseFuture<String, AuthenticationError> decrypt(String hexPayload);

    PromiseFuture<String, AuthenticationError> wrapSymmetricKey(SymmetricKey key);

    PromiseFuture<SymmetricKey, AuthenticationError> unwrapSymmetricKeyHex(String hexPayload, KeyClass keyClass);

    PromiseFuture<KeyPair, AuthenticationError> unwrapAsymmetricKeyPairFromPrivateKeyHex(String hexPayload, KeyClass keyClass);
}
