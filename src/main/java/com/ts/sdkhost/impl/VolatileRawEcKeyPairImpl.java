/*
 * Builds and uses ECDSA key pairs on the curve defined by the constants below, in raw encodings:
 * the public key as a 65-byte uncompressed point and signatures as 64 bytes R|S. Pairs come from
 * the superclass constructors or from a private scalar, which is either given or derived
 * deterministically from a seed through SHA-256 blocks. The public point for such a scalar is
 * computed here by double-and-add multiplication over affine point addition. Signing defers to the
 * superclass and re-encodes its DER output, and fixedLength forces every coordinate and signature
 * half to 32 bytes.
 */
package com.ts.sdkhost.impl;

import com.ts.common.api.core.encryption.Encryptor;
import com.ts.common.internal.core.encryption.pre18.Base64;
import com.ts.common.internal.core.logger.Log;
import com.ts.mobile.sdkhost.KeyClass;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.EllipticCurve;
import java.security.spec.InvalidKeySpecException;
import java.util.Random;

/**
 * A volatile P-256 key pair in the raw forms FIDO uses: the public key as the uncompressed point
 * 04|X|Y and signatures as R|S.
 */
public class VolatileRawEcKeyPairImpl extends VolatileKeyPairImpl {

    private static final String TAG = Log.getLogTag(VolatileRawEcKeyPairImpl.class);
    /**
     * Byte length of one coordinate or signature half: 256 bits / 8.
     */
    private static final int COORDINATE_LENGTH = 32;

    private static final BigInteger P = new BigInteger("ffffffff00000001000000000000000000000000ffffffffffffffffffffffff", 16);
    /**
     * The curve coefficient a is the field prime minus 3.
     */
    private static final BigInteger A = P.subtract(BigInteger.valueOf(3));
    private static final BigInteger B = new BigInteger("5ac635d8aa3a93e7b3ebbd55769886bc651d06b0cc53b0f63bce3c3e27d2604b", 16);
    private static final BigInteger N = new BigInteger("ffffffff00000000ffffffffffffffffbce6faada7179e84f3b9cac2fc632551", 16);
    private static final ECPoint G = new ECPoint(
            new BigInteger("6b17d1f2e12c4247f8bce6e563a440f277037d812deb33a0f4a13945d898c296", 16),
            new BigInteger("4fe342e2fe1a7f9b8ee7eb4a7c0f9e162bce33576b315ececbb6406837bf51f5", 16));
    /**
     * The curve y² = x³ + ax + b over the field of P, with base point G of order N and cofactor 1;
     * it is used for the key specs, while add works on A and P directly.
     */
    private static final ECParameterSpec P256 = new ECParameterSpec(new EllipticCurve(new ECFieldFp(P), A, B), G, N, 1);

    /**
     * A fresh pair when keyString is null, else one key from hex DER (X.509 when isPublic).
     */
    public VolatileRawEcKeyPairImpl(String keyString, boolean isPublic, Encryptor encryptor)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        super(keyString, isPublic, encryptor);
    }

    /**
     * The pair exported as "base64(X.509 public)|base64(PKCS#8 private)".
     */
    public VolatileRawEcKeyPairImpl(String exported, Encryptor encryptor) throws GeneralSecurityException {
        super(exported, encryptor);
    }

    /**
     * The pair derived from seed: the same seed always gives the same pair.
     *
     * @param nativeRandom draw the private scalar with the platform's BigInteger(bits, random),
     *                     whose draw from the same bytes changed in Android 12
     */
    public VolatileRawEcKeyPairImpl(byte[] seed, Encryptor encryptor, boolean nativeRandom) throws GeneralSecurityException {
        // scalarFromSeed runs before any pair exists; the same seed and flag always give the same
        // scalar, and so the same pair, while the two flag values generally give different scalars
        // for one seed.
        this(scalarFromSeed(seed, nativeRandom), encryptor);
    }

    /**
     * The pair of private scalar d.
     */
    public VolatileRawEcKeyPairImpl(BigInteger d, Encryptor encryptor) throws GeneralSecurityException {
        // The public point is d·G, computed by multiply here rather than by a security provider.
        super(new ECPrivateKeySpec(d, P256), new ECPublicKeySpec(multiply(G, d), P256), encryptor);
    }

    @Override
    public KeyClass getKeyClass() {
        return KeyClass.FidoECCSigningKey;
    }

    @Override
    protected String getKeyGenAlgorithm() {
        return "EC";
    }

    @Override
    protected String getSignatureAlgorithm() {
        return "SHA256withECDSA";
    }

    @Override
    protected String getKeyType() {
        return "ecraw";
    }

    /**
     * EC keys do not encrypt: no provider offers this, so encryption is refused.
     */
    @Override
    protected String getCipherTransformation() {
        return "ECIES";
    }

    @Override
    protected int getKeySize() {
        return 256;
    }

    @Override
    protected byte[] internalSign(byte[] data) throws GeneralSecurityException {
        // The superclass's SHA256withECDSA signature arrives DER-encoded, as JCA ECDSA signatures
        // are, and is rewritten as 64 raw bytes.
        return convertDEREcSignatureToRawEcSignature(super.internalSign(data));
    }

    @Override
    public JSONObject publicKeyToJson() {
        JSONObject keyData = new JSONObject();
        try {
            // Base64 of the 65-byte raw point; the cast relies on publicKey being an ECPublicKey.
            keyData.put("key", Base64.encodeToString(rawPublicKeyRepresentation((ECPublicKey) publicKey), Base64.DEFAULT));
            keyData.put("type", getKeyType());
        } catch (JSONException e) {
            Log.e(TAG, "Error obtaining public key JSON representation", e);
            // Callers get null instead of an exception when the JSON cannot be built.
            return null;
        }
        return keyData;
    }

    /**
     * The uncompressed point 04|X|Y, 65 bytes.
     */
    public static byte[] rawPublicKeyRepresentation(ECPublicKey publicKey) {
        // 0x04, then X as 32 bytes, then Y as 32 bytes: 1 + 2·32 = 65.
        return ByteBuffer.allocate(1 + 2 * COORDINATE_LENGTH)
                .put((byte) 4)
                .put(fixedLength(publicKey.getW().getAffineX()))
                .put(fixedLength(publicKey.getW().getAffineY()))
                .array();
    }

    /**
     * From DER SEQUENCE { INTEGER r, INTEGER s } to R|S, 64 bytes.
     */
    public static byte[] convertDEREcSignatureToRawEcSignature(byte[] der) {
        ByteBuffer input = ByteBuffer.wrap(der);
        if (input.get() != 0x30) {
            throw new IllegalArgumentException("not a DER signature");
        }
        // A sequence length over 127 takes a length-of-length byte first.
        int length = input.get() & 0xff;
        // Long form: 0x81 means one length byte follows, and it is skipped so the position lands
        // on the first INTEGER.
        if (length > 0x80) {
            input.position(input.position() + length - 0x80);
        }
        // r, then s, each read unsigned and forced to 32 bytes. For 30 44 02 20 <32 bytes> 02 20
        // <32 bytes> both halves copy straight through. An r with its top bit set arrives as 02 21
        // 00 <32 bytes> and is trimmed back to 32.
        return ByteBuffer.allocate(2 * COORDINATE_LENGTH)
                .put(fixedLength(readInteger(input)))
                .put(fixedLength(readInteger(input)))
                .array();
    }

    private static BigInteger readInteger(ByteBuffer input) {
        if (input.get() != 0x02) {
            throw new IllegalArgumentException("not a DER integer");
        }
        // A single length byte, read unsigned; BigInteger(1, …) ignores a leading 00 sign byte.
        byte[] value = new byte[input.get() & 0xff];
        input.get(value);
        return new BigInteger(1, value);
    }

    private static byte[] fixedLength(BigInteger value) {
        byte[] bytes = value.toByteArray();
        byte[] fixed = new byte[COORDINATE_LENGTH];
        int copied = Math.min(bytes.length, COORDINATE_LENGTH);
        // Right-aligned copy: a 33-byte toByteArray result (leading sign zero) keeps its last 32
        // bytes, and a 31-byte value gets one zero byte in front.
        System.arraycopy(bytes, bytes.length - copied, fixed, COORDINATE_LENGTH - copied, copied);
        return fixed;
    }

    private static BigInteger scalarFromSeed(byte[] seed, boolean nativeRandom) {
        Random random = new SeededRandom(seed);
        BigInteger value;
        if (nativeRandom) {
            // Asks for a value of N's bit length, 256 bits, drawn through the seeded source.
            value = new BigInteger(N.bitLength(), random);
        } else {
            byte[] bytes = new byte[COORDINATE_LENGTH];
            // 32 bytes take eight nextInt calls, exactly the first SHA-256 block (counter 0);
            // Random.nextBytes stores each int low byte first.
            random.nextBytes(bytes);
            // Read as an unsigned big-endian number before the reduction below.
            value = new BigInteger(1, bytes);
        }
        // 1 .. N-1
        return value.mod(N.subtract(BigInteger.ONE)).add(BigInteger.ONE);
    }

    private static ECPoint multiply(ECPoint point, BigInteger k) {
        // Left-to-right double-and-add over k's bits; for k = 5 (101): ∞ doubled plus G is G,
        // doubled is 2G, doubled is 4G, plus G is 5G.
        ECPoint result = ECPoint.POINT_INFINITY;
        // k = 0 skips the loop and yields the point at infinity.
        for (int i = k.bitLength() - 1; i >= 0; i--) {
            result = add(result, result);
            if (k.testBit(i)) {
                result = add(result, point);
            }
        }
        return result;
    }

    private static ECPoint add(ECPoint a, ECPoint b) {
        // Identity comparison works because multiply and add only ever hand out the POINT_INFINITY
        // constant itself.
        if (a == ECPoint.POINT_INFINITY) {
            return b;
        }
        if (b == ECPoint.POINT_INFINITY) {
            return a;
        }
        BigInteger x1 = a.getAffineX(), y1 = a.getAffineY(), x2 = b.getAffineX(), y2 = b.getAffineY();
        BigInteger lambda;
        if (x1.equals(x2)) {
            // Equal x with different y means b = −a, so the sum is infinity; doubling a point
            // whose y is 0 also gives infinity.
            if (!y1.equals(y2) || y1.signum() == 0) {
                return ECPoint.POINT_INFINITY;
            }
            // Tangent slope (3x² + a) / 2y mod P, with the division done as multiplication by the
            // inverse mod P.
            lambda = x1.pow(2).multiply(BigInteger.valueOf(3)).add(A).multiply(y1.shiftLeft(1).modInverse(P));
        } else {
            // Chord slope (y2 − y1) / (x2 − x1); the x values differ here, so the inverse exists
            // mod the prime P.
            lambda = y2.subtract(y1).multiply(x2.subtract(x1).modInverse(P));
        }
        // BigInteger.mod never returns a negative value, so the negative differences above reduce
        // correctly.
        lambda = lambda.mod(P);
        BigInteger x3 = lambda.pow(2).subtract(x1).subtract(x2).mod(P);
        // y3 = λ(x1 − x3) − y1, reduced mod P.
        return new ECPoint(x3, lambda.multiply(x1.subtract(x3)).subtract(y1).mod(P));
    }

    /**
     * Bytes drawn from SHA-256(seed|counter) blocks.
     */
    private static final class SeededRandom extends Random {
        /**
         * Copied so that later changes to the caller's array cannot change the draws.
         */
        private final byte[] mSeed;
        /**
         * Starts empty, so the first next call fills it with block 0.
         */
        private ByteBuffer mBlock = ByteBuffer.allocate(0);
        private int mCounter;

        SeededRandom(byte[] seed) {
            mSeed = seed.clone();
        }

        @Override
        protected int next(int bits) {
            // 32-byte digests split into exactly eight ints, so a block is used up without
            // leftover bytes.
            if (mBlock.remaining() < 4) {
                try {
                    MessageDigest digest = MessageDigest.getInstance("SHA-256");
                    digest.update(mSeed);
                    // Block i is SHA-256(seed | i), with i as four big-endian bytes; the counter
                    // advances once per block.
                    mBlock = ByteBuffer.wrap(digest.digest(ByteBuffer.allocate(4).putInt(mCounter++).array()));
                } catch (NoSuchAlgorithmException e) {
                    throw new IllegalStateException(e);
                }
            }
            // Returns the top bits of the next big-endian int, as Random's contract for next asks:
            // for bits = 32, the whole int.
            return mBlock.getInt() >>> (32 - bits);
        }
    }
}
