/*
 * Holds the five fields of a mobile-approve push payload (user id, title, body, source, ticket) in
 * a form that can be serialized. Objects are built from explicit values, copied from another
 * payload, or made by static factories. One factory sets a single field, and another maps keys
 * from a push JSON object.
 */
package com.ts.sharedui.gcm;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ts.mobile.sdk.MobileApprovePushRequestPayload;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A serializable implementation of {@link MobileApprovePushRequestPayload}
 */
public class MobileApprovePushRequestPayloadSerializable extends MobileApprovePushRequestPayload implements Serializable {
    /**
     * Each field may be null; the getters return them unchanged.
     */
    private String mTitle;
    private String mBody;
    private String mSource;
    private String mUserId;
    private String mTicket;

    public MobileApprovePushRequestPayloadSerializable() {
    }

    public MobileApprovePushRequestPayloadSerializable(String userId, String title, String body, String source, String ticket) {
        mUserId = userId;
        mTitle = title;
        mBody = body;
        mSource = source;
        mTicket = ticket;
    }

    /**
     * Copies the five accessor values from any payload, so a payload of another type can be held
     * in serializable form.
     */
    public MobileApprovePushRequestPayloadSerializable(MobileApprovePushRequestPayload payload) {
        mUserId = payload.userId();
        mTitle = payload.title();
        mBody = payload.body();
        mSource = payload.source();
        mTicket = payload.ticket();
    }

    @Override
    public String title() {
        return mTitle;
    }

    @Override
    public String body() {
        return mBody;
    }

    @Override
    public String source() { return mSource; }

    @Override
    public String userId() {
        return mUserId;
    }

    @Override
    public String ticket() {
        return mTicket;
    }

    @NonNull
    public static MobileApprovePushRequestPayload createWithUserIdImpl(String userId) {
        // Only the user id is set; title, body, source and ticket stay null.
        MobileApprovePushRequestPayloadSerializable payload = new MobileApprovePushRequestPayloadSerializable();
        payload.mUserId = userId;
        return payload;
    }

    @NonNull
    public static MobileApprovePushRequestPayload createWithUserTicketImpl(String ticket) {
        // Only the ticket is set; every other accessor returns null.
        MobileApprovePushRequestPayloadSerializable payload = new MobileApprovePushRequestPayloadSerializable();
        payload.mTicket = ticket;
        return payload;
    }

    /**
     * Transforms the JSON representation to Payload object.
     *
     * @param jsonPayload - json payload
     * @return a push request payload object.
     */
    @Nullable
    public static MobileApprovePushRequestPayload createWithJsonPayloadImpl(JSONObject jsonPayload) {
        // The arguments fill the constructor by position: "body" becomes title, "details" becomes
        // body, and "approval_id" becomes ticket. A missing key leaves that field null.
        return new MobileApprovePushRequestPayloadSerializable(
            jsonPayload.optString("user_id", null),
            jsonPayload.optString("body", null),
            jsonPayload.optString("details", null),
            jsonPayload.optString("source", null),
            jsonPayload.optString("approval_id", null)
        );
    }
}
