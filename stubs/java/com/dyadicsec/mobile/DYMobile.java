// Stands in for the two-party signing library's entry point. The library is not available on this
// machine: it holds no tokens and every operation answers with DY_ERR_NOT_AVAILABLE.
package com.dyadicsec.mobile;

import android.content.Context;

import com.dyadicsec.mobile.tokens.DYProxyRequest;
import com.dyadicsec.mobile.tokens.sign.IDYSignToken;

import org.json.JSONObject;

public final class DYMobile {

    private static final DYStatus NOT_AVAILABLE =
            new DYStatus(DYStatus.DY_ERR_NOT_AVAILABLE, "two-party signing is not available here");

    private DYMobile() {
    }

    public static DYStatus init(Context context) {
        return NOT_AVAILABLE;
    }

    /**
     * The token enrolled under id, or null when there is none.
     */
    public static IDYSignToken getSignToken(String id) {
        return null;
    }

    public static DYProxyRequest createSignTokenEnrollRequest(String id, JSONObject arguments, byte[] credentials) {
        return new DYProxyRequest(NOT_AVAILABLE, null, null);
    }

    public static DYStatus finalizeSignTokenEnrollRequest(JSONObject response, Object context) {
        return NOT_AVAILABLE;
    }
}
