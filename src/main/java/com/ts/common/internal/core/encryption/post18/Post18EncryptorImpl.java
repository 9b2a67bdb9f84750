/*
 * Keeps a 256-bit AES master key and tagged key pairs in one private preferences file, and
 * performs the Encryptor key operations with them. generateMasterKeyIfNeeded must run before
 * anything seals or opens data, because getMasterKey throws while no master key is stored.
 * createKeyPair writes each public key as algorithm, colon, Base64, and each private key the same
 * way except that its Base64 is sealed by encryptString; getPublicKey and getPrivateKey reverse
 * these forms. The listener methods turn GeneralSecurityException into KEYSTORE_ERROR through
 * keyError, and report success as Base64 from encode.
 */
package com.ts.common.internal.core.encryption.post18;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.ts.common.api.core.Error;
import com.ts.common.api.core.encryption.Encryptor;
import com.ts.common.internal.core.logger.Log;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryptor keeping its keys in the app's private preferences: a random AES master key, and key
 * pairs whose private halves are sealed with it. Signing keys are EC P-256, keys that also encrypt
 * are RSA 2048. Subclasses keep the keys elsewhere by overriding the key accessors.
 */
public class Post18EncryptorImpl implements Encryptor {

    private static final String TAG = Log.getLogTag(Post18EncryptorImpl.class);

    /**
     * Entry names in this file are MASTER_KEY plus a prefix joined to the tag, so tag "t" is
     * stored under "public.t" and "private.t".
     */
    private static final String KEYS_PREFERENCES = "ts_encryptor_keys";
    private static final String MASTER_KEY = "master_key";
    private static final String PUBLIC_KEY_PREFIX = "public.";
    private static final String PRIVATE_KEY_PREFIX = "private.";

    /**
     * Sealed text is laid out as a 12-byte IV followed by the ciphertext, which ends in a 16-byte
     * (128-bit) tag; decryptString reads exactly this layout.
     */
    private static final String MASTER_KEY_CIPHER = "AES/GCM/NoPadding";
    private static final int GCM_IV_LENGTH = 12;
    private static final int GCM_TAG_BITS = 128;
    /**
     * With 2048-bit keys, PKCS#1 padding allows at most 256 - 11 = 245 bytes per
     * encryptWithKeyForTag call. Longer data fails with a GeneralSecurityException, which is
     * reported to the listener.
     */
    protected static final String RSA_CIPHER = "RSA/ECB/PKCS1Padding";

    protected final Context mContext;
    private final SharedPreferences mKeys;

    public Post18EncryptorImpl(Context context) {
        mContext = context;
        mKeys = context.getSharedPreferences(KEYS_PREFERENCES, Context.MODE_PRIVATE);
    }

    @Override
    public void generateMasterKeyIfNeeded() {
        // An existing master key is kept, since a new one would leave every private key and string
        // sealed under the old key unreadable.
        if (mKeys.contains(MASTER_KEY)) {
            return;
        }
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so getMasterKey sees the key immediately. On failure no key is stored
            // and the error is only logged.
            mKeys.edit().putString(MASTER_KEY, encode(generator.generateKey().getEncoded())).apply();
        } catch (GeneralSecurityException e) {
            Log.e(TAG, "failed to generate the master key", e);
        }
    }

    /**
     * Throws KeyStoreException until generateMasterKeyIfNeeded has stored a key. Subclasses
     * override this to take the key from elsewhere.
     */
    protected SecretKey getMasterKey() throws GeneralSecurityException {
        String key = mKeys.getString(MASTER_KEY, null);
        if (key == null) {
            throw new KeyStoreException("no master key");
        }
        return new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES");
    }

    @Override
    public String encryptString(String plainText) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(MASTER_KEY_CIPHER);
        cipher.init(Cipher.ENCRYPT_MODE, getMasterKey());
        // The provider picks the IV at init, and it is placed in front of the output. For example,
        // a 5-byte text gives 12 + 5 + 16 = 33 bytes, which become 44 Base64 characters.
        byte[] iv = cipher.getIV();
        byte[] sealed = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        byte[] output = Arrays.copyOf(iv, iv.length + sealed.length);
        System.arraycopy(sealed, 0, output, iv.length, sealed.length);
        return encode(output);
    }

    @Override
    public String decryptString(String encryptedText) throws GeneralSecurityException {
        byte[] input = Base64.decode(encryptedText, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(MASTER_KEY_CIPHER);
        // The first GCM_IV_LENGTH bytes are the IV. doFinal checks the tag and throws
        // AEADBadTagException if the text was altered or sealed under another master key.
        cipher.init(Cipher.DECRYPT_MODE, getMasterKey(), new GCMParameterSpec(GCM_TAG_BITS, input, 0, GCM_IV_LENGTH));
        return new String(cipher.doFinal(input, GCM_IV_LENGTH, input.length - GCM_IV_LENGTH), StandardCharsets.UTF_8);
    }

    @Override
    public void generateKeys(String tag, GenerateKeysListener listener, boolean requiresBio, boolean forEncryption) {
        PublicKey publicKey;
        try {
            publicKey = createKeyPair(tag, requiresBio, forEncryption).getPublic();
        } catch (GeneralSecurityException | RuntimeException e) {
            Log.e(TAG, "failed to generate keys for tag: " + tag, e);
            listener.onKeyGenerationFailure(new Error(Error.KEYSTORE_ERROR, "failed to generate keys: " + e.getMessage()));
            return;
        }
        // The listener is called outside the try, so an exception thrown by onKeyGenerated is not
        // also reported as a generation failure.
        listener.onKeyGenerated(new PublicKeyData(encode(publicKey.getEncoded()), publicKey.getAlgorithm()));
    }

    /**
     * Generates and keeps the key pair of tag, replacing any earlier one. Without a platform key
     * store a biometric key is kept like the others: the biometric provider's check guards its use.
     */
    protected java.security.KeyPair createKeyPair(String tag, boolean requiresBio, boolean forEncryption) throws GeneralSecurityException {
        KeyPairGenerator generator;
        // Only RSA keys work with RSA_CIPHER for encryption and decryption. EC keys can only sign.
        if (forEncryption) {
            generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
        } else {
            generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"));
        }
        java.security.KeyPair pair = generator.generateKeyPair();
        // The prefix looks like "EC:" or "RSA:". readKey splits at the first colon, and Base64
        // text never contains one.
        String algorithm = pair.getPublic().getAlgorithm() + ":";
        // Both entries go through one editor and are committed together. encryptString runs before
        // apply(), so a missing master key throws before anything is written. The private key ends
        // up Base64 twice: the PKCS#8 bytes to Base64, which is then sealed and Base64-encoded
        // again.
        mKeys.edit()
                .putString(PUBLIC_KEY_PREFIX + tag, algorithm + encode(pair.getPublic().getEncoded()))
                .putString(PRIVATE_KEY_PREFIX + tag, algorithm + encryptString(encode(pair.getPrivate().getEncoded())))
                .apply();
        return pair;
    }

    @Override
    public PublicKey getPublicKey(String tag) throws GeneralSecurityException {
        String[] stored = readKey(PUBLIC_KEY_PREFIX + tag);
        // stored[0], the algorithm name written by createKeyPair, selects the KeyFactory.
        return KeyFactory.getInstance(stored[0]).generatePublic(new X509EncodedKeySpec(Base64.decode(stored[1], Base64.NO_WRAP)));
    }

    protected PrivateKey getPrivateKey(String tag) throws GeneralSecurityException {
        String[] stored = readKey(PRIVATE_KEY_PREFIX + tag);
        // This reverses createKeyPair: decryptString opens the stored text back to the PKCS#8
        // Base64, which is then decoded to bytes.
        byte[] encoded = Base64.decode(decryptString(stored[1]), Base64.NO_WRAP);
        return KeyFactory.getInstance(stored[0]).generatePrivate(new PKCS8EncodedKeySpec(encoded));
    }

    /**
     * @return the key's algorithm and its Base64 form
     */
    private String[] readKey(String name) throws KeyStoreException {
        String stored = mKeys.getString(name, null);
        if (stored == null) {
            throw new KeyStoreException("no key: " + name);
        }
        // A limit of 2 splits at the first colon only. Values written by createKeyPair always
        // contain one.
        return stored.split(":", 2);
    }

    @Override
    public boolean isSignatureInvalidated(String tag) {
        // Keys kept here are not bound to biometrics, so nothing invalidates them.
        return false;
    }

    @Override
    public void clearKey(String tag) throws GeneralSecurityException {
        // Reading first makes a missing tag throw KeyStoreException, as the interface states,
        // before anything is removed.
        readKey(PUBLIC_KEY_PREFIX + tag);
        mKeys.edit().remove(PUBLIC_KEY_PREFIX + tag).remove(PRIVATE_KEY_PREFIX + tag).apply();
    }

    @Override
    public Signature initSignature(String tag) throws GeneralSecurityException {
        PrivateKey key = getPrivateKey(tag);
        // An "EC" key gets ECDSA and any other key gets RSA; both hash with SHA-256.
        Signature signature = Signature.getInstance("EC".equals(key.getAlgorithm()) ? "SHA256withECDSA" : "SHA256withRSA");
        signature.initSign(key);
        return signature;
    }

    @Override
    public Cipher initDecryptCipher(String tag) throws GeneralSecurityException {
        // This works only with RSA keys. An EC key makes init throw InvalidKeyException, which
        // decryptWithKeyForTag reports as KEYSTORE_ERROR.
        Cipher cipher = Cipher.getInstance(RSA_CIPHER);
        cipher.init(Cipher.DECRYPT_MODE, getPrivateKey(tag));
        return cipher;
    }

    @Override
    public void signWithKeyForTag(String tag, byte[] data, CryptographyListener listener) {
        byte[] output;
        try {
            Signature signature = initSignature(tag);
            signature.update(data);
            output = signature.sign();
        } catch (GeneralSecurityException e) {
            listener.cryptographyError(keyError("sign", tag, e));
            return;
        }
        // The listener is called outside the try, so an exception thrown in cryptographySuccess is
        // not turned into a cryptographyError.
        listener.cryptographySuccess(encode(output));
    }

    @Override
    public void encryptWithKeyForTag(String tag, byte[] data, CryptographyListener listener) {
        byte[] output;
        try {
            Cipher cipher = Cipher.getInstance(RSA_CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, getPublicKey(tag));
            output = cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            listener.cryptographyError(keyError("encrypt", tag, e));
            return;
        }
        listener.cryptographySuccess(encode(output));
    }

    @Override
    public void decryptWithKeyForTag(String tag, byte[] data, CryptographyListener listener) {
        byte[] output;
        try {
            output = initDecryptCipher(tag).doFinal(data);
        } catch (GeneralSecurityException e) {
            listener.cryptographyError(keyError("decrypt", tag, e));
            return;
        }
        listener.cryptographySuccess(encode(output));
    }

    @Override
    public SecretKey generateKey(char[] password, byte[] salt, Integer rounds, int keyLengthBits) {
        try {
            // rounds is unboxed here, so null throws NullPointerException, which is not caught. A
            // keyLengthBits of 256 yields a 32-byte key.
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(new PBEKeySpec(password, salt, rounds, keyLengthBits));
        } catch (GeneralSecurityException e) {
            // Checked failures are wrapped in an unchecked exception because the interface method
            // declares none.
            throw new IllegalStateException("PBKDF2 failed", e);
        }
    }

    @Override
    public byte[] decryptAES(String data, SecretKeySpec key, boolean ivPrefixed) throws GeneralSecurityException {
        // DEFAULT decoding accepts line breaks in the input, unlike the NO_WRAP form this class
        // writes.
        byte[] input = Base64.decode(data, Base64.DEFAULT);
        if (!ivPrefixed) {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return cipher.doFinal(input);
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // For example, 48 decoded bytes split into a 16-byte IV and 32 bytes (two blocks) of
        // ciphertext. Fewer than 16 bytes make IvParameterSpec throw IllegalArgumentException, not
        // GeneralSecurityException.
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(input, 0, 16));
        return cipher.doFinal(input, 16, input.length - 16);
    }

    /**
     * Logs the cause together with the tag and returns a KEYSTORE_ERROR whose message names the
     * operation and the cause, never the data.
     */
    protected static Error keyError(String operation, String tag, GeneralSecurityException e) {
        Log.e(TAG, "failed to " + operation + " with key for tag: " + tag, e);
        return new Error(Error.KEYSTORE_ERROR, "failed to " + operation + ": " + e.getMessage());
    }

    /**
     * NO_WRAP gives single-line Base64, as the listener contract requires and as every stored
     * value uses.
     */
    protected static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
