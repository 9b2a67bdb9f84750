// Stands in for the closed SDK's UITicketWaitSession: the screen shown while a ticket is waited for.
package com.ts.mobile.sdk;

import com.ts.mobile.sdk.util.PromiseFuture;

import java.util.Map;

public interface UITicketWaitSession {

    void startSession(PolicyAction actionContext, Map<String, Object> clientContext);

    void endSession();

    void setWaitingTicket(TicketWaitingInformation information);

    PromiseFuture<InputOrControlResponse<TicketWaitInput>, Void> promiseInput();
}
