// Stands in for the closed SDK's TicketWaitingInformation: what the screen shows while a ticket is awaited.
package com.ts.mobile.sdk;

public class TicketWaitingInformation {
    private final String mTitle;
    private final String mText;
    private final TicketId mTicketId;

    public TicketWaitingInformation(String title, String text, TicketId ticketId) {
        mTitle = title;
        mText = text;
        mTicketId = ticketId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getText() {
        return mText;
    }

    /**
     * The ticket's id to show, or null.
     */
    public TicketId getTicketId() {
        return mTicketId;
    }

    public static class TicketId {
        private final String mValue;
        private final TicketIdFormat mFormat;

        /**
         * @param value the id, or for the QR format the base64 image of the QR code
         */
        public TicketId(String value, TicketIdFormat format) {
            mValue = value;
            mFormat = format;
        }

        public String getValue() {
            return mValue;
        }

        public TicketIdFormat getFormat() {
            return mFormat;
        }
    }
}
