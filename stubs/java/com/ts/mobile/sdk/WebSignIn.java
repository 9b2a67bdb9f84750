// Stands in for the other side of an approval: a sign-in on a web site that waits until the user approves it on the
// phone. It has the in-process server record the approval request, and hands back the push message the server sends
// for it, as Firebase delivers it to the phone (the message's data).
package com.ts.mobile.sdk;

import android.location.Location;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class WebSignIn {

    private WebSignIn() {
    }

    /**
     * A sign-in to the source waits on the user's phone for the given seconds.
     *
     * @param location where the sign-in comes from, or null when it isn't known
     * @return the data of the push message the server sends
     */
    public static Map<String, String> waitOnPhone(String userId, String source, String title, String details,
                                                  int seconds, Location location) {
        TransmitSDK sdk = (TransmitSDK) TransmitSDK.getInstance();
        JSONObject message = Approvals.request(sdk, userId, source, title, details, seconds, location);
        Map<String, String> data = new HashMap<>();
        for (Iterator<String> keys = message.keys(); keys.hasNext(); ) {
            String key = keys.next();
            data.put(key, message.optString(key));
        }
        return data;
    }
}
