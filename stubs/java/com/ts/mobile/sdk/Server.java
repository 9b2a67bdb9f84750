// Stands in for the authentication server that the closed SDK's core talks to: it runs in-process, opens no
// socket, and keeps its records through the project's host (TarsusHostImpl), as the core keeps the device's.
package com.ts.mobile.sdk;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ts.mobile.sdkhost.TarsusHost;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/**
 * The server's configuration is the catalogue (stubs/resources/com/ts/mobile/sdk/catalogue.json):
 * authenticators, policies and, per user, the provisioning command and the enrolment tickets issued
 * to that user. What happens to them is kept in the record {@link #RECORD_SERVER}: per user the
 * registered authenticators (secrets as the host's SHA-256 of the input), failure counts and
 * locks; and the tickets used.
 */
final class Server {
    static final String RECORD_SERVER = "server";
    private static final String CATALOGUE = "/com/ts/mobile/sdk/catalogue.json";

    private final TarsusHost mHost;
    private final JSONObject mCatalogue;

    Server(TarsusHost host) {
        mHost = host;
        mCatalogue = readCatalogue();
    }

    JSONObject catalogue() {
        return mCatalogue;
    }

    JSONObject policy(String policyId) {
        return policyId != null ? mCatalogue.optJSONObject("policies").optJSONObject(policyId) : null;
    }

    JSONObject authenticatorConfig(String authenticatorId) {
        return mCatalogue.optJSONObject("authenticators").optJSONObject(authenticatorId);
    }

    /**
     * The provisioning command the server sends the user's device, or null for an unknown user.
     */
    JSONObject provisioning(String userId) {
        JSONObject user = userId != null ? mCatalogue.optJSONObject("users").optJSONObject(userId) : null;
        return user != null ? user.optJSONObject("provisioning") : null;
    }

    /**
     * The user an enrolment ticket was issued to, or null when the ticket is unknown or used.
     */
    String userForTicket(String ticket) {
        if (ticket == null || records().optJSONObject("used_tickets").has(ticket)) {
            return null;
        }
        JSONObject users = mCatalogue.optJSONObject("users");
        for (Iterator<String> ids = users.keys(); ids.hasNext(); ) {
            String userId = ids.next();
            JSONArray tickets = users.optJSONObject(userId).optJSONArray("tickets");
            for (int i = 0; tickets != null && i < tickets.length(); i++) {
                if (ticket.equals(tickets.optString(i))) {
                    return userId;
                }
            }
        }
        return null;
    }

    void useTicket(String ticket, String userId) {
        JSONObject records = records();
        put(records.optJSONObject("used_tickets"), ticket, userId);
        save(records);
    }

    /**
     * The ticket of an enrolment URI (its "ticket" query parameter), or null.
     */
    static String ticketOf(String enrolmentUri) {
        return enrolmentUri != null ? Uri.parse(enrolmentUri).getQueryParameter("ticket") : null;
    }

    // Authenticators of a user

    /**
     * The user's record of a registered authenticator, or null when it isn't registered.
     */
    JSONObject registered(String userId, String authenticatorId) {
        return user(records(), userId).optJSONObject("authenticators").optJSONObject(authenticatorId);
    }

    void register(String userId, String authenticatorId, JSONObject record) {
        JSONObject records = records();
        put(user(records, userId).optJSONObject("authenticators"), authenticatorId, record);
        save(records);
    }

    void unregister(String userId, String authenticatorId) {
        JSONObject records = records();
        user(records, userId).optJSONObject("authenticators").remove(authenticatorId);
        save(records);
    }

    /**
     * Counts a wrong input; the authenticator is locked when the catalogue's max_failures is
     * reached.
     *
     * @return the retries left
     */
    int fail(String userId, String authenticatorId) {
        JSONObject records = records();
        JSONObject record = user(records, userId).optJSONObject("authenticators").optJSONObject(authenticatorId);
        int left = authenticatorConfig(authenticatorId).optInt("max_failures", 3) - record.optInt("failures") - 1;
        put(record, "failures", record.optInt("failures") + 1);
        put(record, "locked", left <= 0);
        save(records);
        return Math.max(left, 0);
    }

    void resetFailures(String userId, String authenticatorId) {
        JSONObject records = records();
        JSONObject record = user(records, userId).optJSONObject("authenticators").optJSONObject(authenticatorId);
        put(record, "failures", 0);
        save(records);
    }

    /**
     * The host's SHA-256 of the text, in hex: the form secrets are kept and compared in.
     */
    String hash(String text) {
        StringBuilder hex = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            hex.append(String.format("%02x", b));
        }
        return mHost.calcHexStringEncodedSha256Hash(hex.toString());
    }

    /**
     * The text as a QR code, the base64 PNG image that the SDK's QR formats carry.
     */
    static String qr(String text) {
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 256, 256);
        } catch (WriterException e) {
            throw new IllegalArgumentException("Can't make a QR code of " + text, e);
        }
        Bitmap image = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                image.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        return Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
    }

    // Records

    JSONObject records() {
        JSONObject records = mHost.readStorageKey(RECORD_SERVER);
        if (records == null || records.length() == 0) {
            // what the server has on file before this device: the catalogue's "records"
            records = copy(mCatalogue.optJSONObject("records"));
        }
        if (!records.has("users")) {
            put(records, "users", new JSONObject());
        }
        if (!records.has("used_tickets")) {
            put(records, "used_tickets", new JSONObject());
        }
        return records;
    }

    void save(JSONObject records) {
        mHost.writeStorageKey(RECORD_SERVER, records);
    }

    /**
     * The user's part of the records, made on first use.
     */
    static JSONObject user(JSONObject records, String userId) {
        JSONObject users = records.optJSONObject("users");
        JSONObject user = users.optJSONObject(userId);
        if (user == null) {
            user = new JSONObject();
            put(users, userId, user);
        }
        if (!user.has("authenticators")) {
            put(user, "authenticators", new JSONObject());
        }
        return user;
    }

    /**
     * The object under the key, made on first use.
     */
    static JSONObject child(JSONObject json, String key) {
        JSONObject child = json.optJSONObject(key);
        if (child == null) {
            child = new JSONObject();
            put(json, key, child);
        }
        return child;
    }

    private static JSONObject copy(JSONObject json) {
        try {
            return json != null ? new JSONObject(json.toString()) : new JSONObject();
        } catch (JSONException e) {
            throw new IllegalStateException("Can't copy the catalogue's records", e);
        }
    }

    static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Can't keep " + key, e);
        }
    }

    private static JSONObject readCatalogue() {
        try (InputStream in = Server.class.getResourceAsStream(CATALOGUE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        } catch (IOException | JSONException | NullPointerException e) {
            throw new IllegalStateException("Can't read the server's catalogue " + CATALOGUE, e);
        }
    }
}
