// Stands in for the SDK core's host interface: the native services (storage, crypto, keys, device
// data, timers, FIDO, two-party signing, strings) that the core asks of the application side.
package com.ts.mobile.sdkhost;

import com.ts.mobile.sdk.AuthenticationError;
import com.ts.mobile.sdk.CollectorType;
import com.ts.mobile.sdk.LogLevel;
import com.ts.mobile.sdk.PolicyAction;
import com.ts.mobile.sdk.TransmitSDKLogger;
import com.ts.mobile.sdk.UIHandler;
import com.ts.mobile.sdk.util.PromiseFuture;
import com.ts.mobile.tarsusplugin.TarsusPlugin;

import org.json.JSONObject;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

public interface TarsusHost {

    PromiseFuture<Boolean, AuthenticationError> initialize(List<CollectorType> enabledCollectors);

    PromiseFuture<TarsusPlugin, AuthenticationError> loadPlugin(String configHandle);

    void setLogLevel(LogLevel level);

    void log(LogLevel level, String category, String message);

    void setExternalLogger(TransmitSDKLogger logger);

    void setDebugIndicatorVisible(Boolean visible);

    PromiseFuture<CollectionResult, Void> promiseCollectionResult(List<CollectorType> collectors);

    String generateRandomHexString(Integer numChars);

    PromiseFuture<String, Void> generatePbkdf2HmacSha1HexString(String saltHexString, String passwordHex, Integer resultLengthBytes, Integer rounds);

    String calcHexStringEncodedSha256Hash(String dataHex);

    String calcHexStringEncodedSha512Hash(String dataHex);

    String calcHexStringEncodedHmacSha1HashWithHexEncodedKey(String keyHex, String dataHex);

    SymmetricKey importVolatileSymmetricKey(String keyMaterialHex, KeyClass keyClass);

    void writeStorageKey(String identifier, JSONObject json);

    JSONObject readStorageKey(String identifier);

    void deleteStorageKey(String identifier);

    JSONObject readSessionStorageKey(String identifier);

    void writeSessionStorageKey(String identifier, JSONObject data);

    void deleteSessionStorageKey(String identifier);

    PromiseFuture<String, AuthenticationError> generateKeyPairExternalRepresentation(KeyClass keyClass);

    PromiseFuture<String, AuthenticationError> generateHexSeededKeyPairExternalRepresentation(KeyClass keyClass, String hexSeed, String hostVersion, String prevEccSeedChecksum);

    KeyPair importVolatileKeyPair(KeyClass keyClass, String keyMaterialHex);

    KeyPair importVolatileKeyPairFromPublicKeyHex(KeyClass keyClass, String keyMaterialHex);

    PromiseFuture<KeyPair, AuthenticationError> generateKeyPair(String tag, KeyClass keyClass, KeyBiometricProtectionMode protectionMode, Boolean allowRegenerate);

    KeyPair getKeyPair(String tag, KeyClass keyClass, KeyBiometricProtectionMode protectionMode);

    void deleteKeyPair(String tag);

    PromiseFuture<String, Void> queryAsyncHostInfo(AsyncHostInformationKey infoKey);

    String queryHostInfo(HostInformationKey infoKey);

    Calendar getCurrentTime();

    PromiseFuture<Calendar, AuthenticationError> createDelayedPromise(Integer delayMs);

    PromiseFuture<JSONObject, AuthenticationError> fidoClientXact(UIHandler uiHandler, Map<String, Object> correlationVector, PolicyAction policyAction, JSONObject uafMsg);

    PromiseFuture<JSONObject, AuthenticationError> fido2CredentialsOp(UIHandler uiHandler, Map<String, Object> correlationVector, PolicyAction policyAction, Fido2CredentialsOpType opType, JSONObject requestOptions);

    PromiseFuture<DyadicOperationHandle, AuthenticationError> dyadicEnroll(String identifier, JSONObject arguments);

    PromiseFuture<DyadicOperationHandle, AuthenticationError> dyadicSign(String privateImportKey, String arguments);

    PromiseFuture<DyadicOperationHandle, AuthenticationError> dyadicDelete(String privateImportKey);

    PromiseFuture<DyadicOperationHandle, AuthenticationError> dyadicRefreshToken(String privateImportKey);

    String getString(String key, String locale);

    String getPreferredLocale();

    String getUIStyles();
}
