/*
 * Connects the scan screen to its promise. On start it shows the promise's instructions as the
 * introductions, and it exposes the promise's format to the scanner. Each outcome completes the
 * promise as scanned input, a cancel control request or an escape.
 */
package com.ts.sdk.ui.controlflow.promise.scan.qr

import com.ts.mobile.sdk.ActionEscapeOption
import com.ts.mobile.sdk.ControlRequest
import com.ts.mobile.sdk.ControlRequestType
import com.ts.mobile.sdk.InputOrControlResponse
import com.ts.mobile.sdk.QrCodeFormat
import com.ts.mobile.sdk.QrCodeResult
import com.ts.mobile.sdk.ScanQrCodeInput
import com.ts.sdk.ui.base.mvvm.TSViewModelWithEscapeOptions
import com.ts.sdk.ui.uihandler.ScanQRActionViewModel
import org.json.JSONObject

open class TSScanQrViewModel<Session : TSScanQrPromise> : TSViewModelWithEscapeOptions<Session>(),
    ScanQRActionViewModel {

    override val qrFormat: QrCodeFormat
        get() = session.qrCodeFormat

    override fun onStart() {
        super.onStart()
        introductionsMutableObserver.setUpdateValue(session.instructions)
    }

    /**
     * The scanned text is wrapped with the format the promise asked for, so the input and its
     * reported format always match.
     */
    override fun provideInput(input: String) {
        session.complete(InputOrControlResponse.createInputResponse(
            ScanQrCodeInput.createScanQrCodeInput(
                QrCodeResult.createQrCodeResult(
                    input,
                    qrFormat
                )
            )
        ))
    }

    /**
     * Cancel is sent as a CancelAuthenticator control response, not as an abort.
     */
    override fun provideCancel() {
        session.complete(InputOrControlResponse.createControlResponse(
            ControlRequest.create(
                ControlRequestType.CancelAuthenticator
            )
        ))
    }

    /**
     * The escape sends an empty JSON object as its data.
     */
    override fun provideEscapeOption(opt: ActionEscapeOption) {
        session.complete(InputOrControlResponse.createEscapeResponse(
            opt,
            JSONObject()
        ))
    }
}
