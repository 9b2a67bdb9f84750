// Stands in for the closed SDK's ScanQrSession: the screen that scans a QR code for a policy.
package com.ts.mobile.sdk;

import com.ts.mobile.sdk.util.PromiseFuture;

import java.util.Map;

public interface ScanQrSession {

    void startSession(Map<String, Object> clientContext, PolicyAction actionContext);

    void endSession();

    PromiseFuture<InputOrControlResponse<ScanQrCodeInput>, Void> getScanQrResponse(String instructions,
                                                                               QrCodeFormat qrCodeFormat);
}
