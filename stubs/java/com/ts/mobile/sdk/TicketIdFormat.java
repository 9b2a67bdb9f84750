// Stands in for the closed SDK's TicketIdFormat: how a waiting ticket's id is shown.
package com.ts.mobile.sdk;

public enum TicketIdFormat {
    Qr,
    Alphanumeric
}
