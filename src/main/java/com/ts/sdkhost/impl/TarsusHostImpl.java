/*
 * Connects an authentication engine to Android by turning its requests for hashing, key storage
 * and lookup, device facts, FIDO flows, localized strings and timers into calls on a
 * dependency-injected root component, platform APIs and helper activities. The constructor must
 * run first: it builds the root component and publishes it through a static field, makes sure the
 * master key exists, and migrates legacy per-user preferences into global storage. It then flags
 * async initialization. Every asynchronous method returns a PromiseFuture that is settled either
 * at once or from a callback, while several synchronous methods log and return null instead of
 * throwing. Key lookup and deletion retry with a legacy tag form when the tag as given fails.
 * Persistent JSON is kept as strings in global storage, and session JSON is kept only in an
 * in-memory map owned by this instance.
 */
package com.ts.sdkhost.impl;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dyadicsec.mobile.DYMobile;
import com.ts.common.api.TSLog;
import com.ts.common.api.core.collection.CollectionAPI;
import com.ts.common.api.core.encryption.CryptographyProvider;
import com.ts.common.api.core.encryption.Encryptor;
import com.ts.common.internal.core.external_authenticators.device.native_bio.BiometricCryptographyProvider;
import com.ts.common.internal.core.logger.Log;
import com.ts.common.internal.core.storage.LegacyPreferencesGlobalStorageService;
import com.ts.common.internal.core.storage.LegacyPreferencesUserStorageService;
import com.ts.common.internal.core.utils.XmaFile;
import com.ts.common.internal.core.web.data.controlflow.authentication.AuthenticationMethodType;
import com.ts.common.internal.di.Dagger2Helper;
import com.ts.common.internal.di.modules.SystemServiceModule;
import com.ts.mobile.sdk.AuthenticationError;
import com.ts.mobile.sdk.AuthenticationErrorCode;
import com.ts.mobile.sdk.CollectorType;
import com.ts.mobile.sdk.LogLevel;
import com.ts.mobile.sdk.PolicyAction;
import com.ts.mobile.sdk.StartActivityReason;
import com.ts.mobile.sdk.TransmitSDKLogger;
import com.ts.mobile.sdk.UIHandler;
import com.ts.mobile.sdk.impl.AuthenticationErrorImpl;
import com.ts.mobile.sdk.util.ObservableFuture;
import com.ts.mobile.sdk.util.PromiseFuture;
import com.ts.mobile.sdk.util.Util;
import com.ts.mobile.sdkhost.AsyncHostInformationKey;
import com.ts.mobile.sdkhost.CollectionResult;
import com.ts.mobile.sdkhost.Consts;
import com.ts.mobile.sdkhost.DyadicOperationHandle;
import com.ts.mobile.sdkhost.Fido2CredentialsOpType;
import com.ts.mobile.sdkhost.HostInformationKey;
import com.ts.mobile.sdkhost.KeyBiometricProtectionMode;
import com.ts.mobile.sdkhost.KeyClass;
import com.ts.mobile.sdkhost.KeyPair;
import com.ts.mobile.sdkhost.SymmetricKey;
import com.ts.mobile.sdkhost.TarsusHost;
import com.ts.mobile.tarsus.TarsusEngine;
import com.ts.mobile.tarsus.TarsusPluginManager;
import com.ts.mobile.tarsusplugin.TarsusPlugin;
import com.ts.sdkhost.di.RootComponent;
import com.ts.sdkhost.di.RootModule;
import com.ts.sdkhost.impl.dyadic.DyadicOperationDeleteHandle;
import com.ts.sdkhost.impl.dyadic.DyadicOperationEnrollHandle;
import com.ts.sdkhost.impl.dyadic.DyadicOperationRefreshTokenHandle;
import com.ts.sdkhost.impl.dyadic.DyadicOperationSignHandle;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every key, storage and crypto call goes through mRootComponent, and the same component is also
 * reachable through the static sRootComponent by code that holds no reference to this instance.
 */
public class TarsusHostImpl implements TarsusHost {

    private static final String TAG = Log.getLogTag(TarsusHostImpl.class);

    /**
     * Assigned only by queryHostInfo for DyadicPresent, where referencing the class literal is the
     * presence probe.
     */
    public static Class<?> dyadicClass;
    /**
     * Receives the public key found by generateKeyPair's existence check for a tag.
     */
    public PublicKey mDummyKey;

    /**
     * Assigned in the constructor, so it is null until the first instance is built and afterwards
     * refers to the component of the most recently built instance.
     */
    @SuppressWarnings("WeakerAccess")
    public static RootComponent sRootComponent = null;

    /**
     * Created in the constructor from the context and engine; loadPlugin delegates to it.
     */
    private TarsusPluginManager mPluginManager;

    /**
     * String forms of booleans returned by queryHostInfo and queryAsyncHostInfo, whose answers are
     * always strings.
     */
    private static final String TARSUS_QUERY_TRUE = "true";
    private static final String TARSUS_QUERY_FALSE = "false";

    /**
     * Created in the constructor; generateRandomHexString recreates it if it is ever null.
     */
    private SecureRandom mRandom;
    private RootComponent mRootComponent;
    /**
     * Main-looper handler created on the first createDelayedPromise call and reused afterwards.
     */
    private Handler mHandler;
    private Context mContext;
    /**
     * Cache used by getString: mResources holds resources for the language in mCurrentLocale,
     * getString swaps both when another available locale is requested, and it sets mResources to
     * null when a requested locale is unavailable, which makes getPreferredLocale fall back to the
     * context's configuration.
     */
    private Resources mResources;
    private String mCurrentLocale;
    /**
     * Lives only in memory and is lost when this instance is discarded, unlike the global storage
     * behind readStorageKey and writeStorageKey.
     */
    private Map<String, JSONObject> sessionStorage;

    /**
     * Category passed to log() by the migration steps.
     */
    private static final String HOST_LOG_CATEGORY = "host";

    /**
     * Order matters here: the root component must exist before the master key is generated and
     * before migration, which writes through its global storage service, and asyncInitializer is
     * flagged only after both have finished.
     */
    public TarsusHostImpl(Context context, TarsusEngine tarsusEngine) {
        // Works before any field is assigned because the Version branch of queryHostInfo reads no
        // fields; other keys would dereference the still-null root component.
        Log.w(TAG, String.format(Locale.US, "*** Initializing TS SDK *** %s ***", queryHostInfo(HostInformationKey.Version)));
        mRandom = new SecureRandom();
        sessionStorage = new HashMap<>();

        mContext = context;
        mPluginManager = new TarsusPluginManager(context, tarsusEngine);

        mRootComponent = Dagger2Helper.buildComponent(RootComponent.class, new RootModule(context), new SystemServiceModule());
        sRootComponent = mRootComponent;
        Log.setLogLevel(5);

        //Generate a key if required.
        mRootComponent.encryptor().generateMasterKeyIfNeeded();
        // Runs on every construction; it finds nothing to do once every legacy username has been
        // removed from the known-users list.
        migrateStoredDataIfRequired();

        // Called only after key generation and migration have returned.
        mRootComponent.asyncInitializer().wasInitialized(true);

        mResources = mContext.getResources();
        // Language code only, for example "en", which getString compares with a requested locale
        // to decide whether the cached resources already match.
        mCurrentLocale = mResources.getConfiguration().locale.getLanguage();
    }

    @Override
    public PromiseFuture<Boolean, AuthenticationError> initialize(@NonNull List<CollectorType> enabledCollectors) {
        final PromiseFuture<Boolean, AuthenticationError> promise = new PromiseFuture<>();
        // Pre-sized to the input, but collector types without a mapping are logged and left out,
        // so the array passed on can be shorter than the input; an empty input gives an empty
        // array.
        List<String> cc = new ArrayList<>(enabledCollectors.size());
        for (CollectorType c: enabledCollectors) {
            switch (c) {
                case Accounts:
                    cc.add("accounts");
                    break;
                case DeviceDetails:
                    cc.add("device_details");
                    break;
                case Bluetooth:
                    cc.add("bt_accessories");
                    break;

                case Location:
                    cc.add("location");
                    break;
                case LocationCountry:
                    cc.add("country");
                    break;
                case Contacts:
                    cc.add("contacts");
                    break;
                case Owner:
                    cc.add("owner_details");
                    break;
                case Software:
                    cc.add("installed_packages");
                    break;
                case ExternalSDKDetails:
                    cc.add("external_sdk_details");
                    break;
                case HWAuthenticators:
                    cc.add("hw_authenticators");
                    break;
                case AppPermissions:
                    cc.add("app_permissions");
                    break;
                default:
                    Log.w(TAG, "Unhandled collector type: " + c.name());
            }
        }

        CollectionAPI.setEnabledCollectors(cc.toArray(new String[0]));

        // Catches Throwable so that errors as well as exceptions thrown by verification end up as
        // a rejection instead of escaping to the caller.
        try {
            XmaFile.verify();
            promise.complete(true);
        } catch (Throwable e) {
            promise.reject(new AuthenticationErrorImpl(AuthenticationErrorCode.Internal, String.format("failed to verify XMA signatures: %s", e.getMessage())));
        }
        return promise;
    }

    @Override
    public PromiseFuture<TarsusPlugin, AuthenticationError> loadPlugin(@NonNull String configHandle) {
        final PromiseFuture<TarsusPlugin, AuthenticationError> promise = new PromiseFuture<>();
        try {
            promise.complete(mPluginManager.loadPlugin(configHandle));
        } catch (AuthenticationError ae) {
            promise.reject(ae);
        }
        return promise;
    }

    @Override
    public void setLogLevel(@NonNull LogLevel level) {
        switch (level) {
            case Error:
            case Critical:
                Log.setLogLevel(1);
                break;
            case Warning:
                Log.setLogLevel(2);
                break;
            case Info:
                Log.setLogLevel(3);
                break;
            case Debug:
                Log.setLogLevel(4);
                break;
            default:
                Log.setLogLevel(0);
                break;
        }
    }

    @Override
    public void log(@NonNull LogLevel level, @NonNull String category, @NonNull String message) {
         switch (level) {
            case Error:
            case Critical:
                Log.e(category, message);
                break;
            case Warning:
                Log.w(category, message);
                break;
            case Info:
                Log.i(category, message);
                break;
            case Debug:
                Log.d(category, message);
                break;
            default:
                // do nothing
         }
    }

    @Override
    public void setExternalLogger(@NonNull final TransmitSDKLogger logger) {
        Log.addLogger(new TSLog.Logger() {
            @Override
            public void log(int priority, @NonNull String tag, @NonNull String msg, @Nullable Throwable tr) {
                LogLevel l;
                switch (priority) {
                    case 1:
                        l = LogLevel.Error;
                        break;
                    case 2:
                        l = LogLevel.Warning;
                        break;
                    case 3:
                        l = LogLevel.Info;
                        break;
                    case 4:
                        l = LogLevel.Debug;
                        break;
                    default:
                        l = LogLevel.Off;
                        break;
                }
                logger.log(l, tag, msg + (tr != null ? "(" + tr.toString() + ")" : ""));
            }
        });
    }

    @Override
    public void setDebugIndicatorVisible(@NonNull Boolean visible) {
        if (visible) {
            Toast.makeText(mContext, "Journey is being debugged", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(mContext, "Journey execution resumed", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public PromiseFuture<CollectionResult, Void> promiseCollectionResult(@Nullable List<CollectorType> collectors) {
        final PromiseFuture<CollectionResult, Void> result = new PromiseFuture<>();
        mRootComponent.collectionAPI().collectAllData(new CollectionAPI.CollectionCallback() {
            @Override
            public void collectionComplete(com.ts.common.api.core.collection.CollectionResult collectionResult) {
                result.complete(new CollectionResultImpl(collectionResult));
            }
        }, null);
        return result;
    }

    @Override
    public String generateRandomHexString(@NonNull Integer numChars) {
        if (mRandom == null) {
            mRandom = new SecureRandom();
        }
        byte[] randomBytes = new byte[numChars / 2];
        mRandom.nextBytes(randomBytes);

        return Util.hexStringFromByteArray(randomBytes);
    }

    @Override
    public PromiseFuture<String, Void> generatePbkdf2HmacSha1HexString(
            @NonNull String saltHexString, @NonNull String passwordHex, @NonNull Integer resultLengthBytes, @NonNull Integer rounds) {
        PromiseFuture<String, Void> result = new PromiseFuture<>();

        byte[] salt = Util.byteArrayFromHexString(saltHexString);
        String passwordStr = new String(Util.byteArrayFromHexString(passwordHex));
        result.complete(Util.hexStringFromByteArray(mRootComponent.encryptor()
                .generateKey(passwordStr.toCharArray(), salt, rounds, (resultLengthBytes * 8)).getEncoded()));
        return result;
    }


    @Override
    public String calcHexStringEncodedSha256Hash(@NonNull String dataHex) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA256");
            return Util.hexStringFromByteArray(digest.digest(Util.byteArrayFromHexString(dataHex)));
        } catch (Throwable t) {
            Log.e(TAG, "failed to sign data", t);
            return null;
        }
    }

    @Override
    public String calcHexStringEncodedSha512Hash(@NonNull String dataHex) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA512");
            return Util.hexStringFromByteArray(digest.digest(Util.byteArrayFromHexString(dataHex)));
        } catch (Throwable t) {
            Log.e(TAG, "failed to sign data", t);
            return null;
        }
    }

    @Override
    public String calcHexStringEncodedHmacSha1HashWithHexEncodedKey(@NonNull String keyHex, @NonNull String dataHex) {
        try {
            Mac mac = Mac.getInstance("HMACSHA1");
            SecretKeySpec signingKey = new SecretKeySpec(Util.byteArrayFromHexString(keyHex), mac.getAlgorithm());
            mac.init(signingKey);
            return Util.hexStringFromByteArray(mac.doFinal(Util.byteArrayFromHexString(dataHex)));
        } catch (Throwable t) {
            Log.e(TAG, "failed to sign data", t);
            return null;
        }
    }

    @Override
    public SymmetricKey importVolatileSymmetricKey(@NonNull String keyMaterialHex, @NonNull KeyClass keyClass) {
        return new SymmetricKeyImpl(keyClass, mRootComponent.encryptor(), Util.byteArrayFromHexString(keyMaterialHex));
    }

    @Override
    public void writeStorageKey(@NonNull String identifier, @NonNull JSONObject json) {
        mRootComponent.globalStorageService().writeString(identifier, json.toString());
    }

    @Override
    public JSONObject readStorageKey(@NonNull String identifier) {
        try {
            String value = mRootComponent.globalStorageService().readString(identifier);
            if (value == null) {
                value = "{}";
            }
            return new JSONObject(value);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to get data for key: " + identifier, e);
        }

        return null;
    }

    @Override
    public PromiseFuture<String, AuthenticationError> generateKeyPairExternalRepresentation(@NonNull KeyClass keyClass) {
        PromiseFuture<String, AuthenticationError> result = new PromiseFuture<>();

        try {
            switch (keyClass) {
                case FidoECCSigningKey:
                    VolatileKeyPairImpl pub = new VolatileRawEcKeyPairImpl(null, false, mRootComponent.encryptor());
                    result.complete(pub.export());
                    pub.closeKeyPair();
                    break;
                default:
                    throw new Exception("Key class does not support external representation generation: " + keyClass);
            }
        } catch (Exception e) {
            result.reject(new AuthenticationErrorImpl(AuthenticationErrorCode.Internal, "Error generating key external representation: " + e));
        }

        return result;
    }

    @Override
    public PromiseFuture<String, AuthenticationError> generateHexSeededKeyPairExternalRepresentation(@NonNull KeyClass keyClass, @NonNull String hexSeed, @NonNull String hostVersion, @Nullable String prevEccSeedChecksum) {
        PromiseFuture<String, AuthenticationError> result = new PromiseFuture<>();

        try {
            switch (keyClass) {
                case FidoECCSigningKey:
                    byte[] seed = Util.byteArrayFromHexString(hexSeed);
                    VolatileKeyPairImpl pub = new VolatileRawEcKeyPairImpl(seed,
                            mRootComponent.encryptor(), false);

                    // On API levels above 30, regenerate with the native random BigInteger implementation
                    // when the public key checksum differs from the previously known one.
                    if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.R) &&
                        (prevEccSeedChecksum != null) &&
                        (hostVersion.compareTo("s2") < 0)) {
                        // The checksum is SHA-256 over the raw public key bytes: the Base64 "key"
                        // field is decoded, hex-encoded and hashed, giving a hex string in the
                        // same form as prevEccSeedChecksum.
                        String compareEccSeedCheckSum = calcHexStringEncodedSha256Hash(Util.hexStringFromByteArray(Base64.decode(pub.publicKeyToJson().getString("key"), Base64.NO_WRAP)));

                        if (!compareEccSeedCheckSum.equals(prevEccSeedChecksum)) {
                            Log.d(TAG, "falling back to Android 12 native random BigInteger on raw seeded EC key pair generation");
                            // The first pair is closed before it is replaced so it is not left
                            // open.
                            pub.closeKeyPair();
                            pub = new VolatileRawEcKeyPairImpl(seed,
                                mRootComponent.encryptor(), true);
                        }
                    }

                    // Whichever pair remains is exported and then closed.
                    result.complete(pub.export());
                    pub.closeKeyPair();
                    break;
                default:
                    throw new Exception("Key class does not support external representation generation: " + keyClass);
            }
        } catch (Exception e) {
            result.reject(new AuthenticationErrorImpl(AuthenticationErrorCode.Internal, "Error generating key external representation: " + e));
        }

        return result;
    }

    @Override
    public KeyPair importVolatileKeyPair(@NonNull KeyClass keyClass, @NonNull String keyMaterialHex) {
        try {
            switch(keyClass) {
                case FidoECCSigningKey:
                    return new VolatileRawEcKeyPairImpl(
                            keyMaterialHex,
                            mRootComponent.encryptor());
                default:
                    throw new Exception("Key class does not support external representation import: " + keyClass);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error generating key external representation", e);
            return null;
        }
    }

    @Override
    public KeyPair importVolatileKeyPairFromPublicKeyHex(@NonNull KeyClass keyClass, @NonNull String keyMaterialHex) {
        try {
            switch(keyClass) {
                case FidoECCSigningKey:
                    return new VolatileRawEcKeyPairImpl(
                            keyMaterialHex,
                            true,
                            mRootComponent.encryptor());
                default:
                    throw new Exception("Key class does not support external representation import: " + keyClass);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error generating key external representation", e);
            return null;
        }
    }

    @Override
    public PromiseFuture<KeyPair, AuthenticationError> generateKeyPair(
            @NonNull final String tag, @NonNull KeyClass keyClass, @NonNull final KeyBiometricProtectionMode protectionMode, @NonNull final Boolean allowRegenerate) {
        final PromiseFuture<KeyPair, AuthenticationError> promise = new PromiseFuture<>();

        final boolean requiresBio = (protectionMode != KeyBiometricProtectionMode.None);

        Encryptor ec = mRootComponent.encryptor();

        final CryptographyProvider cp;
        if (requiresBio) {
            cp = mRootComponent.biometricSignatureProvider();
        } else {
            cp = ec;
        }

        //handle key regeneration prevention
        try{
            // A thrown exception here means no key exists under the tag, which is the normal path;
            // the probe goes to the encryptor even when the biometric provider will generate the
            // key.
            mDummyKey = ec.getPublicKey(tag);
            Log.w(TAG, "key for already exists for tag: " + tag);
            if (allowRegenerate){
                Log.d(TAG, "key regenerate is allowed");
            } else {
                Log.e(TAG,"key regenerate is not allowed");
                promise.reject(new AuthenticationErrorImpl(AuthenticationErrorCode.Internal, "key for already exists for tag: " + tag));
                return promise;
            }
        }catch (Exception ignored) {
            //do nothing
        }

        // The promise is settled from the provider's callbacks, so it may still be pending when
        // returned. The final flag is true only for StdEncryptionKey and
        // HardwareProtectedSignAndEncryptKey.
        cp.generateKeys(tag, new Encryptor.GenerateKeysListener() {
            @Override
            public void onKeyGenerated(@NonNull Encryptor.PublicKeyData publicKeyData) {
                Log.d(TAG, "key pair generated for tag: " + tag);
                // The provider that generated the key is handed to the pair together with the
                // encryptor.
                promise.complete(new KeyPairImpl(tag, keyClass, protectionMode, cp, publicKeyData, mRootComponent.encryptor()));
            }

            @Override
            public void onKeyGenerationFailure(com.ts.common.api.core.Error error) {
                Log.e(TAG, "failed to generate key pair for tag: " + tag, error);
                promise.reject(KeyPairImpl.hostErrorToAuthenticationError(error));
            }
        }, requiresBio,
        (keyClass == KeyClass.StdEncryptionKey || keyClass == KeyClass.HardwareProtectedSignAndEncryptKey));
        return promise;
    }

    @Override
    public KeyPair getKeyPair(@NonNull final String tag, @NonNull KeyClass keyClass, @NonNull KeyBiometricProtectionMode protectionMode) {
        KeyPair keyPair = internalGetKeyPair(tag, keyClass, protectionMode);

        if (keyPair == null) {
            String compatTag = transformTagForBackwardCompatibility(tag);
            if (compatTag != null) {
                Log.d(TAG, String.format("trying backward compatibility fallback for key '%s', as '%s'", tag, compatTag));
                keyPair = internalGetKeyPair(compatTag, keyClass, protectionMode);
            }
        }

        if (keyPair != null) {
            // keys for signing or SignAndEncrypt may be invalidated, although tests in the start of this method succeeded
            if ((KeyClass.StdSigningKey == keyClass || KeyClass.HardwareProtectedSignAndEncryptKey == keyClass)
                && internalIsKeyPairInvalidatedForSigning(keyPair.getTag(), protectionMode)) {
                return null;
            }
        }

        return keyPair;
    }

    @Override
    public void deleteStorageKey(@NonNull String identifier) {
        mRootComponent.globalStorageService().removeString(identifier);
    }

    @Override
    public JSONObject readSessionStorageKey(@NonNull String identifier) {
        return sessionStorage.get(identifier);
    }

    @Override
    public void writeSessionStorageKey(@NonNull String identifier, @NonNull JSONObject data) {
        sessionStorage.put(identifier, data);
    }

    @Override
    public void deleteSessionStorageKey(@NonNull String identifier) {
        sessionStorage.remove(identifier);
    }

    @Override
    public void deleteKeyPair(@NonNull String tag) {
        if (!internalDeleteKeyPair(tag)) {
            String compatTag = transformTagForBackwardCompatibility(tag);
            if (compatTag != null) {
                Log.d(TAG, String.format("trying backward compatibility fallback for key '%s', as '%s'", tag, compatTag));
                internalDeleteKeyPair(compatTag);
            }
        }
    }
    
    @Override
    public PromiseFuture<String, Void> queryAsyncHostInfo(@NonNull AsyncHostInformationKey infoKey) {
        PromiseFuture<String, Void> ret = new PromiseFuture<>();

        switch (infoKey) {
            case Fido2UserVerifyingPlatformAuthenticatorAvailable:
                Fido2GMSDataProcessor.isUserVerifyingPlatformAuthenticatorAvailable(mContext).addListener(new ObservableFuture.Listener<Boolean, AuthenticationError>() {
                    @Override
                    public void onComplete(Boolean isAvailable) {
                        ret.complete(isAvailable ? TARSUS_QUERY_TRUE : TARSUS_QUERY_FALSE);
                    }

                    @Override
                    public void onReject(AuthenticationError error) {
                        Log.e(TAG, String.format("queryAsyncHostInfo: failed for key %s (%s)", infoKey.name(), error.getMessage()));
                        ret.complete(TARSUS_QUERY_FALSE);
                    }
                });
                break;
            default:
                Log.w(TAG, "queryAsyncHostInfo: Unhandled infoKey: " + infoKey.name());
                ret.complete(TARSUS_QUERY_FALSE);
        }

        return ret;
    }

    @Override
    public String queryHostInfo(@NonNull HostInformationKey infoKey) {
        switch(infoKey) {
            case Version:
                String sdkVersion = String.format(Locale.US, "%s (%d)",
                    "6.3.1", 10153);
                return sdkVersion;
            case Platform:
                return "android";
            case FingerprintSupported:
                // Fingerprint support is reported only below API 29 and device biometrics only
                // from API 29 up, so these two keys never both answer true on one device.
                return isSupportFingerprint(mRootComponent.biometricSignatureProvider()) ? TARSUS_QUERY_TRUE : TARSUS_QUERY_FALSE;
            case DeviceBiometricsSupported:
                // Returns the feature name when exactly one feature is present and it is face or
                // fingerprint, "multi" when several are present or the single one is iris, and
                // "false" when the list is empty or device biometrics are unsupported. For
                // example, fingerprint alone gives "fingerprint", while fingerprint plus face
                // gives "multi".
                if (isSupportDeviceBiometrics(mRootComponent.biometricSignatureProvider())) {
                    List<String> biometricFeatures = getSupportedBiometricFeatures(mRootComponent.getPackageManager());
                    if (1 == biometricFeatures.size()) {
                        String feature = biometricFeatures.get(0);

                        // A single feature is reported by name only if it is face or fingerprint.
                        if (feature.equals("face") || feature.equals("fingerprint")) {
                            return feature;
                        }
                    }
                    return biometricFeatures.isEmpty() ? TARSUS_QUERY_FALSE : "multi";
                }
                return TARSUS_QUERY_FALSE;

            case DeviceBiometricsFPContinuation:
                // True only when device biometrics are supported and fingerprint is among the
                // reported features.
                if (isSupportDeviceBiometrics(mRootComponent.biometricSignatureProvider())) {
                    List<String> biometricFeatures = getSupportedBiometricFeatures(mRootComponent.getPackageManager());
                    if(biometricFeatures.contains("fingerprint")) {
                        return TARSUS_QUERY_TRUE;
                    }
                }
                return TARSUS_QUERY_FALSE;

            case DeviceBiometricsUsesSign:
                return TARSUS_QUERY_TRUE;

            case ImageAcquitisionSupported:
                // Any camera, front or back, counts.
                if (mRootComponent.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                    return TARSUS_QUERY_TRUE;
                } else {
                    return TARSUS_QUERY_FALSE;
                }

            case AudioAcquitisionSupported:
                if (mRootComponent.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE)) {
                    return TARSUS_QUERY_TRUE;
                } else {
                    return TARSUS_QUERY_FALSE;
                }

            case PersistentKeysSupported:
                return TARSUS_QUERY_TRUE;

            case FaceIdKeyBioProtectionSupported:
                return TARSUS_QUERY_FALSE;

            case HostProvidedFeatures:
                StringBuilder featureCodesList = new StringBuilder();
                // Comma-joined list of feature codes; with one element it is just that code's
                // number.
                featureCodesList.append(TextUtils.join(",", new Integer[]{Consts.FeatureCodeAutoRequestForSignContent}));
                return featureCodesList.toString();

            case FidoClientPresent:
                return FidoCommActivity.isFidoClientPresent(mContext) ? TARSUS_QUERY_TRUE : TARSUS_QUERY_FALSE;

            case Fido2ClientPresent:
                return Fido2GMSDataProcessor.isSupported() ? TARSUS_QUERY_TRUE : TARSUS_QUERY_FALSE;

            case DyadicPresent: {
                // Referencing the class literal makes the runtime resolve the class; when the
                // library is absent the resulting NoClassDefFoundError is caught and "false" is
                // returned, and on success the class is kept in the static field.
                try {
                    dyadicClass = DYMobile.class;
                    return TARSUS_QUERY_TRUE;

                } catch (java.lang.NoClassDefFoundError e) {
                    return TARSUS_QUERY_FALSE;
                }
            }
            case StdSigningKeyIsHardwareProtectedSignAndEncryptKey:
                return TARSUS_QUERY_FALSE;

            default:
                Log.w(TAG, "queryHostInfo: Unhandled infoKey: " + infoKey.name());
                return TARSUS_QUERY_FALSE;
        }
    }

    @Override
    public Calendar getCurrentTime() {
        // The current time in the default time zone and locale.
        return Calendar.getInstance();
    }

    @Override
    public PromiseFuture<Calendar, AuthenticationError> createDelayedPromise(@NonNull Integer delayMs) {
        final PromiseFuture<Calendar, AuthenticationError> promise = new PromiseFuture<>();
        if (mHandler == null) {
            // Created from the injected context's main looper so the completion runs on the main
            // thread.
            mHandler = new Handler(mRootComponent.context().getMainLooper());
        }

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                promise.complete(Calendar.getInstance());
            }
        }, delayMs);
        return promise;
    }

    /**
     * Reads the tag's public key from the encryptor, Base64-encodes its encoded form without line
     * breaks, and builds a pair bound to the encryptor or, for biometric modes, to the biometric
     * provider. Any exception, such as no key under that tag, logs a warning and returns null,
     * which is what triggers getKeyPair's fallback.
     */
    private KeyPair internalGetKeyPair(
            @NonNull String tag, @NonNull KeyClass keyClass, @NonNull KeyBiometricProtectionMode protectionMode) {
        KeyPair keyPair;
        try {
            Encryptor ec = mRootComponent.encryptor();
            PublicKey pk = ec.getPublicKey(tag);
            String argPublicKey = Base64.encodeToString(pk.getEncoded(), Base64.NO_WRAP);
            keyPair = new KeyPairImpl(tag, keyClass, protectionMode,
                    protectionMode == KeyBiometricProtectionMode.None ? ec : mRootComponent.biometricSignatureProvider(),
                    new Encryptor.PublicKeyData(argPublicKey, pk.getAlgorithm()), mRootComponent.encryptor());
            return keyPair;
        } catch (Exception e) {
            Log.w(TAG, "failed to get key for tag: " + tag);
            return null;
        }
    }

    /**
     * True when the encryptor reports the tag's signature invalidated; for biometric modes it is
     * also true when the biometric provider reports no system enrollment, which is consulted only
     * if the first check passed.
     */
    private boolean internalIsKeyPairInvalidatedForSigning(@NonNull String tag, @NonNull KeyBiometricProtectionMode protectionMode) {
        boolean isKeyInvalidated = false;
        boolean isInvalidatedOnBio = false;

        isKeyInvalidated = mRootComponent.encryptor().isSignatureInvalidated(tag);

        /* we check invalidation of biometric signature provider when the key requires biometric verification
         * but that specific signature is not invalidated */
        if (protectionMode != KeyBiometricProtectionMode.None && !isKeyInvalidated) {
            isInvalidatedOnBio = !mRootComponent.biometricSignatureProvider().isSystemEnrolled();
        }
        return (isKeyInvalidated || isInvalidatedOnBio);
    }

    /**
     * Returns false only when clearKey throws; deleteKeyPair uses that result to decide whether to
     * try the legacy tag.
     */
    private boolean internalDeleteKeyPair(@NonNull String tag) {
        try {
            mRootComponent.encryptor().clearKey(tag);
            return true;
        } catch (Throwable t) {
            Log.w(TAG, "failed to delete key for tag: " + tag);
            return false;
        }
    }

    @Nullable
    private String transformTagForBackwardCompatibility(@NonNull String tag) {
        String[] parts = tag.split("([.])"); // split by ".", escaped
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].replace("\\p", ".").replace("\\\\", "\\");
        }

        // convert per_user.<username>.device_key to <username>.DeviceKeyAlias
        // and per_user.<username>.local_auth_keys.fingerprint.v1.<alias> to <username>.<alias>
        if (parts[0].equals("per_user")) {
            String username = parts[1];
            if (parts[2].equals("device_key")) { // device key pair
                return username + ".DeviceKeyAlias";
            }
            else if (parts[2].equals("local_auth_keys")) // authenticator key pair
            {
                String authName = parts[3];
                String version = parts[4];
                String cipherBase64OfTag = parts[5];

                String encAlias = null;
                // For fingerprint v1 the alias is the username joined to the last segment
                // unchanged; other fingerprint versions fall through to null.
                if (authName.equals("fingerprint")) {
                    if (version.equals("v1")) {
                        return username + "." + cipherBase64OfTag;
                    }
                }
                else {
                    // For PIN and pattern v0 the alias is stored encrypted under the compat key
                    // that migrateStoredDataIfRequired writes, and the last tag segment is Base64
                    // AES key material used to decrypt it.
                    if (authName.equals("pin")) {
                        if (version.equals("v0")) {
                            encAlias = mRootComponent.globalStorageService().readString("compat.per_user." + username + ".local_auth_keys.pin.enc_alias");
                        }
                    }
                    else if (authName.equals("pattern")) {
                        if (version.equals("v0")) {
                            encAlias = mRootComponent.globalStorageService().readString("compat.per_user." + username + ".local_auth_keys.pattern.enc_alias");
                        }
                    }
                    Log.e(TAG, String.format("auth name of type %s. alias: %s", authName, encAlias));
                    if (encAlias != null) {
                        SecretKeySpec keySpec = new SecretKeySpec(Base64.decode(cipherBase64OfTag, Base64.NO_WRAP), "AES");
                        try {
                            // The decrypted bytes are read as UTF-8 and prefixed with the
                            // username, so username "bob" and alias "k1" give "bob.k1".
                            return username + "." + new String(mRootComponent.encryptor().decryptAES(encAlias, keySpec, false), "UTF-8");
                        } catch (Exception e) {
                            Log.e(TAG, "failed to decrypt key alias. error: " + e.getMessage());
                        }
                    }
                    else {
                        Log.e(TAG, "failed to find encrypted key alias. encAlias is null");
                    }
                }
            }
        }

        // Reached for tags outside per_user, unknown key kinds or versions, a missing encrypted
        // alias, and failed decryption.
        Log.e(TAG, "failed to deploy backward compatibility transform for tag: " + tag);
        return null;
    }

    /**
     * Requires API 29 or higher plus provider support; isSupportFingerprint covers only the lower
     * API levels.
     */
    public static boolean isSupportDeviceBiometrics(BiometricCryptographyProvider biometricSignatureProvider){
        return ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) && biometricSignatureProvider.isSupported());
    }

    public static boolean isSupportFingerprint(BiometricCryptographyProvider biometricSignatureProvider){
        return ( ( Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ) && biometricSignatureProvider.isSupported() );
    }

    /**
     * Builds a map from system feature names to short labels by API level (none below 23,
     * fingerprint from 23, face and iris added from 29) and keeps the labels the package manager
     * reports present. The order follows HashMap iteration rather than insertion, and
     * queryHostInfo only checks size and membership.
     */
    public static List<String> getSupportedBiometricFeatures(PackageManager pkgManager) {
        List<String> supportedBiometricFeatures = new ArrayList<>();
        Map<String, String> androidBiometricFeatureMap = new HashMap<String, String>(3) {{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                put(PackageManager.FEATURE_FINGERPRINT, "fingerprint");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    put(PackageManager.FEATURE_FACE, "face");
                    put("android.hardware.biometrics.iris", "iris");
                }
            }
        }};

        for (Map.Entry<String, String> biometricAuthSystemFeatures : androidBiometricFeatureMap.entrySet()) {
            if (pkgManager.hasSystemFeature(biometricAuthSystemFeatures.getKey())) {
                supportedBiometricFeatures.add(biometricAuthSystemFeatures.getValue());
            }
        }

        return supportedBiometricFeatures;
    }

    /**
     * For each username still listed by the legacy global preferences, builds a user record (id,
     * bound flag, and for bound non-empty stores the device id and local enrollments), then wipes
     * that user's legacy store and forgets the name so the user is not migrated twice. Records are
     * gathered under keys "0", "1" and so on plus a "length" field, and written under "users" only
     * when at least one user migrated.
     */
    private void migrateStoredDataIfRequired() {
        log(LogLevel.Debug, HOST_LOG_CATEGORY, "Checking if data migration is needed");

        JSONObject usersJson = new JSONObject();
        LegacyPreferencesGlobalStorageService globalStorage = new LegacyPreferencesGlobalStorageService(mContext);
        int usersCount = 0;
        for (String username : globalStorage.getKnownUsernames()) {
            log(LogLevel.Debug, HOST_LOG_CATEGORY, "Performing data migration for user " + username);
            LegacyPreferencesUserStorageService userStorage = new LegacyPreferencesUserStorageService(mRootComponent.context(), username);

            try {
                JSONObject userJson = new JSONObject();
                userJson.put("user_id", username);
                userJson.put("device_bound", userStorage.isBound());
                // Enrollments are migrated only for a bound store that holds data; an unbound user
                // still gets a record with device_bound false.
                if (!userStorage.isEmpty() && userStorage.isBound()) {
                    log(LogLevel.Debug, HOST_LOG_CATEGORY, "Device is bound, performing registrations migration");
                    userJson.put("device_id", userStorage.getDeviceId());

                    JSONObject enrollmentsJson = new JSONObject();

                    // check if we have a valid fingerprint registration v1
                    String v1FingerprintAlias = userStorage.getFingerprintSignatureAlias();
                    if (v1FingerprintAlias != null) {
                        log(LogLevel.Debug, HOST_LOG_CATEGORY, "V1 fingerprint registration detected");

                        JSONObject enrollmentJson = new JSONObject();
                        enrollmentJson.put("authenticatorId", "fingerprint");
                        // The legacy fingerprint alias is written into the salt field.
                        enrollmentJson.put("salt", v1FingerprintAlias);
                        enrollmentJson.put("status", "registered");
                        enrollmentJson.put("version", "v1");

                        enrollmentsJson.put("fingerprint", enrollmentJson);
                    }

                    if (userStorage.hasAuthData(AuthenticationMethodType.PIN)) {
                        log(LogLevel.Debug, HOST_LOG_CATEGORY, "PIN registration detected");

                        String pinAlias = userStorage.getEncAlias(AuthenticationMethodType.PIN);
                        if (pinAlias != null) {
                            log(LogLevel.Debug, HOST_LOG_CATEGORY, "PIN registration alias recovered");
                            // Copies the encrypted alias to the compat key that
                            // transformTagForBackwardCompatibility later reads to recover the
                            // legacy PIN alias; this happens even when no salt is found below.
                            mRootComponent.globalStorageService().writeString("compat.per_user." + username + ".local_auth_keys.pin.enc_alias", pinAlias);

                            byte[] salt;
                            // Without a stored salt no PIN enrollment entry is written, though the
                            // alias copy above stays.
                            if ((salt = userStorage.getStoredSalt(AuthenticationMethodType.PIN)) != null) {
                                JSONObject enrollmentJson = new JSONObject();
                                enrollmentJson.put("authenticatorId", "pin");
                                enrollmentJson.put("salt", Util.hexStringFromByteArray(salt));
                                enrollmentJson.put("status", "registered");
                                enrollmentJson.put("version", "v0");

                                enrollmentsJson.put("pin", enrollmentJson);
                            }
                        }
                    }

                    if (userStorage.hasAuthData(AuthenticationMethodType.PATTERN)) {
                        log(LogLevel.Debug, HOST_LOG_CATEGORY, "Pattern registration detected");

                        String patternAlias = userStorage.getEncAlias(AuthenticationMethodType.PATTERN);
                        if (patternAlias != null) {
                            log(LogLevel.Debug, HOST_LOG_CATEGORY, "Pattern registration alias recovered");
                            // Same compat-key copy as for PIN, read back by
                            // transformTagForBackwardCompatibility for pattern v0 tags.
                            mRootComponent.globalStorageService().writeString("compat.per_user." + username + ".local_auth_keys.pattern.enc_alias", patternAlias);

                            byte[] salt;
                            if ((salt = userStorage.getStoredSalt(AuthenticationMethodType.PATTERN)) != null) {
                                JSONObject enrollmentJson = new JSONObject();
                                enrollmentJson.put("authenticatorId", "pattern");
                                enrollmentJson.put("salt", Util.hexStringFromByteArray(salt));
                                enrollmentJson.put("status", "registered");
                                enrollmentJson.put("version", "v0");

                                enrollmentsJson.put("pattern", enrollmentJson);
                            }
                        }
                    }

                    // An empty enrollments object is not written, so the per-user
                    // local_enrollments key exists only when something migrated.
                    if (enrollmentsJson.length() > 0) {
                        log(LogLevel.Debug, HOST_LOG_CATEGORY, "Local enrollemnts were migrated, adding to user record");
                        writeStorageKey(String.format("per_user.%s.local_enrollments", username), enrollmentsJson);
                    }
                }

                // usersCount advances only for users whose JSON was built without error; a
                // JSONException skips the clear and the username removal, so that user is tried
                // again on the next construction.
                usersJson.put(String.valueOf(usersCount++), userJson);

                userStorage.clearAll();
                globalStorage.removeKnownUsername(username);

                log(LogLevel.Debug, HOST_LOG_CATEGORY, "Migration complete for user " + username);
            } catch (JSONException e) {
                Log.e(TAG, "failed to handle migration for user: " + username, e);
            }
        }

        // With two migrated users the stored object holds "0", "1" and length 2.
        if (usersCount > 0) {
            log(LogLevel.Debug, HOST_LOG_CATEGORY, "Committing " + usersCount + " migrated users to storage");
            try {
                usersJson.put("length", usersCount);
                writeStorageKey("users", usersJson);
            } catch (JSONException e) {
                Log.e(TAG, "failed to handle migration for users", e);
            }
        } else {
            log(LogLevel.Debug, HOST_LOG_CATEGORY, "No migrated users, proceeding");
        }
    }

    /**
     * Builds this app's FIDO facet id: SHA-1 of the first signing certificate's DER encoding,
     * Base64 without padding or line breaks, prefixed with "android:apk-key-hash:". Any failure
     * logs and returns null, and org.json removes a key that is put with null, so the header would
     * then carry no appID.
     */
    private String getFacetID() {
        try {
            PackageManager pm = mContext.getPackageManager();
            String packageName = mContext.getPackageName();
            int flags = PackageManager.GET_SIGNATURES;
            PackageInfo packageInfo = null;
            packageInfo = pm.getPackageInfo(packageName, flags);
            Signature[] signatures = packageInfo.signatures;
            byte[] cert = signatures[0].toByteArray();
            InputStream input = new ByteArrayInputStream(cert);
            CertificateFactory cf = null;
            cf = CertificateFactory.getInstance("X509");
            Certificate c = cf.generateCertificate(input);
            return "android:apk-key-hash:" + Base64.encodeToString(MessageDigest.getInstance("SHA1").digest(c.getEncoded()), Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (Exception e) {
            Log.e(TAG, "failed to get facet ID", e);
            return null;
        }
    }

    @Override
    public PromiseFuture<JSONObject, AuthenticationError> fidoClientXact(
            @NonNull final UIHandler uiHandler, @Nullable final Map<String, Object> correlationVector, @NonNull final PolicyAction policyAction, @NonNull JSONObject uafMsg) {

        final PromiseFuture<JSONObject, AuthenticationError> promise = new PromiseFuture<>();
        try {
            Intent intent = new Intent(mContext, FidoCommActivity.class);

            if (uafMsg.has("__completion")) {
                JSONObject completionJson = uafMsg.getJSONObject("__completion");
                Integer responseCode = completionJson.getInt("responseCode");
                JSONObject message = completionJson.getJSONObject("message");
                Bundle fidoBundle = new Bundle();
                fidoBundle.putString("UAFIntentType", "UAF_OPERATION_COMPLETION_STATUS");
                // The message is pretty-printed with an indent of 3 and prefixed by three
                // newlines; the operation branch uses the same format.
                fidoBundle.putString("message", "\n\n\n"+message.toString(3));
                fidoBundle.putInt("responseCode", responseCode);
                intent.putExtra("fidoBundle", fidoBundle);
            } else if (uafMsg.has("discovery")) {
                Bundle fidoBundle = new Bundle();
                fidoBundle.putString("UAFIntentType", "DISCOVER");
                intent.putExtra("fidoBundle", fidoBundle);
            }
            else // operation
            {
                // fill in app ids and minor
                uafMsg.getJSONObject("header").put("appID", getFacetID());
                // Both header edits change the caller's uafMsg in place, and a missing header or
                // upv object throws JSONException, which becomes an Internal rejection.
                uafMsg.getJSONObject("header").getJSONObject("upv").put("minor", 0);

                JSONObject message = new JSONObject();
                JSONArray array = new JSONArray();
                // The single message is wrapped in a one-element array, and that array is sent as
                // a string inside uafProtocolMessage.
                array.put(0, uafMsg);
                message.put("uafProtocolMessage", array.toString(3));

                Bundle fidoBundle = new Bundle();
                fidoBundle.putString("UAFIntentType", "UAF_OPERATION");
                fidoBundle.putString("message", "\n\n\n"+message.toString(3));
                // Every channel binding field is sent as JSON null.
                String channelBindings = "{" +
                        "\"serverEndPoint\":null," +
                        "\"tlsServerCertificate\":null," +
                        "\"tlsUnique\":null," +
                        "\"cid_pubkey\":null" +
                        "}";
                fidoBundle.putString("channelBindings", channelBindings);
                intent.putExtra("fidoBundle", fidoBundle);
            }

            // The promise is registered before startActivity, and the intent carries the value
            // registerPromiseForResultCompletion returns for it.
            intent.putExtra("completionPromise", FidoCommActivity.registerPromiseForResultCompletion(promise));

            uiHandler.startActivity(intent, StartActivityReason.FidoAuthentication, policyAction, correlationVector);
        }catch (Exception e){
            promise.reject(new AuthenticationErrorImpl(AuthenticationErrorCode.Internal, e.getMessage()));
        }

        return promise;
    }

    @Override
    public PromiseFuture<JSONObject, AuthenticationError> fido2CredentialsOp(
            @NonNull final UIHandler uiHandler, @Nullable final Map<String, Object> correlationVector,
            @NonNull final PolicyAction pa, @NonNull final Fido2CredentialsOpType opType, @NonNull final JSONObject requestOptions) {

        final PromiseFuture<JSONObject, AuthenticationError> ret = new PromiseFuture<>();

        Fido2GMSDataProcessor.createPendingIntent(mContext, opType, requestOptions).addListener(new ObservableFuture.Listener<PendingIntent, AuthenticationError>() {
            @Override
            public void onComplete(PendingIntent pendingIntent) {
                Log.d(TAG, "FIDO2 Intent created successfully, launching.");

                final Intent intent = new Intent(mContext, Fido2CommActivity.class);
                intent.putExtra("completionPromise", Fido2CommActivity.registerPromiseForResultCompletion(ret));
                // The op type goes under the creation-options key and the pending intent under the
                // request-options key, whatever the op type is.
                intent.putExtra("CREDS_CREATION_OPTIONS_EXTRA", opType);
                intent.putExtra("CREDS_REQUEST_OPTIONS_EXTRA", pendingIntent);
                uiHandler.startActivity(intent, StartActivityReason.FidoAuthentication, pa, correlationVector);
            }

            @Override
            public void onReject(AuthenticationError error) {
                Log.e(TAG, "Failed to create FIDO2 pending intent");
                ret.reject(error);
            }
        });

        return ret;
    }

    @Override
    public PromiseFuture<DyadicOperationHandle, AuthenticationError> dyadicEnroll(@NonNull String identifier, @NonNull JSONObject arguments) {
        Log.d(TAG, "Initiating Dyadic Enroll");
        PromiseFuture<DyadicOperationHandle, AuthenticationError> promise = new PromiseFuture<>();
        try {
            promise.complete(new DyadicOperationEnrollHandle(mContext, identifier, arguments));
        } catch (AuthenticationError ae) {
            promise.reject(ae);
        } catch (Throwable e) {
            Log.e(TAG, "Dyadic enroll creation failed", e);
            promise.reject(new AuthenticationErrorImpl(AuthenticationErrorCode.Internal, "Dyadic enroll creation failed"));
        }
        return promise;
    }

    @Override
    public PromiseFuture<DyadicOperationHandle, AuthenticationError> dyadicSign(@NonNull String privateImportKey, @NonNull String arguments) {
        Log.d(TAG, "Initiating Dyadic Sign");
        PromiseFuture<DyadicOperationHandle, AuthenticationError> promise = new PromiseFuture<>();
        try {
            // The arguments string is hex-decoded to bytes before the handle receives it.
            promise.complete(new DyadicOperationSignHandle(privateImportKey, mContext, Util.byteArrayFromHexString(arguments)));
        } catch (AuthenticationError ae) {
            promise.reject(ae);
        } catch (Throwable e) {
            Log.e(TAG, "Dyadic sign creation failed", e);
            promise.reject(new AuthenticationErrorImpl(AuthenticationErrorCode.Internal, "Dyadic sign creation failed"));
        }
        return promise;
    }

    @Override
    public PromiseFuture<DyadicOperationHandle, AuthenticationError> dyadicDelete(@NonNull String privateImportKey) {
        Log.d(TAG, "Initiating Dyadic Delete");
        PromiseFuture<DyadicOperationHandle, AuthenticationError> promise = new PromiseFuture<>();
        try {
            // Same settle-at-once pattern as dyadicEnroll, with the key passed before the context.
            promise.complete(new DyadicOperationDeleteHandle(privateImportKey, mContext));
        } catch (AuthenticationError ae) {
            promise.reject(ae);
        } catch (Throwable e) {
            Log.e(TAG, "Dyadic delete creation failed", e);
            promise.reject(new AuthenticationErrorImpl(AuthenticationErrorCode.Internal, "Dyadic delete creation failed"));
        }
        return promise;
    }

    @Override
    public PromiseFuture<DyadicOperationHandle, AuthenticationError> dyadicRefreshToken(@NonNull String privateImportKey) {
        Log.d(TAG, "Initiating Dyadic Refresh");
        PromiseFuture<DyadicOperationHandle, AuthenticationError> promise = new PromiseFuture<>();
        try {
            // Same settle-at-once pattern, with the context passed before the key.
            promise.complete(new DyadicOperationRefreshTokenHandle(mContext, privateImportKey));
        } catch (AuthenticationError ae) {
            promise.reject(ae);
        } catch (Throwable e) {
            Log.e(TAG, "Dyadic refresh creation failed", e);
            promise.reject(new AuthenticationErrorImpl(AuthenticationErrorCode.Internal, "Dyadic refresh creation failed"));
        }
        return promise;
    }

    @Override
    @NonNull
    public String getString(@Nullable String key, @Nullable String locale) {
        if (key == null || key.isEmpty()) {
            return "";
        }

        int id = mContext.getResources().getIdentifier(key, "string", mContext.getPackageName());
        if (id == 0) {
            // An id of 0 means no string resource with that name exists, so the key itself is
            // returned as fallback text.
            return key;
        }

        if (locale == null || locale.isEmpty()) {
            // Resets the cache to the default resources, while mCurrentLocale keeps its old value.
            mResources = mContext.getResources();
            return mResources.getString(id);
        }

        // Lowercased before comparing, so "EN" becomes "en" and matches a cached "en".
        locale = locale.toLowerCase();
        // mResources can be null after an unavailable locale was requested, which forces the
        // availability check again.
        if (locale.equals(mCurrentLocale) && mResources != null) {
            return mResources.getString(id);
        }

        if (isLocaleAvailable(locale)) {
            // Built from a copy so the app context's own configuration is left unchanged.
            Configuration configuration = new Configuration(mContext.getResources().getConfiguration());
            configuration.setLocale(new Locale(locale));

            Context context = mContext.createConfigurationContext(configuration);
            mResources = context.getResources();
            mCurrentLocale = locale;
            return mResources.getString(id);
        } else {
            // Clearing the cache makes getPreferredLocale report the context's default language.
            mResources = null;
        }

        return key;
    }

    private boolean isLocaleAvailable(String locale) {
        // locales available in the system resources' assets
        String[] assetLocales = Resources.getSystem().getAssets().getLocales();
        for(String localesTag : assetLocales) {
            localesTag = localesTag.toLowerCase();
            if (localesTag.equals(locale)) {
                return true;
            }
        }
        return false;
    }

    @Override
    @NonNull
    public String getPreferredLocale() {
        if(mResources != null) {
            return mResources.getConfiguration().locale.getLanguage();
        } else {
            return mContext.getResources().getConfiguration().locale.getLanguage();
        }
    }

    @Override
    public String getUIStyles() {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            Resources res = mContext.getResources();
            int resourceId = mContext.getResources().getIdentifier("ts_styles", "raw", mContext.getPackageName());
            if(resourceId != 0) {
                InputStream in_s = res.openRawResource(resourceId);
                InputStreamReader inputStreamReader = new InputStreamReader(in_s);
                // Closing the buffered reader also closes the wrapped reader and the raw resource
                // stream.
                try (BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {
                    String text;
                    while ((text = bufferedReader.readLine()) != null) {
                        stringBuilder.append(text);
                    }
                }
            } else {
                Log.e(TAG, "ts_styles file not found");
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed getUIStyles: " + e.getMessage());
        }
        return stringBuilder.toString();
    }
}
