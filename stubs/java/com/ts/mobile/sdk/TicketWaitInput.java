// Stands in for the closed SDK's TicketWaitInput: a request to check whether the waited-for ticket was used.
package com.ts.mobile.sdk;

public class TicketWaitInput implements InputResponseType {

    private TicketWaitInput() {
    }

    public static TicketWaitInput createPollRequest() {
        return new TicketWaitInput();
    }
}
