// Stands in for the closed SDK core's scan QR step: the text the user scans goes to the server, which takes it once
// if it is a code shown to that user (by OtherDevice).
package com.ts.mobile.sdk;

import org.json.JSONObject;

/**
 * The codes shown to a user are kept under the user's "shown_codes". An unknown code gets the
 * step's rejection ("title", "text", "button"); the step's "instructions" lead the scanner.
 */
final class ScanQr {

    private ScanQr() {
    }

    static void step(PolicyRun run, JSONObject step) {
        ScanQrSession session = run.ui.createScanQrSession(run.action, run.clientContext);
        session.startSession(run.clientContext, run.action);
        session.getScanQrResponse(run.text(step, "instructions"), QrCodeFormat.Binary).addListener(
                new PolicyRun.Answer<InputOrControlResponse<ScanQrCodeInput>>() {
                    @Override
                    public void onComplete(InputOrControlResponse<ScanQrCodeInput> response) {
                        session.endSession();
                        if (response == null || response.getResponse() == null) {
                            run.cancel();
                            return;
                        }
                        String code = response.getResponse().getQrCodeResult().getQrCode();
                        JSONObject records = run.server.records();
                        JSONObject shown = Server.child(Server.user(records, run.userId), "shown_codes");
                        if (code != null && shown.has(code)) {
                            shown.remove(code);
                            run.server.save(records);
                            run.next();
                        } else {
                            run.reject(step);
                        }
                    }
                });
    }
}
