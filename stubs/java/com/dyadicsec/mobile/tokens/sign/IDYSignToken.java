// Stands in for the two-party signing library's sign token: the local share of a key split with
// the server.
package com.dyadicsec.mobile.tokens.sign;

import com.dyadicsec.mobile.DYStatus;
import com.dyadicsec.mobile.tokens.DYProxyRequest;

import org.json.JSONObject;

import java.security.PublicKey;

public interface IDYSignToken {

    enum HASH_ALGORITHM {
        SHA256
    }

    PublicKey getPublicKey();

    DYProxyRequest createSignRequest(byte[] data, byte[] credentials, HASH_ALGORITHM hashAlgorithm);

    DYProxyRequest updateSignRequest(JSONObject response, byte[] credentials, Object context);

    boolean finalizeSignRequest(Object context);

    DYProxyRequest createDeleteRequest(byte[] credentials);

    DYStatus finalizeDeleteRequest(JSONObject response, Object context);

    DYProxyRequest createRefreshRequest(byte[] credentials);

    DYStatus finalizeRefreshRequest(JSONObject response, Object context);
}
