// Stands in for the closed SDK core's ticket wait step: the server issues a ticket that this screen shows, and
// answers each poll until the other side (OtherDevice) has used the ticket, or it expires.
package com.ts.mobile.sdk;

import com.ts.mobile.sdk.impl.AuthenticationErrorImpl;
import com.ts.mobile.sdkhost.TarsusHost;

import org.json.JSONObject;

import java.util.Locale;

/**
 * The ticket is kept under the user's "waiting_tickets" with its expiry ("ttl" of the step, in
 * seconds) and whether it was used. The step gives the screen's "title" and "text", where %s
 * stands for the ticket; with "format": "qr" the screen shows the ticket as a QR code.
 */
final class TicketWait {

    private TicketWait() {
    }

    static void step(PolicyRun run, JSONObject step) {
        TarsusHost host = run.sdk.host();
        String ticket = host.generateRandomHexString(8).toUpperCase(Locale.ROOT);
        JSONObject record = new JSONObject();
        Server.put(record, "expires", host.getCurrentTime().getTimeInMillis() + step.optInt("ttl", 120) * 1000L);
        Server.put(record, "used", false);
        JSONObject records = run.server.records();
        Server.put(Server.child(Server.user(records, run.userId), "waiting_tickets"), ticket, record);
        run.server.save(records);
        UITicketWaitSession session = run.ui.createTicketWaitSession(run.action, run.clientContext);
        session.startSession(run.action, run.clientContext);
        boolean qr = step.optString("format").equals("qr");
        session.setWaitingTicket(new TicketWaitingInformation(run.text(step, "title"), String.format(run.text(step, "text"), ticket),
                new TicketWaitingInformation.TicketId(qr ? Server.qr(ticket) : ticket, qr ? TicketIdFormat.Qr : TicketIdFormat.Alphanumeric)));
        poll(run, session, ticket);
    }

    private static void poll(PolicyRun run, UITicketWaitSession session, String ticket) {
        session.promiseInput().addListener(new PolicyRun.Answer<InputOrControlResponse<TicketWaitInput>>() {
            @Override
            public void onComplete(InputOrControlResponse<TicketWaitInput> response) {
                JSONObject record = Server.child(Server.user(run.server.records(), run.userId), "waiting_tickets")
                        .optJSONObject(ticket);
                if (response == null || response.getResponse() == null) {
                    session.endSession();
                    run.cancel();
                } else if (record.optBoolean("used")) {
                    session.endSession();
                    run.next();
                } else if (run.sdk.host().getCurrentTime().getTimeInMillis() > record.optLong("expires")) {
                    session.endSession();
                    run.fail(new AuthenticationErrorImpl(AuthenticationErrorCode.ApprovalExpired, "The ticket expired"));
                } else {
                    poll(run, session, ticket);
                }
            }
        });
    }
}
