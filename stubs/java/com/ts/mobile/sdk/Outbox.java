// Stands in for the SMS, e-mail, voice and push gateway that the authentication server sends one-time codes through:
// a plain stand-in that logs each message and keeps it, so that a run can read what the user would receive.
package com.ts.mobile.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class Outbox {
    private static final List<Message> sMessages = new ArrayList<>();

    private Outbox() {
    }

    static synchronized void send(String channel, String address, String text) {
        Log.i("Outbox", channel + " to " + address + ": " + text);
        sMessages.add(new Message(channel, address, text));
    }

    /**
     * The last message sent, or null.
     */
    public static synchronized Message last() {
        return sMessages.isEmpty() ? null : sMessages.get(sMessages.size() - 1);
    }

    public static final class Message {
        public final String channel;
        public final String address;
        public final String text;

        Message(String channel, String address, String text) {
            this.channel = channel;
            this.address = address;
            this.text = text;
        }
    }
}
