/*
 * Parses a signed binary file format from a stream, keeps its payload in memory, and checks
 * SHA256withRSA signatures of all loaded files against a certificate read from the app's assets.
 * Each constructor checks the 4-byte header and the version, reads the length-prefixed signature
 * and the remaining payload, then hands the name, payload and signature to one shared verifier.
 * The verifier queues these until loadValidationCert has produced a public key on a background
 * thread, and verify() then checks everything queued. If the key is already loaded, the
 * constructor verifies at once and throws on a mismatch.
 */
package com.ts.common.internal.core.utils;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.ts.common.internal.core.logger.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class XmaFile {

    private static final String TAG = XmaFile.class.getName();

    /**
     * Expected subject of the asset's first certificate, compared as an exact string against
     * getName() in RFC 2253 form; any other subject makes loading give up without storing a key.
     */
    private static final String TRANSMIT_CERTIFICATE_NAME = "CN=Acme Signing Co,O=Acme Signing Co,L=Springfield,C=XX";

    /**
     * SHA-256 digest of the encoded signing certificate, consulted only when PKIX path validation
     * fails.
     */
    private static final byte[] TRANSMIT_CERT_FP = new byte[]{0x6c, 0x1b, 0x60, 0x41, 0x66, (byte) 0xcd, 0x7f, (byte) 0x86, 0x78, (byte) 0xe0, 0x39, (byte) 0xf0, 0x5d, 0x7e, 0x70, (byte) 0x88, 0x52, 0x7c, (byte) 0xee, (byte) 0xfb, 0x41, 0x2d, 0x31, 0x1e, 0x2e, 0x3c, (byte) 0x88, (byte) 0xcd, (byte) 0x96, 0x33, (byte) 0xf1, 0x32};

    /**
     * Static, so every XmaFile instance queues into the same verifier and shares one loaded key.
     */
    private static final SignaturesVerifier signaturesVerifier = new SignaturesVerifier();

    private byte[] fileData;

    public XmaFile(String name, InputStream inputStream) throws Throwable {
        readFile(name, inputStream);
    }

    /**
     * Each call returns a new stream over the same payload array, so each reader starts at the
     * beginning.
     */
    public InputStream dataStream() {
        return new ByteArrayInputStream(fileData);
    }

    private void readFile(String name, InputStream inputStream) throws Throwable {
        DataInputStream dis = new DataInputStream(inputStream);
        byte[] header = new byte[4];
        // A stream that ends before all 4 bytes is rejected as a truncated file.
        try {
            dis.readFully(header);
        } catch (EOFException e) {
            throw new IOException("Can't read file header.", e);
        }
        byte[] expectedHeader = new byte[]{25, 17, 25, (byte) 128};
        if (!Arrays.equals(header, expectedHeader)) {
            throw new IOException("Invalid XMA header.");
        }

        // readInt reads 4 bytes big-endian; only version 1 is accepted.
        int version = dis.readInt();
        if (version != 1) {
            throw new IOException("Invalid XMA version: " + version + ".");
        }

        // The length comes straight from the stream; a negative value makes the array allocation
        // throw NegativeArraySizeException before any read.
        int signatureLength = dis.readInt();
        byte[] signature = new byte[signatureLength];

        try {
            dis.readFully(signature);
        } catch (EOFException e) {
            throw new IOException("Can't read XMA signature.", e);
        }

        // available() only sizes the buffer; the loop reads to end of stream, so everything after
        // the signature becomes the payload, which may be empty.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(dis.available());
        byte[] data = new byte[1024];
        int nRead;
        while ((nRead = dis.read(data)) != -1) {
            buffer.write(data, 0, nRead);
        }
        fileData = buffer.toByteArray();

        // queues the signature; it is verified right away only if the cert is already loaded
        signaturesVerifier.verifySignatures(false, name, fileData, signature);
    }

    public static void loadValidationCert(Context context) {
        signaturesVerifier.loadValidationCert(context);
    }

    public static void verify() throws Throwable {
        signaturesVerifier.verifySignatures(true, null, null, null);
    }

    private static class SignaturesVerifier {

        private static final HashMap<String, Pair<byte[], byte[]>> signatures = new HashMap<String, Pair<byte[], byte[]>>(3);
        private static final CountDownLatch certLoadLatch = new CountDownLatch(1);

        private static PublicKey validationPublicKey;

        /**
         * Synchronized on the single verifier instance, so queuing from constructors and the final
         * verify() don't interleave over the shared map.
         */
        public synchronized void verifySignatures(boolean verificationOnly, @Nullable String fileName, @Nullable byte[] fileData, @Nullable byte[] signature) throws Throwable {
            try {
                // is this verification (post cert load), or a signature to be added?
                if (fileName != null) {
                    // A later file with the same name replaces the earlier queued pair.
                    signatures.put(fileName, new Pair<>(fileData, signature));
                }

                if (validationPublicKey == null) {
                    if (!verificationOnly) {
                        return;
                    }

                    // Waits at most 200 ms; the await result is ignored and the key is rechecked
                    // instead, so a load that failed or took longer ends in CertificateException.
                    certLoadLatch.await(200, TimeUnit.MILLISECONDS);
                    if (validationPublicKey == null) {
                        throw new CertificateException("XMA verification certificate missing.");
                    }
                }

                Signature sig = Signature.getInstance("SHA256withRSA");
                sig.initVerify(validationPublicKey);

                // Each verify call resets the Signature for the next update, so one instance
                // checks every entry in turn; the first mismatch throws and leaves all entries,
                // even ones already checked, in the map.
                for (Map.Entry<String, Pair<byte[], byte[]>> entry : signatures.entrySet()) {
                    Log.d(TAG, String.format("verifying XMA signature for: %s", entry.getKey()));

                    sig.update(entry.getValue().first);
                    if (!sig.verify(entry.getValue().second)) {
                        throw new SignatureException("Signature mismatch.");
                    }
                    Log.d(TAG, "Signature verified successfully");
                }
                // Cleared only after every entry passes, so files already verified aren't checked
                // again on a later call.
                signatures.clear();
            } catch (Throwable e) {
                Log.e(TAG, "failed to verify files signatures", e);
                // Rethrown unchanged after logging, so callers see the original exception type.
                throw e;
            }
        }

        public void loadValidationCert(final Context context) {
            // A single-use executor runs the load off the calling thread and is shut down in
            // finally however the task ends.
            final ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try (InputStream certStream = context.getAssets().open("xmaSignCert.der")) {
                        CertificateFactory cf = CertificateFactory.getInstance("X.509");
                        // The asset may hold a chain; certs[0] is treated as the signing
                        // certificate in the subject check and in the digest check.
                        Certificate[] certs = cf.generateCertificates(certStream).toArray(new Certificate[]{});
                        CertPath certPath = cf.generateCertPath(Arrays.asList(certs));

                        String dn = ((X509Certificate) certs[0]).getSubjectX500Principal().getName();
                        if (!dn.equals(TRANSMIT_CERTIFICATE_NAME)) {
                            Log.e(TAG, "You are using an XMA certificate with invalid distinguished name.");
                            return;
                        }

                        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                        Set<TrustAnchor> trustAnchors = new HashSet<TrustAnchor>();
                        // Passing a null KeyStore makes the factory use the platform's default
                        // trust store, whose accepted issuers become the PKIX trust anchors.
                        tmf.init((KeyStore) null);
                        for (TrustManager tm : tmf.getTrustManagers()) {
                            if (tm instanceof X509TrustManager) {
                                X509TrustManager xtm = (X509TrustManager) tm;
                                for (X509Certificate cert : xtm.getAcceptedIssuers()) {
                                    trustAnchors.add(new TrustAnchor(cert, null));
                                }
                            }
                        }

                        CertPathValidator validator = CertPathValidator.getInstance("PKIX");
                        PKIXParameters params = new PKIXParameters(trustAnchors);

                        // pkix revocation checks are skipped
                        params.setRevocationEnabled(false);
                        try {
                            validator.validate(certPath, params);
                        } catch (Exception e) {
                            // if path validation fails, fall back to a fingerprint check of the signing certificate
                            byte[] fp = MessageDigest.getInstance("SHA-256").digest(certs[0].getEncoded());
                            // A digest mismatch returns without storing a key or counting down, so
                            // a later verify() times out and throws.
                            if (!Arrays.equals(fp, TRANSMIT_CERT_FP)) {
                                Log.e(TAG, "XMA signature validation certificate is not recognized.", e);
                                return;
                            }

                            Log.d(TAG, "XMA signature validation certificate fingerprint is valid");
                        }

                        // The key is set before countDown, so a verify() waking from await finds
                        // it set; either early return skips both steps.
                        validationPublicKey = certPath.getCertificates().get(0).getPublicKey();
                        certLoadLatch.countDown();
                        Log.d(TAG, "XMA verification certificate obtained");
                    } catch (Throwable e) {
                        Log.e(TAG, "failed to load XMA verification certificate", e);
                    } finally {
                        executor.shutdown();
                    }
                }
            });
        }
    }
}
