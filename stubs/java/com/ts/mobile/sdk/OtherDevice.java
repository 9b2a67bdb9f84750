// Stands in for the other side of a login: the user's other device that approves or denies a mobile approve
// request, and the web page or terminal that uses a ticket shown on this phone or shows a code for it to scan.
// A plain stand-in: a run hands in what that side would do; the server's records take it.
package com.ts.mobile.sdk;

import com.ts.mobile.sdkhost.TarsusHost;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

public final class OtherDevice {

    private OtherDevice() {
    }

    /**
     * The device approves the pending request sent to it; when the request's screen shows a code,
     * the code typed on the device must be it.
     *
     * @return whether a request was approved
     */
    public static boolean approve(String deviceId, String code) {
        return decide(deviceId, code, "approved");
    }

    /**
     * @return whether a request was denied
     */
    public static boolean deny(String deviceId) {
        return decide(deviceId, null, "denied");
    }

    /**
     * The other side uses a ticket it was shown, if the ticket is waiting and not expired.
     */
    public static boolean useTicket(String ticket) {
        Server server = server();
        JSONObject records = server.records();
        for (Iterator<String> users = records.optJSONObject("users").keys(); users.hasNext(); ) {
            JSONObject tickets = Server.child(Server.user(records, users.next()), "waiting_tickets");
            JSONObject record = tickets.optJSONObject(ticket);
            if (record != null && !record.optBoolean("used") && now() <= record.optLong("expires")) {
                Server.put(record, "used", true);
                server.save(records);
                return true;
            }
        }
        return false;
    }

    /**
     * The other side shows the user a new code to scan.
     *
     * @return the code's text
     */
    public static String showCode(String userId) {
        String code = "tseac:v1:scan:" + host().generateRandomHexString(16);
        Server server = server();
        JSONObject records = server.records();
        Server.put(Server.child(Server.user(records, userId), "shown_codes"), code, true);
        server.save(records);
        return code;
    }

    private static boolean decide(String deviceId, String code, String status) {
        Server server = server();
        JSONObject records = server.records();
        for (Iterator<String> users = records.optJSONObject("users").keys(); users.hasNext(); ) {
            JSONObject approvals = Server.child(Server.user(records, users.next()), "mobile_approvals");
            for (Iterator<String> ids = approvals.keys(); ids.hasNext(); ) {
                JSONObject request = approvals.optJSONObject(ids.next());
                boolean codeRight = !request.has("otp") || code != null && server.hash(code).equals(request.optString("otp"))
                        || status.equals("denied");
                if (request.optString("status").equals("pending") && sentTo(request.optJSONArray("devices"), deviceId)
                        && codeRight) {
                    Server.put(request, "status", status);
                    server.save(records);
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean sentTo(JSONArray devices, String deviceId) {
        for (int i = 0; devices != null && i < devices.length(); i++) {
            if (devices.optString(i).equals(deviceId)) {
                return true;
            }
        }
        return false;
    }

    private static long now() {
        return host().getCurrentTime().getTimeInMillis();
    }

    private static TarsusHost host() {
        return ((TransmitSDK) TransmitSDK.getInstance()).host();
    }

    private static Server server() {
        return ((TransmitSDK) TransmitSDK.getInstance()).server();
    }
}
