/*
 * Holds the client and action contexts given to a QR-scan session, and passes them into a new
 * promise for each scan request.
 */
package com.ts.sdk.ui.controlflow.promise.scan.qr

import com.ts.mobile.sdk.InputOrControlResponse
import com.ts.mobile.sdk.PolicyAction
import com.ts.mobile.sdk.QrCodeFormat
import com.ts.mobile.sdk.ScanQrCodeInput
import com.ts.mobile.sdk.ScanQrSession
import com.ts.mobile.sdk.util.PromiseFuture

open class TSScanQRSession : ScanQrSession {
    var mClientContext: MutableMap<String, Any>? = null;
    var mActionContext : PolicyAction? = null;

    /**
     * Both fields stay null until this runs, so a scan requested earlier gets a promise with null
     * contexts. endSession leaves them set.
     */
    override fun startSession(clientContext: MutableMap<String, Any>?, actionContext: PolicyAction?) {
        mClientContext = clientContext
        mActionContext = actionContext
    }

    override fun endSession() {
    }

    override fun getScanQrResponse(instructions: String, qrCodeFormat: QrCodeFormat):
            PromiseFuture<InputOrControlResponse<ScanQrCodeInput>, Void> {
        // The instructions and format are copied into the promise so its view model can read them.
        return TSScanQrPromise(
            actionContext = mActionContext,
            clientContext = mClientContext,
            instructions = instructions,
            qrCodeFormat = qrCodeFormat
        )
    }
}
